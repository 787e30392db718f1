/*
 * Base of the pull header. The constructor adds one centred ImageView, loads the subclass's
 * default drawable into it and passes that drawable to onLoadingDrawableSet. The owning view then
 * calls the public final methods, each of which only forwards to its protected Impl hook: onPull
 * on every move, pullToRefresh or releaseToRefresh when the threshold is crossed, refreshing once,
 * and reset at the end. Subclasses choose the animation, while the owner controls the order of
 * calls.
 */
package com.pulltorefresh.library.widget.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pulltorefresh.library.widget.Mode;
import com.pulltorefresh.library.widget.ScrollDirection;

/**
 * The view shown while pulling and refreshing: one image, centred. PullToRefreshBase drives it
 * through onPull, pullToRefresh, releaseToRefresh, refreshing and reset; subclasses animate the
 * image in the matching hooks.
 */
public abstract class LoadingLayout extends FrameLayout {

   /** Linear, so a repeating spin keeps one speed. */
   protected static final Interpolator animationInterpolator = new LinearInterpolator();

   /**
    * Built in the constructor as the only child; subclasses animate it in their hooks.
    */
   protected final ImageView headerImage;

   /**
    * The mode and scroll direction are those of the owning view; attrs is its PullToRefresh
    * TypedArray, read by subclasses in their constructors.
    */
   public LoadingLayout(Context context, Mode mode, ScrollDirection scrollDirection, TypedArray attrs) {
      super(context);
      this.headerImage = new ImageView(context);
      addView(this.headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

      // getDefaultDrawableResId runs during construction, before subclass field initialisers, so
      // it must return a fixed id that does not depend on subclass fields.
      Drawable drawable = context.getResources().getDrawable(getDefaultDrawableResId(), context.getTheme());
      this.headerImage.setImageDrawable(drawable);
      // Also called from this constructor, so an override should use only the drawable argument
      // and not subclass fields.
      onLoadingDrawableSet(drawable);
   }

   /**
    * scaleOfLayout is the pulled distance over this layout's size: 1 when fully shown.
    */
   public final void onPull(float scaleOfLayout) {
      // Called on every move while dragging. The value is 0 with no pull and passes 1 once the
      // pull exceeds this layout's size; for example, 90 px pulled over a 60 px layout gives 1.5.
      onPullImpl(scaleOfLayout);
   }

   /** The pull is short of this layout's size: a release would not refresh. */
   public final void pullToRefresh() {
      pullToRefreshImpl();
   }

   /** The pull is past this layout's size: a release refreshes. */
   public final void releaseToRefresh() {
      releaseToRefreshImpl();
   }

   public final void refreshing() {
      // Called once when a refresh starts, while the layout is held fully open.
      refreshingImpl();
   }

   /** Back to the state before any pull. */
   public final void reset() {
      resetImpl();
   }

   public abstract void onLoadingDrawableSet(Drawable imageDrawable);

   protected abstract void onPullImpl(float scaleOfLayout);

   protected abstract void pullToRefreshImpl();

   protected abstract void releaseToRefreshImpl();

   protected abstract void refreshingImpl();

   protected abstract void resetImpl();

   protected abstract int getDefaultDrawableResId();
}
