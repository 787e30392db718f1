/*
 * Listens to the card's fade-in and makes the TrainerCardActivity backdrop visible when the fade
 * starts; the repeat and end callbacks do nothing. The activity's bgScreen field is read only
 * then, so it must be set before the animation runs.
 */
package jp.bralerex.card;

import android.view.View;
import android.view.animation.Animation;

/**
 * FadeInAnimationListener.java: フェードインアニメーションのリスナ
 */
class FadeInAnimationListener implements Animation.AnimationListener {

    final TrainerCardActivity trainerCard;

    FadeInAnimationListener(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The backdrop shows as it starts fading in with the card's zoom-in.
        trainerCard.bgScreen.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

}
