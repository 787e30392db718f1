/*
 * Receives the vertical scroll change, in pixels, that CustomWebView measures between touch
 * events.
 */
package jp.bralerex.dsc.view;

public interface ScrollChangeListener {
	void onScrollChanged(int diffY);
}
