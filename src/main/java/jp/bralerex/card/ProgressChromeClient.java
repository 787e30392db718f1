/*
 * Mirrors each WebView progress value (0 to 100) into MainActivity's progress bar and logs it.
 */
package jp.bralerex.card;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.bralerex.dsc.util.LogUtils;

/**
 * ProgressChromeClient.java: WebChromeClientの拡張クラス
 */
class ProgressChromeClient extends WebChromeClient {

  private final MainActivity owner;

  ProgressChromeClient(MainActivity activity) {
    owner = activity;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);

    // A NullPointerException, as when the progress bar field is null, is logged rather than
    // thrown.
    try {
      LogUtils.d(MainActivity.TAG,
          "newProgress:" + newProgress);

      owner.progressBar.setProgress(newProgress);
    } catch (NullPointerException e) {
      LogUtils.d(MainActivity.TAG,
          Log.getStackTraceString(e));
    }
  }
}
