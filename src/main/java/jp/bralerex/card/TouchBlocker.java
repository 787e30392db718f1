/*
 * Touch listener for the card's scroll view: it consumes every touch while state is nonzero, so
 * scrolling works only with no zoom flag set.
 */
package jp.bralerex.card;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener {

    final TrainerCardActivity trainerCard;
    TouchBlocker(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (trainerCard.state == 0)
            return false;
        return true;
    }
}
