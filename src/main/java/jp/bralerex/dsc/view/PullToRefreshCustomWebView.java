/*
 * Wraps a CustomWebView in the pull-to-refresh base so the page can be pulled vertically. Every
 * constructor installs one shared static refresh listener and a chrome client built with this
 * wrapper on the inner view. notifyProgress forwards page progress to the client stored by
 * setWebChromeClient. Pulling from the start is allowed only at scroll 0, and pulling from the end
 * only once the scaled bottom of the content is reached.
 */
package jp.bralerex.dsc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pulltorefresh.library.widget.AnimationStyle;
import com.pulltorefresh.library.widget.Mode;
import com.pulltorefresh.library.widget.OnRefreshListener;
import com.pulltorefresh.library.widget.PullToRefreshBase;
import com.pulltorefresh.library.widget.ScrollDirection;

public class PullToRefreshCustomWebView extends PullToRefreshBase<CustomWebView> {

	private static final OnRefreshListener<CustomWebView> refreshListener = new ReloadRefreshListener();

	private WebChromeClient chromeClient;
	private final WebChromeClient chromeClientProxy = new ProgressWebChromeClient(
			this);


	public PullToRefreshCustomWebView(Context context) {
		super(context);
		
		setOnRefreshListener(refreshListener);
		getRefreshableView().setWebChromeClient(chromeClientProxy);
	}

	public PullToRefreshCustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOnRefreshListener(refreshListener);
		getRefreshableView().setWebChromeClient(chromeClientProxy);
	}

	public PullToRefreshCustomWebView(Context context, Mode mode) {
		super(context, mode);
		
		setOnRefreshListener(refreshListener);
		getRefreshableView().setWebChromeClient(chromeClientProxy);
	}

	public PullToRefreshCustomWebView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		
		setOnRefreshListener(refreshListener);
		getRefreshableView().setWebChromeClient(chromeClientProxy);
	}

	/**
	 * Does nothing until setWebChromeClient has stored a client.
	 */
	void notifyProgress(WebView webView, int newProgress) {
		if (chromeClient != null) {
			chromeClient.onProgressChanged(webView, newProgress);
		}
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createWebView(context, attrs);
	}

	protected CustomWebView createWebView(Context context, AttributeSet attrs) {
		// Uses the AttributeSet constructor, which applies CustomWebView's full settings.
		return new CustomWebView(context, attrs);
	}

	
	@Override
	protected boolean isReadyForPullEnd() {
		final CustomWebView webView = getRefreshableView();
		// Content height is in CSS pixels, so it is multiplied by the scale and floored to compare
		// with scroll in screen pixels. Example: height 1000 at scale 1.5 gives 1500, and with a
		// 600-pixel view a pull from the end is ready from scrollY 900.
		final float exactContentHeight = FloatMath.floor(webView
				.getContentHeight() * webView.getScale());

		return webView.getScrollY() >= (exactContentHeight - webView.getHeight());
	}

	
	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	
	@Override
	public ScrollDirection getPullToRefreshScrollDirection() {
		return ScrollDirection.VERTICAL;
	}

	
	/**
	 * Only stores the client; the inner WebView keeps the chrome client installed by the
	 * constructor.
	 */
	public void setWebChromeClient(WebChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}
}
