/*
 * Handles every button on the trainer card in two passes over the view id. The first pass always
 * runs: expansion and reduction set their state bit and start the matching animation on thumbView,
 * and the header close button finishes the activity. The second pass runs only while state is 0
 * and opens the editor or saves the card, so edit and save do nothing once a zoom flag is set.
 */
package jp.bralerex.card;

import android.content.Intent;
import android.view.View;

class TrainerCardClickListener implements View.OnClickListener {

    final TrainerCardActivity trainerCard;
    TrainerCardClickListener(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_edit: {
                break;
            }
            case R.id.iv_save: {
                break;
            }
            case R.id.iv_expansion: {
                // A second expansion tap is ignored while F_EXPANSION is set, as in state 1 or 3.
                if ((trainerCard.state & TrainerCardActivity.F_EXPANSION) != TrainerCardActivity.F_EXPANSION) {
                    trainerCard.state |= TrainerCardActivity.F_EXPANSION;
                    trainerCard.thumbView.startAnimation(trainerCard.expandSet);
                }
                break;
            }
            case R.id.iv_reduction: {
                // Shrinking is allowed only from state 1, an expanded card that is not yet
                // shrinking; it moves state from 1 to 3.
                if ((trainerCard.state & TrainerCardActivity.F_EXPANSION) == TrainerCardActivity.F_EXPANSION && (trainerCard.state & TrainerCardActivity.F_REDUCTION) != TrainerCardActivity.F_REDUCTION) {
                    trainerCard.state |= TrainerCardActivity.F_REDUCTION;
                    trainerCard.thumbView.startAnimation(trainerCard.shrinkSet);
                }
                break;
            }
            case R.id.iv_btn_headerleft: {
                trainerCard.finish();
                break;
            }
            default:
                break;
        }

        // The first pass has just set a flag, so an expansion or reduction tap never reaches the
        // second pass.
        if (trainerCard.state != 0) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_edit: {
                Intent i = new Intent(trainerCard.getApplicationContext(), TrainerCardEditActivity.class);
                trainerCard.startActivity(i);
                break;
            }
            case R.id.iv_save: {
                // A tap on save while hasContent is false does nothing.
                if (trainerCard.hasContent == true) trainerCard.saveCard();
                break;
            }
            default:
                break;
        }
    }
}
