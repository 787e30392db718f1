/*
 * Runs from any thread and forwards its tab index to a PageLoadRunnable on MainActivity's UI
 * thread, where WebView loads must happen.
 */
package jp.bralerex.card;

/**
 * TabLoadRunnable.java: タブを読み込むRunnable
 */
class TabLoadRunnable implements Runnable {

  final MainActivity owner;
  private final int tabIndex;

  TabLoadRunnable(MainActivity activity, int index) {
    owner = activity;
    tabIndex = index;
  }

  @Override
  public void run() {
    // UIThreadで動かす
    owner.runOnUiThread(new PageLoadRunnable(this,
        tabIndex));
  }
}
