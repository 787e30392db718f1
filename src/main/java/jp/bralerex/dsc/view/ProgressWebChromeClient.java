/*
 * Forwards each WebView load-progress update to the pull-to-refresh view and tells it the load is
 * complete once progress reaches 100.
 */
package jp.bralerex.dsc.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient {

	final private PullToRefreshCustomWebView refreshView;

	ProgressWebChromeClient(PullToRefreshCustomWebView refreshView) {
		this.refreshView = refreshView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// ロード中
		refreshView.notifyProgress(view, newProgress);
		if (newProgress == 100) {
			// ロード完了
			refreshView.onLoadComplete();
		}
	}
}
