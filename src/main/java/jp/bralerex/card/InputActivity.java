/*
 * Edits one trainer card text. onCreate reads the type extra, fills the field from PrefsHelper and
 * attaches InputTextWatcher, which calls updateCounter after each edit to set the limit and the
 * counter text. onPause cuts the text to that limit and writes it back for the matching type. The
 * back key and the header button only finish the activity and leave saving to onPause, so the
 * order is onCreate, edits, then onPause.
 */
package jp.bralerex.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.util.ConvertUtils;

/**
 * Edits the trainer card name or message, chosen by the "type" extra, and saves it when the screen
 * pauses.
 */
public class InputActivity extends WebPageActivity implements View.OnClickListener {

    private static final String logTag = InputActivity.class.getSimpleName();
    private RelativeLayout rootLayout;
    private EditText editText;
    /**
     * Replaced in onCreate by the extra; onCreate, onPause and updateCounter all call equals on
     * it, so callers must pass a type extra.
     */
    private String inputType = "";
    TextView counterView;
    InputMethodManager inputMethodManager;
    /**
     * 0 until updateCounter runs; afterwards it is the resource limit for the current type.
     */
    int maxLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        rootLayout = (RelativeLayout) findViewById(R.id.r_mainlayout);

        final ImageView btnback = (ImageView) findViewById(R.id.iv_btn_headerleft);
        btnback.setBackgroundResource(R.drawable.header_back_btn);
        btnback.setPadding(0, 0, 0, 0);
        btnback.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.iv_header_title);

        editText = (EditText) findViewById(R.id.editText1);
        counterView = (TextView) findViewById(R.id.tv_cardbg_title);

        Intent intent = getIntent();
        inputType = intent.getStringExtra("type");

        // A type other than "name" or "message" leaves the title and hint unset, and nothing is
        // saved later.
        if (inputType.equals("name")) {
            titleText.setText(R.string.title_input_nickname);
            // Names are forced to one line; a message keeps the layout's own line settings.
            editText.setSingleLine(true);
            editText.setHint(R.string.hint_nickname);
            String name = PrefsHelper.getInstance(this).getTrainercardName();
            editText.setText(name);
        } else if (inputType.equals("message")) {
            titleText.setText(R.string.title_input_message);
            editText.setHint(R.string.hint_message);
            String message = PrefsHelper.getInstance(this).getTrainercardMessage();
            editText.setText(message);
        }

        // Added after the stored text is set, so loading that text does not fire the watcher; the
        // explicit call below fills the counter instead.
        editText.addTextChangedListener(textWatcher);
        // This sets maxLength, which onPause relies on. For an unknown type it stays 0.
        updateCounter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // editText is still attached during pause, so its text can be read here.
        super.onPause();

        // Saving here covers every way of leaving, both the back key and the header button.
        String inputText = editText.getText().toString();
        // Text longer than the limit is cut to maxLength before it is stored.
        if (inputText.length() > maxLength) {
            inputText = ConvertUtils.txtSubstring(inputText, 0, maxLength);
        }
        // An unknown type saves nothing, so the cut above then has no effect.
        if (inputType.equals("name")) {
            PrefsHelper.getInstance(this).setTrainercardName(inputText);
        } else if (inputType.equals("message")) {
            PrefsHelper.getInstance(this).setTrainercardMessage(inputText);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        super.cleanupView(findViewById(R.id.input_top));
        // Only asks the runtime to collect; it may do nothing.
        System.gc();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A touch outside the field hides the keyboard and moves focus to the root layout. The
        // event is always consumed.
        inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        rootLayout.requestFocus();
        return true;
    }


    /**
     * Called from onCreate and after every edit. The counter text shows only the limit through
     * alert_input, not the current length, so it reads the same on every call for one type.
     */
    final void updateCounter() {
        // Reset first, so an unknown type leaves the limit at 0.
        maxLength = 0;
        if (inputType.equals("name")) {
            maxLength = getResources().getInteger(R.integer.name_max_length);
            counterView.setText(getString(R.string.alert_input, maxLength));
        } else if (inputType.equals("message")) {
            maxLength = getResources().getInteger(R.integer.message_max_length);
            counterView.setText(getString(R.string.alert_input, maxLength));

        }
    }

    /**
     * Field initialisers run before onCreate, so the watcher already exists when it is attached
     * there.
     */
    TextWatcher textWatcher = new InputTextWatcher(this);

    /**
     * Only the header back button uses this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_headerleft:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The activity finishes on key down, and the event still goes on to super. Saving happens
        // in onPause.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    finish();
                    break;
                case KeyEvent.ACTION_UP:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forces the keyboard visible each time the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
