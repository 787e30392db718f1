/*
 * A WebView whose constructors that take an AttributeSet configure it on creation. The user agent
 * gets the build mode's URL scheme, the app version name and an OS tag appended. JavaScript, file
 * access, zoom without on-screen buttons, wide viewport and cookies are enabled, and a
 * CustomWebViewClient is installed. Each touch event reports the vertical scroll change since the
 * previous touch to an optional ScrollChangeListener, and vertical overscroll is allowed up to 200
 * pixels. The one-argument constructor only resets the scroll counters and applies none of these
 * settings.
 */
package jp.bralerex.dsc.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;

import java.lang.reflect.Field;

import jp.bralerex.card.App;
import jp.bralerex.card.BuildMode;
import jp.bralerex.card.R;
import jp.bralerex.dsc.util.LogUtils;

public class CustomWebView extends WebView {

	private static final String TAG = CustomWebView.class.getSimpleName();
	
	/**
	 * Null until setCustomWebViewHandleListener is called, and while null no scroll changes are
	 * reported.
	 */
	private ScrollChangeListener scrollListener = null;


	/**
	 * コンテキスト.
	 */
	private Context context;
	
	/***
	 * Scrollの状態.
	 */
	private int lastScrollY;
	private int initialScroll;
	
	public CustomWebView(Context context) {
		super(context);
		
		initialScroll = 0;
		lastScrollY = 0;

		this.context = context;
	}
	

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		initWebSettings(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebSettings(context);
	}

	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initWebSettings(Context context) {
		// In the layout editor preview this returns before touching settings, cookies or
		// resources.
		if(isInEditMode())
	     	return;

		WebSettings settings = getSettings();
		String userAgent = settings.getUserAgentString();
		
		String scheme = "";
		if (App.buildMode == BuildMode.RELEASE) {
			scheme = context.getString(R.string.url_scheme_r);
		} else if (App.buildMode == BuildMode.STAGING) {
			scheme = context.getString(R.string.url_scheme_s);
		} else if (App.buildMode == BuildMode.DEBUG) {
			scheme = context.getString(R.string.url_scheme_d);
		}
		// Example result: the default agent string followed by " URLScheme/<scheme>
		// AppVersion/<versionName> OS/android".
		userAgent += " URLScheme/" + scheme;
		userAgent += " AppVersion/" + App.versionName;
		userAgent += " OS/android";	
		LogUtils.d(TAG, "UserAgent:" + userAgent);
		settings.setUserAgentString(userAgent);
		
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);				// ファイル読み込みアクセス許可
		settings.setJavaScriptCanOpenWindowsAutomatically(false);	
		settings.setSupportMultipleWindows(false);
		//@API19+
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The debuggable bit is masked out of the application flags, so remote debugging of
			// web contents is enabled only for debuggable builds. The call exists only from API
			// 19.
			int appFlags = context.getApplicationInfo().flags;
		    appFlags &= ApplicationInfo.FLAG_DEBUGGABLE;
		    if(appFlags != 0) {
		    	WebView.setWebContentsDebuggingEnabled(true);
		    }
		}	
        settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		// Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden.
		// From API 11 this uses setDisplayZoomControls. Below that it sets the private
		// mBuiltInZoomControls field by reflection, and if reflection fails, built-in zoom is
		// turned off altogether.
		settings.setBuiltInZoomControls(true);
		//設定を変更しなくても表示倍率を変更に対応
		settings.setSupportZoom(true);
		//APIが11以上ならズームコントロールの非表示を無効に
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);                
        } else {    
            //APIが10以下なら非表示をリフレクションで強制的に排除
            try {
				Field mBuiltInZoomControls = settings.getClass().getDeclaredField("mBuiltInZoomControls");
				mBuiltInZoomControls.setAccessible(true);
				mBuiltInZoomControls.set(settings, false);
            } catch (Exception e) {
            	e.printStackTrace();
                settings.setBuiltInZoomControls(false);
            }
        }
 
        //APIが8以上ならプラグインの自動起動を許可
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(PluginState.ON);
        }
		setVerticalScrollbarOverlay(true);				// スクロールバー
		
		
        // Cookieの利用設定
		CookieSyncManager.createInstance(context);
		// createInstance has to run before getInstance, which throws otherwise.
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeExpiredCookie();
		
		CustomWebViewClient client = new CustomWebViewClient(context);
		this.setWebViewClient(client);
		
		
	}
	
	
	
    /**
     * CustomWebViewHandle インターフェースのセット.
     * @param l
     */
    public void setCustomWebViewHandleListener(ScrollChangeListener l) {
        scrollListener = l;
    }
	
	
	
	/**
	 * スクロール検知.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // The change is measured from the scroll position stored at the previous touch event, so
        // each down, move or up event reports movement since the last one, and a positive value
        // means scrolled down. The position is stored before the event is passed on, so scrolling
        // caused by this event shows up in the next report.
        final int yDiff = getScrollY() - lastScrollY;
        
        if(scrollListener != null){
        	scrollListener.onScrollChanged(yDiff);
        }
        
        lastScrollY = getScrollY();
        return super.onTouchEvent(event);
    }
	
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {

		// Only the vertical overscroll limit is replaced, with 200 pixels; the horizontal limit
		// passes through unchanged.
		int maxOverScroll = 200;
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScroll, isTouchEvent);
	}
}
