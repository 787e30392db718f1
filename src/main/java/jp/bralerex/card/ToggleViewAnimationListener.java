/*
 * Covers a TrainerCardActivity animation with its background screen: the screen becomes visible
 * when the animation starts, becomes GONE when it ends, and state is then reset to 0.
 */
package jp.bralerex.card;

import android.view.View;
import android.view.animation.Animation;

/**
 * ToggleViewAnimationListener.java: ToggleViewのアニメーションリスナ
 */
class ToggleViewAnimationListener implements Animation.AnimationListener {
  private final TrainerCardActivity owner;

  ToggleViewAnimationListener(TrainerCardActivity activity) {
    owner = activity;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    owner.bgScreen.setVisibility(View.GONE);
    owner.state = 0;
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
    owner.bgScreen.setVisibility(View.VISIBLE);
  }
}
