/*
 * Loads one tab's URL: run takes the tab's pull-to-refresh wrapper from MainActivity, unwraps the
 * inner WebView and passes it, with the tabUrls entry at the same index, to loadUrlInView.
 */
package jp.bralerex.card;

import android.webkit.WebView;

import jp.bralerex.dsc.view.PullToRefreshCustomWebView;

/**
 * PageLoadRunnable.java: タブのWebViewにURLを読み込むRunnable
 */
class PageLoadRunnable implements Runnable {

  private final int tabIndex;
  private final TabLoadRunnable loader;
  PageLoadRunnable(TabLoadRunnable tabLoader, int index) {
    loader = tabLoader;
    tabIndex = index;
  }

  @Override
  public void run() {
    PullToRefreshCustomWebView refreshWebView = loader.owner.tabWebViews[tabIndex];
    WebView webView = refreshWebView
        .getRefreshableView();

    // WebViewにURLをセット
    loader.owner.loadUrlInView(webView, loader.owner.tabUrls[tabIndex]);
  }
}
