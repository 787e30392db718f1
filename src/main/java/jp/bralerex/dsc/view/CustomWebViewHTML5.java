/*
 * A CustomWebView that adds HTML5-oriented settings on top of the parent's: DOM storage, saved
 * form data, narrow-column layout, plugins and inside-overlay scrollbars. The one-argument parent
 * constructor skips the parent's setup, so views built from only a Context get just these
 * settings. The back key steps back in history while SingleWebViewActivity holds no custom view
 * and there is history to go back to.
 */
package jp.bralerex.dsc.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;

import jp.bralerex.card.SingleWebViewActivity;

@TargetApi(16)
public class CustomWebViewHTML5 extends CustomWebView {

	static final String TAG2 = CustomWebViewHTML5.class.getSimpleName();
	
	private Context context;
	
	public CustomWebViewHTML5(Context context) {
		super(context);
		
		initWebSettings(context);
	}

	public CustomWebViewHTML5(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebSettings(context);
	}

	public CustomWebViewHTML5(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebSettings(context);
	}

	
	private void initWebSettings(Context context) {
		if(isInEditMode())
	     	return;
		
		this.context = context;
		
		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(PluginState.ON);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
        settings.setDomStorageEnabled(true);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true consumes the key so the default back handling does not also run; in every
		// other case the default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (null == SingleWebViewActivity.customView) && canGoBack()) {
			goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
