package jp.bralerex.dsc.view;

import com.c.a.a.c;
import com.c.a.a.i;

/**
 * Reloads the refreshable CustomWebView's current page.
 */
class ReloadRefreshListener implements i<CustomWebView> {

	@Override
	public void a(c<CustomWebView> refreshView) {
		// リロード (CustomWebView.reload）
		refreshView.getRefreshableView().reload();
	}
}
