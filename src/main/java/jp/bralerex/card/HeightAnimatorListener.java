package jp.bralerex.card;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

/**
 * Y座標のアニメーションリスナ.
 */
class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

  private final LinearLayout layout;
  private final int targetY;
  private final SingleWebViewActivity owner;

  // コンストラクタ
  HeightAnimatorListener(SingleWebViewActivity activity,
      LinearLayout linearLayout, int y) {
    layout = linearLayout;
    targetY = y;
    owner = activity;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // The animator must produce Integer values. Float values would throw ClassCastException here.
    Integer value = (Integer) animation.getAnimatedValue();
    layout.setY(value.intValue());

    // Requires an exact match, so footerAnimating is cleared only when a frame lands exactly on
    // targetY. targetY should be the animator's end value.
    if (value.intValue() == targetY) {
      // 目標位置に達したらアニメーション中の状態を解除
      owner.footerAnimating = false;
    }
  }
}
