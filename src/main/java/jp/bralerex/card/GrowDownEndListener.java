/*
 * Listens to a zoom-out icon animation and hides the activity's reductionButton when it starts;
 * the repeat and end callbacks are empty. The field is read only when the animation starts, so the
 * activity must have set reductionButton before attaching this listener to a running animation.
 */
package jp.bralerex.card;

import android.view.View;
import android.view.animation.Animation;

/**
 * GrowDownEndListener.java: 縮小開始時の縮小アイコン消去アニメーション(growDownAnimations[1])のリスナ
 */
class GrowDownEndListener implements Animation.AnimationListener {

    /**
     * Kept only to reach the icon field when the animation starts.
     */
    final TrainerCardActivity trainerCard;

    GrowDownEndListener(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The reduction icon is hidden as zoom-out starts. A view with an animation is still drawn
        // while invisible, so the icon shrinks away before it disappears.
        trainerCard.reductionButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

}
