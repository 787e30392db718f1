/*
 * Shows one web page in a CustomWebViewHTML5 with a header title, footer buttons for back,
 * forward, reload, external browser and share, a search button and an AdMob banner. onCreate wires
 * the views, restores the saved WebView state or loads the intent extra "url", and attaches
 * SearchWebViewClient, FullscreenChromeClient and ScrollStateListener, each built with this
 * activity. Other objects holding this activity can call its package-private and public methods,
 * such as updateNavButtons, updateTitleMargin, setGifVisibility, animateFooter, setFullScreen and
 * hideCustomView. Within this file, onClick calls updateNavButtons and setGifVisibility. The
 * static customView, setFullScreen and the back-key handling cover full-screen custom views.
 * Lifecycle callbacks pass pause, resume, save and destroy on to the WebView and the banner.
 */
package jp.bralerex.card;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.bralerex.dsc.dao.WhiteListManager;
import jp.bralerex.dsc.util.LogUtils;
import jp.bralerex.dsc.view.CustomWebViewClient;
import jp.bralerex.dsc.view.CustomWebViewHTML5;
import jp.bralerex.dsc.view.ScrollChangeListener;

public class SingleWebViewActivity extends WebPageActivity implements View.OnClickListener, TrackerConfig {

	/**
	 * Static, so it is shared by every instance of this activity. isCustomViewShowing treats any
	 * non-null value as a custom view on screen, and while it is set, setFullScreen resets its
	 * system UI flags instead of mainContent's.
	 */
	public static View customView;
	private FullscreenChromeClient chromeClient;
	WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Public and static, so it can be used without an instance; it fills the parent in both
	 * directions.
	 */
	public static final FrameLayout.LayoutParams fullscreenLayoutParams =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                     ViewGroup.LayoutParams.MATCH_PARENT);

	/* タイトルテキストの右マージン */
	private int titleRightMargin;

	/* フッターの高さ */
	private int footerHeight;

	/* 広告の高さ */
	private int adHeight;

	/* メイン表示領域 */
	private FrameLayout mainContent;
	/* フルスクリーン表示用のコンテナ */
	private FrameLayout fullscreenContainer;
	/* ルートレイアウト */
	private FrameLayout rootLayout;

	/* CustomWebViewHTML5に設定するリスナ */
    private ScrollChangeListener customWebViewListener = new ScrollStateListener( this);
    
	/* 表示するWebView */
	CustomWebViewHTML5 webView;
	/* フォワード矢印ボタン */
	private ImageView forwardButton;
	/* バック矢印ボタン */
	private ImageView backButton;
	/* 検索ボタン */
	private ImageView searchButton;
    /* 画面上部のタイトル */
	TextView titleView;
    ProgressBar progressBar;
	Context context;
	boolean footerShown = true;
	boolean footerAnimating;
	/* 広告用 */
	private AdView adView;
	static final String TAG = SingleWebViewActivity.class.getSimpleName(); 
	
	/**
	 * Created during field initialization, before onCreate runs, with this activity passed as both
	 * constructor arguments; onCreate then attaches it to the WebView.
	 */
	CustomWebViewClient webViewClient = new SearchWebViewClient( this, this);
	
    /**
     * Adds or clears FLAG_FULLSCREEN on the window. Entering full screen also unlocks orientation.
     * Leaving it makes the system UI visible again and locks portrait, as onCreate does.
     */
    @TargetApi(11)
    public void setFullScreen( boolean fullScreen)
    {
        Window window = getWindow();

        Log.d("FULL_SCREENN", "bool:" + fullScreen);

        // The flag changes are made on this attributes object and only take effect when
        // setAttributes runs at the end.
        WindowManager.LayoutParams attrs = window.getAttributes();

        if(fullScreen)
        {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else
        {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

            // While a custom view exists, its system UI flags are the ones that must be reset;
            // otherwise mainContent's are.
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                mainContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        window.setAttributes(attrs);
    }
    
    public boolean isCustomViewShowing()
    {
        return (customView != null);
    }
    
    public void hideCustomView()
    {
    	// chromeClient is assigned in onCreate, so this must not be called before that; the chrome
    	// client does the actual hiding.
    	chromeClient.onHideCustomView();
    }
    
	public void reloadWebView( WebView wv){
		wv.reload();
	}
    /**
     * URLを読み込む
     * @param url
     */
	public void loadUrl( String url){
		webView.loadUrl( url);
	}

    /**
     * URLを呼び出し元へ返して画面を閉じる
     * @param url
     */
	private void returnOpenUrl( String url){
		// Hands the URL back to the starting activity under the extra key OpenUrl with result code
		// 55555, then closes. The caller's onActivityResult has to test for that same code to read
		// it.
		Intent intent = new Intent();
		intent.putExtra("OpenUrl", url);
		setResult(55555, intent);
		finish();
	}
	
	
    /**
     * analyticsスクリーン送信用
     */
    public void trackScreen( String screenName){

        //GAトラッカーを取得
        Tracker tracker = ((App)this.getApplication()).getTracker(TrackerType.APP_TRACKER); 

        //Screen nameをトラッカーにセット
        tracker.setScreenName(screenName); 

        //データ送信
        tracker.send(new HitBuilders.AppViewBuilder().build()); 
    }

    /**
     * ハードウェアアクセラレーションの切り替え
     * @param enable
     */
    @SuppressWarnings("deprecation")
	protected void setHardwareLayer(boolean enable) {
        // true only sets the window flag and does not reset the WebView's layer type. false uses
        // reflection so the call still compiles and runs where setLayerType is absent.
        if (enable) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
        	try {
                // Looks up the public setLayerType(int, Paint) and invokes it with a null paint,
                // which moves the WebView to a software layer.
                Method m = webView.getClass().getMethod( "setLayerType", new Class[] { int.class, Paint.class }); 
                m.invoke(webView, new Object[] {View.LAYER_TYPE_SOFTWARE, null});
            } catch (NoSuchMethodException e) {

            	// setLayerTypeが無い場合は何もしない

            } catch (IllegalArgumentException e) {
            	// The other reflection failures are only logged, so the layer type stays as it
            	// was.
            	LogUtils.d(TAG, Log.getStackTraceString( e));
            } catch (IllegalAccessException e) {
            	LogUtils.d(TAG, Log.getStackTraceString( e));
            } catch (InvocationTargetException e) {
            	LogUtils.d(TAG, Log.getStackTraceString( e));
            }
        }
    }

    /**
     * 各ボタン押下時処理(フッターボタン)
     */
    @Override
    public void onClick(View v) {
        LogUtils.d(TAG, String.valueOf( v.getId()));

       // Back and forward read the title straight from the WebView, then hide the search button
       // through setGifVisibility, which only acts when animation_gif is on.
       if( R.id.iv_back == v.getId()){
        	webView.goBack();
        	titleView.setText(webView.getTitle());
            //GIFアニメーションに設定しなければ非表示した初期値から変更しない
            setGifVisibility(View.GONE);
            
        }else if( R.id.iv_forward == v.getId()){
        	webView.goForward();
        	
        	titleView.setText(webView.getTitle());
        	
            //GIFアニメーションに設定しなければ非表示した初期値から変更しない
            setGifVisibility(View.GONE);
        }else if( R.id.iv_reload == v.getId()){
        	reloadWebView(webView);
        }else if( R.id.iv_browser == v.getId()){
        	 // Opens the current URL in whatever app handles ACTION_VIEW for it; this screen stays
        	 // on the back stack.
        	 String url = webView.getUrl();
        	 LogUtils.d(TAG, url);
             Uri uri = Uri. parse(url);
             Intent intent =  new Intent(Intent. ACTION_VIEW, uri);
             startActivity(intent);
        }else if( R.id.iv_share == v.getId()){ 
        	// Shares one plain-text message made of the page title, a line break, then the URL.
        	String url = webView.getUrl();
        	String title = webView.getTitle();

        	Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url );
			startActivity(intent);
        }else if( R.id.header_popup == v.getId()){
        	finish();
        }else if( R.id.imageView6 == v.getId()){
        	
        	// Runs the page's own openSearch() function inside the loaded document, so the search
        	// UI comes from the page script.
        	webView.loadUrl("javascript:openSearch();");
        	
        }
        
        // Runs after every click, including ids not matched above, so the arrow images follow the
        // history after goBack, goForward or reload.
        updateNavButtons();
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

    	// Portrait is locked before the layout is inflated; setFullScreen unlocks it and locks it
    	// again around full-screen views.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		setContentView(R.layout.activity_singlewebview);

        this.footerAnimating = false;
		rootLayout = (FrameLayout) findViewById(R.id.mLayout);
		fullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
		mainContent = (FrameLayout) fullscreenContainer.findViewById(R.id.main_content);

		// Application context, which lives as long as the app rather than this activity.
		context = getApplicationContext();
        // The page to open; it is only loaded when no saved WebView state was restored.
        String webUrl = getIntent().getStringExtra("url");

        ImageView ivw = ((ImageView)findViewById(R.id.iv_header_title));
        ivw.setImageDrawable(null);

        progressBar = (ProgressBar)findViewById(R.id.pb_singlewv);
        // A max of 100 lets WebView load progress, which runs from 0 to 100, be set directly.
        progressBar.setMax(100);

	    backButton = (ImageView)findViewById(R.id.iv_back);
	    forwardButton = (ImageView)findViewById(R.id.iv_forward);
	    
        webView  = (CustomWebViewHTML5)findViewById(R.id.cwv);

        // Scroll changes from the WebView go to the ScrollStateListener that was built with this
        // activity during field initialization.
        webView.setCustomWebViewHandleListener( customWebViewListener);
        
	    webView.setWebViewClient( webViewClient);
	    
        // The saved history is restored before the chrome client is attached. The intent URL is
        // loaded below only when no history was restored.
        WebBackForwardList restored = null;
        if( savedInstanceState != null){
        	// restoreState returns null when nothing could be restored, and that null sends
        	// control to the fresh load of webUrl.
        	restored = webView.restoreState( savedInstanceState);
        }

        chromeClient = new FullscreenChromeClient(this); 
        webView.setWebChromeClient( chromeClient);
        
        titleView = (TextView)findViewById(R.id.tv_html_title);

        // The layout's right margin is kept as the base for updateTitleMargin. Each call adds the
        // search button width to this base, so repeated calls never stack margins.
        titleRightMargin = ( (ViewGroup.MarginLayoutParams)titleView.getLayoutParams()).rightMargin;
        
        LogUtils.d(TAG, "url:" + webUrl);
        if (restored == null) {
            webView.loadUrl(webUrl);
        }
        
        // フッタースペースの高さを取得
        ViewGroup.LayoutParams footerLayoutParams = ((LinearLayout)findViewById(R.id.footerlayout2)).getLayoutParams();
        // Taken from the layout params rather than from measurement; animateFooter uses it to
        // place the footer and to size the WebView's bottom margin.
        footerHeight = footerLayoutParams.height;
        
        searchButton = (ImageView)findViewById(R.id.imageView6);
        searchButton.setOnClickListener( this);
        
        // With animation_gif on, the search button background cycles through four frames of 50 ms
        // each. That 200 ms loop repeats because one-shot is off. With the flag off, the button is
        // hidden instead.
        if( getResources().getBoolean(R.bool.animation_gif)){
	        // アニメーションのセット
	        AnimationDrawable ani = new AnimationDrawable();
	        Drawable d0 = this.getResources().getDrawable( R.drawable.tmp_0);
	        Drawable d1 = this.getResources().getDrawable( R.drawable.tmp_1);
	        Drawable d2 = this.getResources().getDrawable( R.drawable.tmp_2);
	        Drawable d3 = this.getResources().getDrawable( R.drawable.tmp_3);
	        
	        ani.addFrame( d0, 50);
	        ani.addFrame( d1, 50);
	        ani.addFrame( d2, 50);
	        ani.addFrame( d3, 50);
        
	        ani.setOneShot( false);
	        
	        searchButton.setBackgroundDrawable( ani);

	        ani.start();
        }else {
        	searchButton.setVisibility( View.GONE);
        }
        
        // The search icon is set as the foreground image, drawn over the animated background.
        searchButton.setImageResource(R.drawable.header_search_btn);
        
        ImageView header_popup = (ImageView)findViewById(R.id.header_popup);
        ImageView headerLeftActionButton  = (ImageView)findViewById(R.id.iv_back);
        ImageView headerRightActionButton  = (ImageView)findViewById(R.id.iv_forward);
        ImageView iv_reload  = (ImageView)findViewById(R.id.iv_reload);
        ImageView iv_browser  = (ImageView)findViewById(R.id.iv_browser);
        ImageView iv_share  = (ImageView)findViewById(R.id.iv_share);

        // Every header and footer button goes to onClick, which tells them apart by view id.
        header_popup.setOnClickListener( this);
        header_popup.setBackgroundResource(R.drawable.header_close_btn);
        // Padding is zeroed after the background is set, because a background drawable with
        // padding would otherwise change the view's padding.
        header_popup.setPadding(0,0,0,0);
        headerLeftActionButton.setOnClickListener( this);
        headerRightActionButton.setOnClickListener( this);
        iv_reload.setOnClickListener( this);
        iv_browser.setOnClickListener( this);
        iv_share.setOnClickListener( this);

        // admob id
        String adUnitId = "";
        // Chooses the ad unit ID by App.buildMode; if none of the three modes matches, adUnitId
        // keeps its initial value.
        if (App.buildMode == BuildMode.RELEASE) {
        	adUnitId = getString( R.string.ad_unit_id_d);
        } else if( App.buildMode == BuildMode.STAGING) {
        	adUnitId = getString( R.string.ad_unit_id_d);
        } else if( App.buildMode == BuildMode.DEBUG) {
        	adUnitId = getString( R.string.ad_unit_id_d);
        } 
        
        // 広告バナーの生成
        adView = new AdView( this);
        // The banner is built in code and added into layout_ad, not declared in the layout.
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        
        // 広告バナーの設定
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_ad);
        layout.addView( adView);
        
        AdRequest adRequest = new AdRequest.Builder().build();

        // 広告のリクエスト開始
        adView.loadAd( adRequest);
        
        // アニメーション対象の広告スペースの高さを取得
        ViewGroup.LayoutParams adLayoutParams = ((LinearLayout)findViewById(R.id.layout_ad)).getLayoutParams();
        // Like footerHeight, this is the layout params height of layout_ad; it feeds the offsets
        // in animateFooter.
        adHeight = adLayoutParams.height;
        
        // 解析タグ用
        trackScreen( getString( R.string.ga_trackid_singlewv));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops loading, clears the cache (disk files included) and the history, detaches both
        // clients, then destroys the WebView. The field is nulled afterwards, so no later callback
        // may touch webView.
        webView.stopLoading();
        webView.clearCache(true); 
        webView.clearHistory();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.destroy();
        webView = null;
        
        // The banner is destroyed as well, closing the pause and resume pairing kept in onPause
        // and onResume.
        adView.destroy();
        
        //イメージ開放
		super.cleanupView(findViewById(R.id.setting_top));
        System.gc();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes an open custom view and consumes the event; the default back
        // handling runs only when no custom view is shown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isCustomViewShowing())
        {
            hideCustomView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Calls the public no-argument WebView method named by lEvent.toString(), so
     * LifecycleEvent.onPause has to print as "onPause". Any failure, including a missing method,
     * is logged and ignored.
     */
    private void invokeWebViewMethod( LifecycleEvent lEvent) {
        try {
            WebView.class.getMethod( lEvent.toString()).invoke( webView);
        } catch (Exception e) {
        	LogUtils.d(TAG, Log.getStackTraceString(e));
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        invokeWebViewMethod( LifecycleEvent.onPause);
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, the WebView and the banner are resumed and a new whitelist download is
        // requested.
        invokeWebViewMethod( LifecycleEvent.onResume);
        
        adView.resume();
        
        // ホワイトリストのダウンロード
        WhiteListManager.sharedManager().downloadServerData();

    }
    
    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState( outState);
        // Writes the WebView's back/forward list into the same bundle that onCreate later passes
        // to restoreState.
        webView.saveState( outState);
    }

    @Override
    public void onStop() { 
        super.onStop(); 
        // Loading is stopped whenever the screen stops being visible; nothing in onResume restarts
        // it.
        webView.stopLoading();
    }
	
	
	/**
	 * Picks the on or off artwork from canGoBack and canGoForward. The pressed_selector image is
	 * set only on an enabled arrow, and image resource 0 clears it on a disabled one. Padding is
	 * zeroed after each background change for the same reason as in onCreate.
	 */
	final void updateNavButtons() {
		if (this.webView.canGoBack()) {
	        this.backButton.setBackgroundResource(R.drawable.btn_web_back_on);
	        this.backButton.setImageResource(R.drawable.pressed_selector);
	        this.backButton.setPadding(0, 0, 0, 0);
	    } else {
	        this.backButton.setBackgroundResource(R.drawable.btn_web_back_off);
	        this.backButton.setImageResource(0);
	        this.backButton.setPadding(0, 0, 0, 0);
	    }
	    if (this.webView.canGoForward()) {
	        this.forwardButton.setBackgroundResource(R.drawable.btn_web_forward_on);
	        this.forwardButton.setImageResource(R.drawable.pressed_selector);
	        this.forwardButton.setPadding(0, 0, 0, 0);
	    } else {
	        this.forwardButton.setBackgroundResource(R.drawable.btn_web_forward_off);
	        this.forwardButton.setImageResource(0);
	        this.forwardButton.setPadding(0, 0, 0, 0);
	    }
	    
	}
	
	/** GIFアニメの表示、非表示 */
	void setGifVisibility( int value) {
        // Only acts when animation_gif is on; otherwise the button's visibility is left as it is.
        if ( getResources().getBoolean( R.bool.animation_gif)) {
        	searchButton.setVisibility( value);
        }
    }
	
	/** 図鑑詳細ページでは検索ボタンを表示し、その分タイトルの右マージンを空ける */
	final void updateTitleMargin( final String url) {
		boolean containFlg = false;
		// Any URL containing zukan/detail counts. Every other URL makes the button INVISIBLE,
		// which keeps its layout space. Neither case checks animation_gif.
		if ( url.indexOf( "zukan/detail") > -1) {
			containFlg = true;
		} 
		searchButton.setVisibility( containFlg ? View.VISIBLE : View.INVISIBLE);
		
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)titleView.getLayoutParams();
		ViewGroup.MarginLayoutParams searchParams = (ViewGroup.MarginLayoutParams)searchButton.getLayoutParams();
		
		// Starts from the base margin on each call. With a base of 10 and a button width of 48,
		// the margin is 58 on a detail page and 10 elsewhere.
		int rightMargin = titleRightMargin;
		if ( containFlg) {
			rightMargin += searchParams.width;
		}
        
        layoutParams.setMargins( layoutParams.leftMargin, layoutParams.topMargin, 
        		rightMargin, layoutParams.bottomMargin);
        // The changed margins only take effect once the params are set back on the view.
        titleView.setLayoutParams( layoutParams);
	}
	
	/** 画面下部にある広告バナーと、フッターを上部へアニメーションさせる */
	void animateFooter( boolean show) {
		
		Rect rect = new Rect();
		// The visible display frame height is the bottom edge that every target position below is
		// measured from.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		
		int animatableHeight = 0;
		// フッター移動
		LinearLayout footerLayout2 = (LinearLayout)findViewById(R.id.footerlayout2);
		// Footer target Y. With a frame height of 1000, footerHeight 100 and adHeight 50, showing
		// moves it to 850, and hiding moves it to 1000, just below the frame.
		animatableHeight = show ? rect.height() - ( footerHeight + adHeight) : rect.height();
		// Each animation starts from the view's current Y, so a call made mid-animation continues
		// from wherever the view is.
		ValueAnimator footerAnimator = ValueAnimator.ofInt( (int)footerLayout2.getY(), animatableHeight);
		footerAnimator.addUpdateListener( new HeightAnimatorListener(this, footerLayout2, animatableHeight));
		footerAnimator.setDuration( 300L);
		footerAnimator.start();
		// 広告バナー移動
		animatableHeight = show ? rect.height() - adHeight : rect.height() + footerHeight;
		LinearLayout adLayout = (LinearLayout)findViewById( R.id.layout_ad);
		// Ad banner target Y, with the same numbers: showing gives 950, under the footer, and
		// hiding gives 1100, one footer height further down.
		ValueAnimator adAnimator = ValueAnimator.ofInt( (int)adLayout.getY(), animatableHeight);
		adAnimator.addUpdateListener( new YPositionAnimator(this, adLayout));
		adAnimator.setDuration( 300L);
		adAnimator.start();
		
		// スクロールエリアの変化
		animatableHeight = show ? footerHeight + adHeight : 0;
		
		CustomWebViewHTML5 scrollView = (CustomWebViewHTML5)findViewById(R.id.cwv);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();
		// Showing animates the WebView's bottom margin over 300 ms up to footerHeight + adHeight
		// (150 in the example), so page content is not covered. Hiding sets it to 0 at once, while
		// the bars are still moving out.
		if (show) {
			ValueAnimator scrollViewAnimator = ValueAnimator.ofInt( layoutParams.bottomMargin, animatableHeight);
        	scrollViewAnimator.addUpdateListener(new BottomMarginAnimator(this, layoutParams, scrollView));
        	scrollViewAnimator.setDuration( 300L);
        	scrollViewAnimator.start();
        } else {
			layoutParams.bottomMargin = animatableHeight;
            scrollView.setLayoutParams( layoutParams);
        }  
	}
	
}
