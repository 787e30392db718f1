/*
 * Shows the card backgrounds as a single-choice list. onCreate reads the bundled background JSON
 * into ListItems for the adapter, copies the stored id, title and image into fields, and checks
 * the row at the stored id. The item click and selection listeners receive this activity. onPause
 * writes the three fields back to PrefsHelper each time the screen pauses, so those fields are the
 * only state between loading and saving.
 */
package jp.bralerex.card;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.bralerex.dsc.dao.JSONHelper;
import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.util.LogUtils;
import jp.bralerex.dsc.view.ListItem;
import jp.bralerex.dsc.view.ListItemAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the card backgrounds from the bundled JSON, checks the stored choice, and saves the
 * selection fields on pause.
 */
public class BackgroundListActivity extends WebPageActivity implements View.OnClickListener  {

    static final String logTag = BackgroundListActivity.class.getSimpleName();
    ListView listView;
    private ListItemAdapter adapter;
    /**
     * The adapter gets this list before any rows exist; rows are added later and announced with
     * notifyDataSetChanged.
     */
    private List<ListItem> items = new ArrayList<ListItem>();
    private ProgressDialog progressDialog;
    int pendingPosition = 0;
    int backgroundId = 0;
    String backgroundTitle;
    String backgroundImage = "";
    JSONArray backgrounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customlistview);


        TextView titleText = (TextView) findViewById(R.id.iv_header_title);
        titleText.setText(R.string.title_select_card);

        final ImageView btnback = (ImageView) findViewById(R.id.iv_btn_headerleft);
        btnback.setBackgroundResource(R.drawable.header_back_btn);
        btnback.setPadding(0, 0, 0, 0);
        btnback.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listvv);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        adapter = new ListItemAdapter(this, items);
        listView.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        try {
        	
            // The JSON must hold a backgrounds array whose entries each have name, backgroundId,
            // backgroundImage and thumbnailImage; a missing key throws JSONException, which stops
            // the loop at that entry.
            JSONObject json = JSONHelper.getInstance(this).getJson_cardbackground();
            // toString(4) pretty-prints with an indent of four spaces and can itself throw
            // JSONException.
            LogUtils.d(logTag, json.toString(4));
            backgrounds = json.getJSONArray("backgrounds");
            for( int i=0; i< backgrounds.length(); i++) {
                ListItem item = new ListItem();
                JSONObject bgitem = backgrounds.getJSONObject(i);
                item.setTitle(bgitem.getString("name"));
                // backgroundId is cast to String, so it must be a numeric string. A number or
                // non-numeric text throws an exception that the JSONException catch does not
                // handle.
                item.setOrder(Integer.parseInt((String)bgitem.get("backgroundId")));
                // The full image name goes into the row's URL; only the thumbnail gets the folder
                // prefix.
                item.setUrl(bgitem.getString("backgroundImage"));

                String thumb_basename = bgitem.getString("thumbnailImage");
                // Thumbnails are looked up under "trainercard", for example "bg01.png" becomes
                // "trainercard/bg01.png".
                String thumb_path = new StringBuilder("trainercard").append("/").append(thumb_basename).toString();
                LogUtils.d(logTag, "thumb_path:" + thumb_path);
                item.setThumbnailPath(thumb_path);
                items.add(item);
            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // Items added before the failing entry stay in the list, but the adapter is not
            // notified.
            LogUtils.e(logTag, Log.getStackTraceString(e));
        }

        // For the check to land on the stored background, the entry at index i must have id i; for
        // example, id 2 checks the third row.
        int bgid = PrefsHelper.getInstance(this).getBackgroundId();
        // Until a row is tapped, onPause saves the stored choice back unchanged.
        backgroundId = bgid;
        backgroundTitle = PrefsHelper.getInstance(this).getBackgroundTitle();
        backgroundImage = PrefsHelper.getInstance(this).getBackgroundImage();
        // The stored id is used directly as the list position to check.
        listView.setItemChecked(bgid, true);

        // Loading runs inside onCreate, so the dialog is dismissed in the same call that showed
        // it.
        dismissProgress();

        // リストの要素がクリックされた時
        listView.setOnItemClickListener(new ListItemClickListener(this));

        // リストの要素の選択イベント
        listView.setOnItemSelectedListener(new ListItemSelectedListener(this));

    }

    /**
     * Returning true lets the inflated menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        // Runs on every pause, including when another screen covers this one, so the stored choice
        // follows the fields each time.
        super.onPause();

        // 保存
        PrefsHelper.getInstance(this).setBackgroundId(backgroundId);
        PrefsHelper.getInstance(this).setBackgroundTitle(backgroundTitle);
        PrefsHelper.getInstance(this).setBackgroundImage(backgroundImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Does nothing if onCreate already dismissed the dialog, because the field was set to null
        // there.
        dismissProgress();
        // Dropped so the destroyed activity no longer refers to the adapter.
        adapter = null;
        super.cleanupView(findViewById(R.id.customlistview_top));
        // Only asks the runtime to collect; it may do nothing.
        System.gc();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header back button uses this listener; finishing leads to onPause, which saves
        // the choice.
        switch (v.getId()) {
            case R.id.iv_btn_headerleft:
                finish();
                break;
            default:
                break;
        }
    }

}
