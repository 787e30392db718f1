/*
 * Drives the controls around expandSet. When the zoom starts, it plays the first grow-down
 * animation on the expansion button, scrolls the card back to the top and fades in the backdrop.
 * When the zoom ends, it plays the first grow-up animation on the reduction button.
 */
package jp.bralerex.card;

import android.view.animation.Animation;

class ExpandAnimationListener implements Animation.AnimationListener {

    final TrainerCardActivity trainerCard;

    ExpandAnimationListener(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        trainerCard.expansionButton.startAnimation(trainerCard.growDownAnimations[0]);
        trainerCard.cardScroll.scrollTo(0, 0);
        trainerCard.bgScreen.startAnimation(trainerCard.fadeIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        trainerCard.reductionButton.startAnimation(trainerCard.growUpAnimations[0]);
    }


}
