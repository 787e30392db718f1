/*
 * Connects the EditText to InputActivity: after every change it calls updateCounter, which
 * recomputes the limit and the counter text. The other two callbacks are empty.
 */
package jp.bralerex.card;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the input screen's counter current while the text is edited.
 */
class InputTextWatcher implements TextWatcher {

    final InputActivity input;

    InputTextWatcher(InputActivity input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        input.updateCounter();
    }

}
