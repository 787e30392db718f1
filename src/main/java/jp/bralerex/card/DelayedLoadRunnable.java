package jp.bralerex.card;

import android.view.View;
import android.widget.Toast;

/**
 * DelayedLoadRunnable.java: 遅延してウェルカムシーンを差し替えるRunnable.
 */
class DelayedLoadRunnable implements Runnable {

  private final NetworkCheckRunnable owner;

  DelayedLoadRunnable(NetworkCheckRunnable networkCheck) {
    owner = networkCheck;
  }

  /**
   * Runs unconditionally once the delay has passed. It matches the already-loaded path: hide the
   * progress bar, then fade out the welcome view.
   */
  @Override
  public void run() {
    // デバッグ時だけトーストが出現
    if (App.debuggable) {
      Toast.makeText(owner.owner.appContext,
          "Network Delay？", Toast.LENGTH_SHORT).show();
    }

    // プログレスバーは消す
    owner.owner.progressBar.setVisibility(View.INVISIBLE);

    // ウェルカムシーンを差し替える
    owner.owner.welcomeView.startAnimation(owner.owner.fadeOutAnimation);
  }
}
