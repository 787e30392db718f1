/*
 * Listens to a zoom-in icon animation and hides the activity's expansionButton when it starts; the
 * repeat and end callbacks are empty. The field is read only when the animation starts, so the
 * activity must have set expansionButton before this animation runs.
 */
package jp.bralerex.card;

import android.view.View;
import android.view.animation.Animation;

/**
 * GrowDownStartListener.java: 拡大開始時の拡大アイコン消去アニメーション(growDownAnimations[0])のリスナ
 */
class GrowDownStartListener implements Animation.AnimationListener {

    /**
     * Kept only to reach the icon field when the animation starts.
     */
    final TrainerCardActivity trainerCard;

    GrowDownStartListener(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The expansion icon is hidden as zoom-in starts. A view with an animation is still drawn
        // while invisible, so the icon shrinks away before it disappears.
        trainerCard.expansionButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

}
