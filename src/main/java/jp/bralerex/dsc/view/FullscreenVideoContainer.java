/*
 * A black FrameLayout for a page's fullscreen video, placed on the window's decor view.
 */
package jp.bralerex.dsc.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a page's fullscreen video on the window's decor view. The black background covers the
 * screen behind the video, and touches the video leaves are consumed so they never reach the
 * page underneath.
 */
public class FullscreenVideoContainer extends FrameLayout {

	public FullscreenVideoContainer(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true also claims the down, so the rest of that gesture is handled here too.
		return true;
	}
}
