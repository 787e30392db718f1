/*
 * Reloads the wrapped web view whenever the pull-to-refresh gesture fires, so a pull repeats the
 * current page load.
 */
package jp.bralerex.dsc.view;

import com.pulltorefresh.library.widget.OnRefreshListener;
import com.pulltorefresh.library.widget.PullToRefreshBase;

class ReloadRefreshListener implements OnRefreshListener<CustomWebView> {

	@Override
	public void onRefresh(PullToRefreshBase<CustomWebView> refreshView) {
		// リロード (CustomWebView.reload）
		refreshView.getRefreshableView().reload();
	}
}
