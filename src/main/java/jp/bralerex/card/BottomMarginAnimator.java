/*
 * Drives a WebView's bottom margin from a running ValueAnimator by writing each animated value
 * into a shared MarginLayoutParams and applying it again.
 */
package jp.bralerex.card;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import jp.bralerex.dsc.view.CustomWebViewHTML5;

class BottomMarginAnimator implements ValueAnimator.AnimatorUpdateListener {
    final SingleWebViewActivity activity;
    private final ViewGroup.MarginLayoutParams params;
    private final CustomWebViewHTML5 webView;

    BottomMarginAnimator(SingleWebViewActivity activity, ViewGroup.MarginLayoutParams params, CustomWebViewHTML5 webView) {
        this.activity = activity;
        this.params = params;
        this.webView = webView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; a float animator
        // would fail this cast.
        final int valx = (Integer)animation.getAnimatedValue();
        params.bottomMargin = valx;
        // Setting the same params object again is what asks the view for a new layout.
        webView.setLayoutParams(params);
    }
}
