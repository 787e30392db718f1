/*
 * Keeps the app's PullToRefresh styleable references in one class: init obtains the array through
 * PullToRefresh, and the index constant picks the rotate-while-pulling attribute within it.
 */
package com.pulltorefresh.library.widget;

import jp.bralerex.card.R;

/**
 * The PullToRefresh declare-styleable of the app's resources.
 */
public final class StyleableIds {
   public static final int[] PullToRefresh = R.styleable.PullToRefresh;
   public static final int PullToRefresh_ptrRotateDrawableWhilePulling = R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling;

   private StyleableIds() {
   }
}
