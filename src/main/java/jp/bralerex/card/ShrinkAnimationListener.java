/*
 * Drives the controls around shrinkSet. At its start the backdrop fades out and the reduction
 * button gets the second grow-down animation; at its end the expansion button gets the second
 * grow-up animation. Both use setAnimation, not startAnimation as the expand listener does.
 */
package jp.bralerex.card;

import android.view.animation.Animation;

class ShrinkAnimationListener implements Animation.AnimationListener {

    final TrainerCardActivity trainerCard;
    ShrinkAnimationListener(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        trainerCard.bgScreen.startAnimation(trainerCard.fadeOut);
        // アイコン消す
        trainerCard.reductionButton.setAnimation(trainerCard.growDownAnimations[1]);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        trainerCard.expansionButton.setAnimation(trainerCard.growUpAnimations[1]);
    }

}
