/*
 * Drives the pull-to-refresh header image by rotating it. While the user pulls, onPullImpl turns
 * the image through a matrix by an angle derived from the pull fraction, and once refreshing
 * starts an endless spin animation takes over. The matrix pivots on the drawable's centre, which
 * onLoadingDrawableSet records, so that callback must run before pulls for the image to turn about
 * its middle. resetImpl stops the spin and clears the matrix, returning the image to upright.
 */
package com.pulltorefresh.library.widget.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pulltorefresh.library.widget.DrawableIds;
import com.pulltorefresh.library.widget.Mode;
import com.pulltorefresh.library.widget.ScrollDirection;
import com.pulltorefresh.library.widget.StyleableIds;

public class RotateLoadingLayout extends LoadingLayout {

   private final Animation rotateAnimation;
   private final Matrix rotateMatrix;
   private final boolean rotateWhilePulling;
   private float pivotX;
   private float pivotY;

   public RotateLoadingLayout(Context context, Mode mode, ScrollDirection scrollDirection, TypedArray attrs) {
      super(context, mode, scrollDirection, attrs);
      this.rotateWhilePulling = attrs.getBoolean(StyleableIds.PullToRefresh_ptrRotateDrawableWhilePulling, true);
      // The matrix scale type makes the ImageView honour setImageMatrix; with other scale types
      // the rotation matrix would be ignored.
      this.headerImage.setScaleType(ImageView.ScaleType.MATRIX);
      this.rotateMatrix = new Matrix();
      this.headerImage.setImageMatrix(this.rotateMatrix);
      // Two full turns about the view's centre every 1200 ms, repeating until resetImpl clears it.
      this.rotateAnimation = new RotateAnimation(0.0F, 720.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      this.rotateAnimation.setInterpolator(animationInterpolator);
      this.rotateAnimation.setDuration(1200L);
      this.rotateAnimation.setRepeatCount(Animation.INFINITE);
      this.rotateAnimation.setRepeatMode(Animation.RESTART);
   }

   @Override
   public void onLoadingDrawableSet(Drawable imageDrawable) {
      if(null != imageDrawable) {
         // A null drawable leaves the previous pivot, which starts at 0,0.
         this.pivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2.0F);
         this.pivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2.0F);
      }

   }

   @Override
   protected void onPullImpl(float scaleOfLayout) {
      float angle;
      // Example: a fraction of 0.5 gives 45 degrees when rotating while pulling, else 0; 0.75
      // gives 67.5 or 90; 1.0 gives 90 or 180.
      if(this.rotateWhilePulling) {
         angle = 90.0F * scaleOfLayout;
      } else {
         // Only turns during the second half of the pull, up to 180 degrees
         angle = Math.max(0.0F, Math.min(180.0F, scaleOfLayout * 360.0F - 180.0F));
      }

      this.rotateMatrix.setRotate(angle, this.pivotX, this.pivotY);
      this.headerImage.setImageMatrix(this.rotateMatrix);
   }

   @Override
   protected void pullToRefreshImpl() {
   }

   @Override
   protected void refreshingImpl() {
      this.headerImage.startAnimation(this.rotateAnimation);
   }

   @Override
   protected void releaseToRefreshImpl() {
   }

   @Override
   protected void resetImpl() {
      this.headerImage.clearAnimation();
      this.resetMatrix();
   }

   @Override
   protected int getDefaultDrawableResId() {
      return DrawableIds.default_ptr_rotate;
   }

   private void resetMatrix() {
      if(null != this.rotateMatrix) {
         this.rotateMatrix.reset();
         this.headerImage.setImageMatrix(this.rotateMatrix);
      }

   }
}
