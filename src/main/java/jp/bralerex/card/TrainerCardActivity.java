/*
 * Shows the trainer card. onResume fills the name, message, background and picture from
 * PrefsHelper. onWindowFocusChanged wires the buttons, builds the expand and shrink animations and
 * starts a retry loop that renders the card into a thumbnail, and saveCard writes a PNG of the
 * card to the gallery. The int state holds the F_EXPANSION and F_REDUCTION bits:
 * TrainerCardClickListener sets them, TouchBlocker reads them to block scrolling, and onPause uses
 * them to shrink an expanded card. The listener classes read several package-private fields
 * directly, so those fields must be assigned before the listeners run.
 */
package jp.bralerex.card;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.bralerex.dsc.dao.ImageHelper;
import jp.bralerex.dsc.dao.JSONHelper;
import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.util.ConvertUtils;
import jp.bralerex.dsc.util.DisplayUtils;
import jp.bralerex.dsc.util.LogUtils;
import jp.bralerex.dsc.view.TypewriterToast;

public class TrainerCardActivity extends WebPageActivity implements TrackerConfig {

    /* Constants */

    static final String TAG = TrainerCardActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance; setupAnimations only ever raises it, so a larger
     * value computed once stays for later cards.
     */
    private static float zoomScale = 1.4f;


    /* UI Members */

    private TextView nameText;
    private TextView messageText;

    /**
     * タッチイベントを無効化するレイアウト
     */
    RelativeLayout bgScreen;

    private ImageView editButton;
    private ImageView saveButton;
    private ImageView cardBackground;
    private ImageView cardPictures;
    private ImageView watermark;

    /**
     * Package-private so the animation and click listeners can start animations on these views.
     */
    ImageView expansionButton;
    ImageView reductionButton;
    ImageView thumbView;

    /**
     * 拡大アニメーションセット
     */
    AnimationSet expandSet;

    /**
     * 縮小アニメーションセット
     */
    AnimationSet shrinkSet;

    /**
     * 拡大アニメーション開始・終了アニメーション
     */
    Animation[] growUpAnimations = new Animation[2];

    /**
     * 縮小アニメーション開始・終了アニメーション
     */
    Animation[] growDownAnimations = new Animation[2];

    /**
     * フェードインアニメーション
     */
    AlphaAnimation fadeIn;

    /**
     * フェードアウトアニメーション
     */
    AlphaAnimation fadeOut;


    /**
     * アニメーション状態フラグ
     */
    int state = 0;

    /**
     * The view whose drawing cache becomes the thumbnail and the saved image; it is first assigned
     * in createThumbnail, so it is null before that runs.
     */
    private View cardView;

    /**
     * Bit flags kept in state: expanding sets F_EXPANSION (0 becomes 1), and shrinking then adds
     * F_REDUCTION (1 becomes 3); only state 0 lets touches and the edit and save actions through.
     */
    static final byte F_EXPANSION = 0x01; // 1
    static final byte F_REDUCTION = 0x02; // 10
    /**
     * スクロールビュー
     */
    ScrollView cardScroll;

    private int statusBarHeight;
    private int displayWidth;
    private int displayHeight;

    /**
     * カード内容が設定済みか
     */
    boolean hasContent = false;


