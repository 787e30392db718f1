/*
 * Picks the look of the pull header. PullToRefreshBase passes in its chosen style, and the style
 * builds the LoadingLayout from the owning view's mode, scroll direction and PullToRefresh
 * attributes.
 */
package com.pulltorefresh.library.widget;

import android.content.Context;
import android.content.res.TypedArray;

import com.pulltorefresh.library.widget.loading.LoadingLayout;
import com.pulltorefresh.library.widget.loading.RotateLoadingLayout;

/**
 * The look of the loading layout; each style makes its own LoadingLayout.
 */
public enum AnimationStyle {
   /** A drawable that turns as it is pulled and spins while refreshing. */
   ROTATE;

   /**
    * ROTATE is the only constant, so every call builds a RotateLoadingLayout.
    */
   LoadingLayout createLoadingLayout(Context context, Mode mode, ScrollDirection scrollDirection, TypedArray attrs) {
      return new RotateLoadingLayout(context, mode, scrollDirection, attrs);
   }
}
