/*
 * Listens to the icon animation after a zoom-out and makes the activity's expansionButton visible
 * when it starts, so it grows in while shown. The repeat and end callbacks do nothing.
 */
package jp.bralerex.card;

import android.view.View;
import android.view.animation.Animation;

/**
 * GrowUpEndListener.java: 縮小後の拡大アイコン表示アニメーション(growUpAnimations[1])のリスナ
 */
class GrowUpEndListener implements Animation.AnimationListener {

    final TrainerCardActivity trainerCard;

    GrowUpEndListener(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Once zoomed out, the expansion icon shows again as it grows in.
        trainerCard.expansionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

}