    /**
     * One listener serves the header close button and the save, edit, expansion and reduction
     * buttons; it dispatches on view id.
     */
    private final View.OnClickListener clickListener = new TrainerCardClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trainercard);

        // The header's left image becomes the close button; for this id the click listener
        // finishes the activity.
        ImageView button = (ImageView) findViewById(R.id.iv_btn_headerleft);
        button.setBackgroundResource(R.drawable.header_close_btn);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(clickListener);

        TextView title = (TextView) findViewById(R.id.iv_header_title);
        title.setText(R.string.title_trainercard);

        // Only the card's static parts are looked up here; the buttons, thumbnail and scroll view
        // are found in onWindowFocusChanged.
        cardBackground = (ImageView) findViewById(R.id.iv_card_bg);
        cardPictures = (ImageView) findViewById(R.id.iv_card_pics);
        watermark = (ImageView) findViewById(R.id.iv_watermark);
        nameText = (TextView) findViewById(R.id.tv_name);
        messageText = (TextView) findViewById(R.id.tv_message);

        bgScreen = (RelativeLayout) findViewById(R.id.f_bgscreen);

        // Sends one screen-view hit per creation, not per resume.
        trackScreen(getString(R.string.ga_trackid_trainer));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These fields are only assigned in onWindowFocusChanged, so they are detached only if
        // that method has run. Detaching the listeners stops animations and views from holding
        // this activity.
        if (expandSet != null) {
            expandSet.setAnimationListener(null);
            shrinkSet.setAnimationListener(null);

            fadeIn.setAnimationListener(null);
            fadeOut.setAnimationListener(null);

            growUpAnimations[0].setAnimationListener(null);
            growUpAnimations[1].setAnimationListener(null);

            growDownAnimations[0].setAnimationListener(null);
            growDownAnimations[1].setAnimationListener(null);

            expansionButton.setOnClickListener(null);
            reductionButton.setOnClickListener(null);
            editButton.setOnClickListener(null);
            saveButton.setOnClickListener(null);

            cardScroll.setOnTouchListener(null);
        }
        // Hands the root layout to the base class cleanupView whether or not the listeners above
        // were detached.
        super.cleanupView(findViewById(R.id.trainercard_top));
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        // If the card is expanded and not already shrinking, it zooms back out before pausing.
        if (((state & F_EXPANSION) == F_EXPANSION) && ((state & F_REDUCTION) != F_REDUCTION)) {
            // performClick goes through TrainerCardClickListener, which sets F_REDUCTION and
            // starts shrinkSet on the thumbnail.
            reductionButton.performClick();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ディスプレイサイズ取得
        Display disp = DisplayUtils.getDipInfo(this);
        // Kept in fields because setupAnimations, which runs later from onWindowFocusChanged,
        // centres the expanded card using displayHeight.
        displayWidth = disp.getWidth();
        displayHeight = disp.getHeight();

        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        statusBarHeight = (int) Math.ceil(25.0f * getResources().getDisplayMetrics().density);
        LogUtils.d(TAG, "disp_width:" + displayWidth);
        LogUtils.d(TAG, "disp_height:" + displayHeight);
        LogUtils.d(TAG, "statusbar_height:" + statusBarHeight);

        // Re-read on every resume, so changes made in TrainerCardEditActivity, opened from the
        // edit button, show up when the user comes back.
        String bgId = PrefsHelper.getInstance(this).getBackgroundImage();
        String name = PrefsHelper.getInstance(this).getTrainercardName();
        String message = PrefsHelper.getInstance(this).getTrainercardMessage();
        String picb64 = PrefsHelper.getInstance(this).getTrainerImageB64();

        // The save button's look and hasContent depend on the stored values, so both are reset on
        // each resume.
        saveButton = (ImageView) findViewById(R.id.iv_save);
        saveButton.setOnClickListener(clickListener);

        // Empty strings mean unset: only when all four are empty is the card treated as blank,
        // with the save button drawn disabled and its pressed overlay removed; any one value
        // enables saving.
        if (bgId.equals("") && name.equals("") && message.equals("") && picb64.equals("")) {
            hasContent = false;
            saveButton.setBackgroundResource(R.drawable.trainer_save_btn_disable);
            saveButton.setImageResource(0);
            saveButton.setImageDrawable(null);
        } else {
            hasContent = true;
            saveButton.setBackgroundResource(R.drawable.trainer_save_btn);
            saveButton.setImageResource(R.drawable.pressed_selector);
            saveButton.setPadding(0, 0, 0, 0);
        }

        // The fallbacks below are for display only and are not stored, so hasContent above still
        // reflects the saved values.
        if (bgId.equals("")) {
            bgId = JSONHelper.getInstance(this).getDefaultBackgroundBgImage();
        }

        if (name.equals("")) {
            name = getString(R.string.hint_nickname);
        }

        if (message.equals("")) {
            message = getString(R.string.hint_message);
        }

        nameText.setText(name);
        messageText.setText(ConvertUtils.toMessageFormat(message));

        // トレーナーカード背景に差し替え
        try {
            // The background is opened from assets as the trainer card directory plus "/" plus
            // bgId, decoded, and resized to the card's dimension resources; the false filter flag
            // turns off bilinear smoothing.
            String fileName = getString(R.string.assets_trainercard_dir);
            AssetManager mngr = getResources().getAssets();
            fileName += "/" + bgId;
            InputStream strm = mngr.open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(strm);
            strm.close();
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.trainercard_width), (int) getResources().getDimension(R.dimen.trainercard_height), false);
            if (bitmap.isRecycled()) bitmap.recycle();
            cardBackground.setImageBitmap(scaled);
            if (scaled.isRecycled()) {
                scaled.recycle();
            }
            System.gc();
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and the card keeps whatever background
            // it already had.
            LogUtils.d(TAG, Log.getStackTraceString(e));
        }

        // The picture is decoded from the stored Base64 text only when one is set; otherwise
        // cardPictures keeps what it already shows.
        if (picb64.equals("") == false) {
            Bitmap pic = ImageHelper.getInstance(this).convertFromBase64(picb64);
            // Passing the Resources lets BitmapDrawable apply the screen density to the decoded
            // bitmap.
            BitmapDrawable drawable = new BitmapDrawable(getResources(), pic);
            cardPictures.setImageDrawable(drawable);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The watermark stays hidden on screen; saveCard shows it only while capturing the image.
        watermark.setVisibility(View.GONE);


        // This method runs on every focus change, gained or lost, so the lookups, listeners,
        // animations and a new retry runnable are all set up again each time.
        thumbView = (ImageView) findViewById(R.id.iv_thumb);

        editButton = (ImageView) findViewById(R.id.iv_edit);
        editButton.setOnClickListener(clickListener);

        expansionButton = (ImageView) findViewById(R.id.iv_expansion);
        expansionButton.setOnClickListener(clickListener);

        reductionButton = (ImageView) findViewById(R.id.iv_reduction);
        reductionButton.setOnClickListener(clickListener);

        cardScroll = (ScrollView) findViewById(R.id.sc_rollv);
        cardScroll.setOnTouchListener(touchListener);

        // setupAnimations reads thumbView's width and height, which are 0 until the layout has
        // been measured.
        setupAnimations();

        // The Handler binds to this thread's looper; the first try comes after 100 ms, and tries
        // repeat every 100 ms while createThumbnail returns false.
        Handler hd = new Handler();
        hd.postDelayed(new CacheRetryRunnable(this, hd), 100);
    }


    /**
     * 拡大・縮小中のタッチを無効化するリスナー
     */
    private final View.OnTouchListener touchListener = new TouchBlocker(this);

    /**
     * カードの描画キャッシュからサムネイルを生成する
     */
    final boolean createThumbnail() {
        // Returns true only when the first drawing-cache copy works; every path through the
        // NullPointerException handler ends with false, so CacheRetryRunnable tries again.
        boolean r = true;
        cardView = findViewById(R.id.f_cache);
        cardView.setDrawingCacheEnabled(true);

        Bitmap bmp = null;
        try {
            // getDrawingCache can return null, and Bitmap.createBitmap then throws
            // NullPointerException, which selects the fallback below.
            bmp = Bitmap.createBitmap(cardView.getDrawingCache());
        } catch (NullPointerException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
            try {
                float disp_width_dip;
                float disp_height_dip;
                float card_width_dip;
                float card_height_dip;
                float scale;

                // The fallback drops the old cache, resizes the card to the display width, and
                // divides the picture, name and message layout by the card's aspect ratio before
                // trying the cache again.
                cardView.setDrawingCacheEnabled(false);
                cardView.destroyDrawingCache();
                cardView.invalidate();

                Display disp = DisplayUtils.getDipInfo(this);
                disp_width_dip = disp.getWidth();
                disp_height_dip = disp.getHeight();
                card_width_dip = getResources().getDimension(R.dimen.trainercard_width);
                card_height_dip = getResources().getDimension(R.dimen.trainercard_height);
                // scale is width over height: for a 300 by 200 card it is 1.5, so the background's
                // height becomes 200 / 1.5 = 133, and each size and margin below is divided by
                // 1.5.
                scale = card_width_dip / card_height_dip;

                FrameLayout.LayoutParams bglp = (FrameLayout.LayoutParams) cardBackground.getLayoutParams();
                bglp.width = (int) disp_width_dip;
                bglp.height = (int) (card_height_dip / scale);
                cardBackground.setLayoutParams(bglp);

                FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) cardView.getLayoutParams();
                fllp.width = (int) disp_width_dip;
                fllp.height = bglp.height;
                cardView.setLayoutParams(fllp);

                FrameLayout.LayoutParams plp = (FrameLayout.LayoutParams) cardPictures.getLayoutParams();
                plp.width = (int) (plp.width / scale);
                plp.height = (int) (plp.height / scale);
                plp.leftMargin = (int) (plp.leftMargin / scale);
                plp.topMargin = (int) (plp.topMargin / scale);
                cardPictures.setLayoutParams(plp);

                FrameLayout.LayoutParams nlp = (FrameLayout.LayoutParams) nameText.getLayoutParams();
                nlp.leftMargin = (int) (nlp.leftMargin / scale);
                nlp.topMargin = (int) (nlp.topMargin / scale);
                // Both texts get a fixed 9 sp size, whatever size the layout gave them.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
                nameText.setLayoutParams(nlp);

                FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) messageText.getLayoutParams();
                mlp.width = (int) (mlp.width / scale);
                mlp.height = (int) (mlp.height / scale);
                mlp.leftMargin = (int) (mlp.leftMargin / scale);
                mlp.topMargin = (int) (mlp.topMargin / scale);
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
                messageText.setLayoutParams(mlp);

                cardView.invalidate();
                cardView.setDrawingCacheEnabled(true);
                bmp = Bitmap.createBitmap(cardView.getDrawingCache());

                // The fallback image goes into thumbView at once, even though r ends up false and
                // another attempt follows.
                thumbView.setImageBitmap(bmp);
                if (bmp.isRecycled()) {
                    bmp.recycle();
                    cardView.destroyDrawingCache();
                    cardView.setDrawingCacheEnabled(false);
                    System.gc();
                }
            } catch (Exception e2) {
                LogUtils.d(TAG, Log.getStackTraceString(e2));
                // If the fallback also throws, the error is logged and r becomes false.
                Bitmap spacer = BitmapFactory.decodeResource(this.getResources(), R.drawable.spacer);
                if (spacer.isRecycled()) {
                    spacer.recycle();
                    cardView.destroyDrawingCache();
                    cardView.setDrawingCacheEnabled(false);
                    System.gc();
                }
                r = false;
            }
            r = false;
        }

        // Only a successful first capture gets past this line; the cache is turned off once bmp
        // has been taken.
        if (r == false) return r;
        cardView.setDrawingCacheEnabled(false);

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // The resize keeps the bitmap's own width and height, so the thumbnail shows the card at
        // its captured size.
        Bitmap resize = Bitmap.createScaledBitmap(bmp, width, height, false);
        if (bmp.isRecycled()) bmp.recycle();

        // iv_thumb is the same view as thumbView.
        ImageView thumbview = (ImageView) findViewById(R.id.iv_thumb);
        thumbview.setImageBitmap(resize);

        if (resize.isRecycled()) {
            resize.recycle();
        }

        System.gc();
        return r;
    }

    /**
     * 縮小・拡大用アニメーションをセットアップ
     */
    private void setupAnimations() {
        // width and height are thumbView's current on-screen pixel size; they give the rotation
        // pivot and the vertical travel.
        int width = thumbView.getWidth(), height = thumbView.getHeight();
        Display disp = DisplayUtils.getDipInfo(this);
        // Only a scale above the current zoomScale replaces it, so the zoom never goes below 1.4.
        float scale = disp.getWidth() / height * 0.90f;
        if (scale > zoomScale) zoomScale = scale;

        // 拡大アニメーション
        expandSet = new AnimationSet(true);
        // The expansion turns the thumbnail a quarter turn counter-clockwise about its centre,
        // scales it by zoomScale about its centre and moves it down; all three last 750 ms and
        // share the set's interpolator, so they run together.
        RotateAnimation ra = new RotateAnimation(0.0f, -90.0f, width / 2, height / 2);
        ra.setDuration(750);
        ScaleAnimation sa1 = new ScaleAnimation(1.0f, zoomScale, 1.0f, zoomScale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa1.setDuration(750);

        Resources res = getResources();
        int header = (int) res.getDimension(R.dimen.header_height);
        int status = (int) res.getDimension(R.dimen.status_bar_height);

        // toy is the top offset that centres a view of the thumbnail's height in the space below
        // the header and status bar, divided by zoomScale: for display height 640, header 48,
        // status 24, height 200 and zoom 1.4 it is (284 - 100) / 1.4 = 131.
        int toy = ((displayHeight - header - status) / 2 - height / 2);
        toy = (int) (toy / zoomScale);
        TranslateAnimation ta1 = new TranslateAnimation(0, 0, 0, toy);
        ta1.setDuration(750);
        expandSet.addAnimation(ra);
        expandSet.addAnimation(ta1);
        expandSet.addAnimation(sa1);
        // fillAfter keeps the enlarged, rotated transform on screen after the animation ends,
        // until shrinkSet replaces it.
        expandSet.setFillAfter(true);
        // The listener chains the button and backdrop animations to this set's start and end.
        expandSet.setAnimationListener(new ExpandAnimationListener(this));


        // 縮小アニメーション
        shrinkSet = new AnimationSet(true);
        // The shrink set reverses the expansion: same pivot and 750 ms, rotation from -90 to 0,
        // scale from zoomScale to 1, and a move from fromy, equal to toy, back to 0.
        ra = new RotateAnimation(-90.0f, 0.0f, width / 2, height / 2);
        ra.setDuration(750);
        ScaleAnimation sa2 = new ScaleAnimation(zoomScale, 1.0f, zoomScale, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa2.setDuration(750);

        res = getResources();
        header = (int) res.getDimension(R.dimen.header_height);
        status = (int) res.getDimension(R.dimen.status_bar_height);
        int fromy = ((displayHeight - header - status) / 2 - height / 2);
        fromy = (int) (fromy / zoomScale);
        TranslateAnimation ta2 = new TranslateAnimation(0, 0, fromy, 0);
        ta2.setDuration(750);
        shrinkSet.addAnimation(ra);
        shrinkSet.addAnimation(ta2);
        shrinkSet.addAnimation(sa2);
        shrinkSet.setFillAfter(true);
        shrinkSet.setAnimationListener(new ShrinkAnimationListener(this));

        // フェードインアニメーション
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        // fillAfter keeps bgScreen fully shown after the fade-in, and fadeOut below keeps it fully
        // transparent.
        fadeIn.setFillAfter(true);
        fadeIn.setDuration(750);
        fadeIn.setAnimationListener(new FadeInAnimationListener(this));

        // フェードアウトアニメーション
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(750);
        fadeOut.setAnimationListener(new ToggleViewAnimationListener(this));

        // アイコン移動アニメーション開始
        growUpAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.growup);
        // Each grow animation is loaded twice because the start and the end of a zoom need
        // different listeners, and one Animation holds only one listener.
        growUpAnimations[0].setAnimationListener(new GrowUpStartListener(this));
        // アイコン移動アニメーション終了
        growUpAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.growup);
        growUpAnimations[1].setAnimationListener(new GrowUpEndListener(this));

        // アイコン移動アニメーション開始
        growDownAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.growdown);
        growDownAnimations[0].setAnimationListener(new GrowDownStartListener(this));
        // アイコン移動アニメーション終了
        growDownAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.growdown);
        growDownAnimations[1].setAnimationListener(new GrowDownEndListener(this));


        // アニメーション前後のカードサイズを保持
        float card_width_dip = res.getDimension(R.dimen.trainercard_width);
        float card_height_dip = res.getDimension(R.dimen.trainercard_height);
        float cardRatio = card_width_dip / card_height_dip;

        int view_width = thumbView.getHeight();
        float view_height = view_width * cardRatio;

        int disp_width = disp.getWidth();
        int disp_height = disp.getHeight();

        int middle_x = disp_width / 2;


        // GAZOUKESU用の背景(ImageView)
        ImageView shadowView = (ImageView) findViewById(R.id.iv_bgscreen_shadow);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
        lp.height = disp.getHeight();
        shadowView.setLayoutParams(lp);


        // 拡大小アイコン表示制御
        // 拡大アイコン
        RelativeLayout.LayoutParams expansion_rparams = (RelativeLayout.LayoutParams) expansionButton.getLayoutParams();

        // 画像縮小状態に合わせる
        int expansion_left_phone = (int) (disp_width - getResources().getDimension(R.dimen.icon_width));
        int expansion_left_tablet = (int) (middle_x + (view_height / 2.0f) - (getResources().getDimension(R.dimen.icon_width) / 2.0f));

        // DeviceによってLayoutParam変更
        if (DisplayUtils.isTablet(this)) {
            // タブレット時は画像中央寄せ
            expansion_rparams.leftMargin = expansion_left_tablet;
        } else {
            // 電話時は画像右端に寄せる
            expansion_rparams.leftMargin = expansion_left_phone;
        }
        expansionButton.setLayoutParams(expansion_rparams);


        // 縮小アイコン
        RelativeLayout.LayoutParams reduction_rparams = (RelativeLayout.LayoutParams) reductionButton.getLayoutParams();
        // The expanded card's vertical extent: zoomScale times view_height, for example 1.4 × 300
        // = 420.
        float after_scale_width_dip_pre = zoomScale * view_height;

        // On a phone the reduction icon goes to the bottom-left corner of the area under the
        // header and status bar.
        int reduction_top_phone = (int) (disp_height - getResources().getDimension(R.dimen.icon_height) - getResources().getDimension(R.dimen.status_bar_height) - getResources().getDimension(R.dimen.header_height));

        int header1 = (int) getResources().getDimension(R.dimen.header_height);
        int status1 = (int) getResources().getDimension(R.dimen.status_bar_height);
        // On a tablet the icon's centre sits half the expanded extent below the centre of that
        // area, for example 210 below it; its left margin is middle_x minus half of view_width ×
        // zoomScale plus half an icon.
        int reduction_top_tablet = (int) (after_scale_width_dip_pre / 2.0f + (displayHeight - header1 - status1) / 2) - (int) (getResources().getDimension(R.dimen.icon_width) / 2.0f);

        // DeviceによってLayoutParam変更
        if (DisplayUtils.isTablet(this)) {
            // タブレット時は画像中央寄せ
            reduction_rparams.leftMargin = (int) (middle_x - (view_width) * zoomScale / 2.0f + getResources().getDimension(R.dimen.icon_width) / 2.0f);
            reduction_rparams.topMargin = reduction_top_tablet;
        } else {
            // 電話時は画面左端へ
            reduction_rparams.leftMargin = 0;
            reduction_rparams.topMargin = reduction_top_phone;
        }
        reductionButton.setLayoutParams(reduction_rparams);
    }


    /**
     * 画像保存ボタンハンドラ
     */
    final void saveCard() {
        // Both paths end by showing the outcome with TypewriterToast; a failed first capture falls
        // back to the thumbnail.
        String msg = "";

        try {
            // The watermark is visible only around the capture, so it is part of the saved image
            // but hidden again on screen right after.
            watermark.setVisibility(View.VISIBLE);
            // If createThumbnail has not run yet, cardView is null and the resulting
            // NullPointerException is caught below.
            cardView.setDrawingCacheEnabled(true);

            Bitmap bitmap = Bitmap.createBitmap(cardView.getDrawingCache());

            watermark.setVisibility(View.GONE);
            // saveBitmap returns false only for a directory SecurityException or a file-write
            // IOException.
            if (saveBitmap(bitmap)) {
                msg = getString(R.string.save_success);
            } else {
                msg = getString(R.string.save_failure);
            }

            if (bitmap.isRecycled()) {
                bitmap.recycle();
                cardView.destroyDrawingCache();
                cardView.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            watermark.setVisibility(View.GONE);
            // サムネイルから保存を再試行
            thumbView.setDrawingCacheEnabled(true);
            // The retry captures thumbView, which shows the earlier thumbnail; there is no
            // watermark step here, and an exception in this block propagates out of saveCard.
            Bitmap bitmap = Bitmap.createBitmap(thumbView.getDrawingCache());

            if (saveBitmap(bitmap)) {
                msg = getString(R.string.save_success);
            } else {
                msg = getString(R.string.save_failure);
            }

            if (bitmap.isRecycled()) {
                bitmap.recycle();
                cardView.destroyDrawingCache();
                cardView.setDrawingCacheEnabled(false);
            }

            LogUtils.d(TAG, Log.getStackTraceString(e));
        }

        TypewriterToast.getInstance(this).showText(msg);
    }

    /**
     * スクリーンビューを送信
     */
    public void trackScreen(String screen) {
        // The tracker comes from the App instance; the screen name set on it also applies to later
        // hits from that tracker.
        Tracker tracker = ((App) getApplication()).getTracker(defaultTracker);
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * 画像をPNGで保存しギャラリーに登録する
     */
    public boolean saveBitmap(Bitmap bitmap) {
        // mkdir creates only the last directory level, and its result is ignored; only a
        // SecurityException stops the save here.
        String path = ImageHelper.getInstance(this).getImageDirPath();
        File dir = new File(path);

        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (SecurityException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
            return false;
        }

        Date date = new Date();
        // Names come from the current time to the second, so two saves within one second use the
        // same file name and the later write replaces the file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = sdf.format(date) + ".png";
        String fileUrl = dir.getAbsolutePath() + "/" + fileName;

        try (FileOutputStream outputStream = new FileOutputStream(fileUrl)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
            return false;
        }

        // The MediaStore row gets only a MIME type and a title, and its returned Uri is not used;
        // the scan below registers the written file path.
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.TITLE, fileName);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        final String[] args = {fileUrl};
        String[] type = {"image/png"};

        // The scan runs asynchronously, and true is returned once the file is written, before
        // ScanCompletedListener logs the result.
        MediaScannerConnection.scanFile(this.getApplicationContext(), args, type, new ScanCompletedListener(this));

        return true;
    }

}
