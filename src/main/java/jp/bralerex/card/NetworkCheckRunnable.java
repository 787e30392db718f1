/*
 * Decides when to fade out MainActivity's welcome screen. If the last-used tab, read from
 * PrefsHelper, has already loaded, or there is no active network, it fades out at once. Otherwise
 * it posts a DelayedLoadRunnable that fades it out after the loading_wait_extra delay. The owner
 * field is package-visible so the delayed runnable can reach the activity through it.
 */
package jp.bralerex.card;

import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import jp.bralerex.dsc.dao.PrefsHelper;

/**
 * NetworkCheckRunnable.java: ネットワークをチェックするRunnable
 */
class NetworkCheckRunnable implements Runnable {
  final MainActivity owner;

  NetworkCheckRunnable(MainActivity activity) {
    owner = activity;
  }

  @Override
  public void run() {
    // 最後に開いたタブのIndexを取得
    PrefsHelper prefsHelper = PrefsHelper
        .getInstance(owner.appContext);
    int lastUsedTabIndex = prefsHelper.getLastUsedTabIndex();

    // 最後に開いたタブの読み込みが完了しているか
    if (owner.tabLoaded[lastUsedTabIndex]) {
      // デバッグ時だけトーストが出現
      if (App.debuggable) {
        Toast.makeText(owner.appContext, "Nice..",
            Toast.LENGTH_SHORT).show();
      }

      // プログレスバーは消す
      owner.progressBar.setVisibility(View.INVISIBLE);

      // ウェルカムシーンを差し替える
      owner.welcomeView
          .startAnimation(owner.fadeOutAnimation);

    } else {

      // ネットワーク情報を取得
      NetworkInfo network = owner.connectivityManager
          .getActiveNetworkInfo();
      // A null active network means there is no connection to wait for; this branch fades out at
      // once and leaves the progress bar as it is.
      if (network == null) {
        // デバッグ時だけトーストが出現
        if (App.debuggable) {
          Toast.makeText(owner.appContext,
              "Network Error?", Toast.LENGTH_SHORT)
              .show();
        }

        // ウェルカムシーンを差し替える
        owner.welcomeView
            .startAnimation(owner.fadeOutAnimation);

      } else {
        // デバッグ時だけwifiかを確認
        if (network.getTypeName().equals("WIFI")) {
          if (App.debuggable) {
            Toast.makeText(owner.appContext, "WiFi",
                Toast.LENGTH_SHORT).show();
          }
        } else if (network.getTypeName().equals(
            "mobile")) {
          if (App.debuggable) {
            Toast.makeText(owner.appContext,
                "mobile", Toast.LENGTH_SHORT)
                .show();
          }
        }

        // Handlerを使って、一定時間後に自動でウェルカムシーンを差し替える
        Handler timerHandler = new Handler();
        // The Handler is bound to the calling thread's looper, so DelayedLoadRunnable runs on that
        // thread; the integer resource is used as the delay in milliseconds.
        long displayTime = owner.getResources()
            .getInteger(R.integer.loading_wait_extra);
        timerHandler.postDelayed(new DelayedLoadRunnable(this),
            displayTime);
      }
    }
  }
}
