/*
 * Ends the welcome screen once its hide animation finishes: MainActivity's welcome view loses its
 * touch listener and all of its child views, while the start and repeat callbacks do nothing.
 */
package jp.bralerex.card;

import android.view.animation.Animation;

/**
 * HideAnimationListener.java: Hide時のアニメーションのリスナ
 */
class HideAnimationListener implements Animation.AnimationListener {
  private final MainActivity owner;

  HideAnimationListener(MainActivity activity) {
    owner = activity;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Welcome画面をViewから削除
    owner.welcomeView.setOnTouchListener(null);
    owner.welcomeView.removeAllViews();
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

}
