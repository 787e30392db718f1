/*
 * Ties MainActivity's tab WebViews to its shared progress bar and error page. Page start shows the
 * bar. Page finish hides it and clears the initialized flag unless the URL contains the redirect
 * string. Network-level errors, which have negative codes, replace the tab with the custom error
 * page for that tab's URL.
 */
package jp.bralerex.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import jp.bralerex.dsc.view.CustomWebViewClient;

/**
 * MainWebViewClient.java: WebViewClientの拡張クラス
 */
class MainWebViewClient extends CustomWebViewClient {

  private final MainActivity owner;

  MainWebViewClient(MainActivity activity, Context context) {
    super(context);
    owner = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // リダイレクト用URL以外なら初期化済みフラグを戻す
    if(url.indexOf(owner.getString(R.string.url_redirect)) == -1) {
    	owner.initialized = false;
    }

    owner.progressBar.setVisibility(View.INVISIBLE);

  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);

    owner.progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode,
      String description, String failingUrl) {

    // デバッグ時は出現
    if (App.debuggable) {
      Toast.makeText(owner.getApplicationContext(),
          "errorCode:" + getErrorName(errorCode),
          Toast.LENGTH_SHORT).show();
    }

    if (errorCode < 0) {
      String tag = (String) view.getTag();
      // Tab views carry tags of the form "tag" plus the index, e.g. "tag2" gives 2, which selects
      // the URL in tabUrls that the error page's reload link points to.
      int tabIndex = Integer.parseInt(tag.replaceFirst(
          "tag", ""));
      owner.showCustomErrorPage(view, owner.tabUrls[tabIndex]);
    }
  }
}
