/*
 * Listens to the icon animation after a zoom-in and makes the activity's reductionButton visible
 * when it starts, so it grows in while shown. The repeat and end callbacks do nothing.
 */
package jp.bralerex.card;

import android.view.View;
import android.view.animation.Animation;

/**
 * GrowUpStartListener.java: 拡大後の縮小アイコン表示アニメーション(growUpAnimations[0])のリスナ
 */
class GrowUpStartListener implements Animation.AnimationListener {

    final TrainerCardActivity trainerCard;

    GrowUpStartListener(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Once zoomed in, the reduction icon shows as it grows in.
        trainerCard.reductionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

}
