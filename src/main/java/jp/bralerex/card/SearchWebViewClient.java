/*
 * Keeps SingleWebViewActivity's controls in step with its WebView. Navigation buttons refresh on
 * page start, on page finish and on each override check. The title shows a loading text, then the
 * page title. A GIF and the progress bar are visible while loading. External URLs load in the same
 * activity, and network-level errors show the custom error page for the failing URL.
 */
package jp.bralerex.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import jp.bralerex.dsc.view.CustomWebViewClient;

/**
 * SearchWebViewClient.java: WebViewClientの拡張クラス
 */
class SearchWebViewClient extends CustomWebViewClient {

  private final SingleWebViewActivity owner;

  SearchWebViewClient(SingleWebViewActivity activity, Context context) {
    super(context);
    owner = activity;
  }

  @Override
  protected void onExternalUrl(String url) {
    owner.loadUrl(url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    owner.updateNavButtons();
    // After each page finishes, the page's closeSearch JavaScript function is called through a
    // javascript: URL.
    owner.webView.loadUrl("javascript:closeSearch();");

    owner.titleView.setText(view.getTitle());

    // アニメーションの停止
    owner.setGifVisibility(View.GONE);
    owner.progressBar.setVisibility(View.INVISIBLE);

    // On API 11 and later, pages whose path starts with any of the four prefixes get
    // setHardwareLayer(false); other paths leave the setting unchanged, and an unparsable URL
    // skips this check without logging.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      try {
        URL myURL = new URL(url);

        String path = myURL.getPath();

        if (path.startsWith("/special/kowapoke")
            || path.startsWith("/special/yadon_paradise")
            || path.startsWith("/special/paint")
            || path.startsWith("/special/playroom/")) {
          owner.setHardwareLayer(false);
        }
      } catch (MalformedURLException e) {
      }
    }

    owner.updateTitleMargin(url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);

    owner.updateNavButtons();
    owner.titleView.setText(R.string.now_loading);

    // アニメーションの開始
    owner.setGifVisibility(View.VISIBLE);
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
      owner.showCustomErrorPage(view, failingUrl);
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    owner.updateNavButtons();

    return super.shouldOverrideUrlLoading(view, url);
  }
}
