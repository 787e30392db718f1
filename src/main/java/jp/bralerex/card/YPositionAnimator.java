/*
 * Moves a LinearLayout vertically by setting its Y position to each Integer value a running
 * ValueAnimator produces.
 */
package jp.bralerex.card;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

class YPositionAnimator implements ValueAnimator.AnimatorUpdateListener {
    final SingleWebViewActivity activity;
    private final LinearLayout layout;

    YPositionAnimator(SingleWebViewActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Requires an int animator; setY takes the value in pixels.
        final int val = (Integer)animation.getAnimatedValue();
        this.layout.setY(val);
    }
}
