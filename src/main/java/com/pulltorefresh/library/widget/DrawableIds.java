/*
 * Holds a copy of the app's rotate drawable id, so the loading layouts can refer to it through one
 * small class.
 */
package com.pulltorefresh.library.widget;

import jp.bralerex.card.R;

/**
 * Drawables of the app's resources used by the loading layouts.
 */
public final class DrawableIds {
   public static final int default_ptr_rotate = R.drawable.default_ptr_rotate;

   private DrawableIds() {
   }
}
