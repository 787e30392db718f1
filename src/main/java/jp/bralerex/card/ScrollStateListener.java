/*
 * Shows or hides SingleWebViewActivity's footer from scroll deltas, ignoring events while a footer
 * animation runs.
 */
package jp.bralerex.card;

import jp.bralerex.dsc.view.ScrollChangeListener;

/**
 * スクロール量に応じてフッタを表示・非表示するリスナ.
 */
class ScrollStateListener implements ScrollChangeListener {

	private final SingleWebViewActivity owner;

	ScrollStateListener(SingleWebViewActivity activity) {
		owner = activity;
	}

	@Override
	public void onScrollChanged(int y) {
		// アニメーション中でなければ処理
		if (!owner.footerAnimating) {

			// 表示にするか否か
			boolean shouldShow = false;
			boolean shouldBeAnimated;

			// Example: y=25 hides; y=-10 at scrollY 300 changes nothing; y=-10 at scrollY 0, or
			// y=-60 anywhere, shows.
			if (y >= 20) {
				// 下方向へのスクロール
				shouldBeAnimated = true;
			} else if (y >= -40 && owner.webView.getScrollY() > 0) {
				// 途中位置での小さなスクロールはアニメーションしない
				shouldBeAnimated = false;
			} else {
				// 上方向へのスクロール、または最上部
				shouldShow = true;
				shouldBeAnimated = true;
			}

			// 状態が変わるときだけアニメーションさせる
			if (shouldBeAnimated) {
				// footerAnimating is set before animateFooter, so scroll events are ignored until
				// HeightAnimatorListener clears it at the target position.
				if ((shouldShow && !owner.footerShown) || (!shouldShow && owner.footerShown)) {
					owner.footerAnimating = true;
					owner.animateFooter(shouldShow);
					owner.footerShown = shouldShow;
				}
			}

		}
	}

}
