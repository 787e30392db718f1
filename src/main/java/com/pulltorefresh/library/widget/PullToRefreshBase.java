/*
 * Turns a downward pull on scrollable content into a refresh. onInterceptTouchEvent watches a
 * gesture the child is handling and takes it over once checkForDrag sees a steep enough downward
 * move while isReadyForPullStart holds. onTouchEvent then maps each move through pullEvent to a
 * scroll offset and a state, and the release chooses REFRESHING or RESET. setState is the only
 * place the state changes, and each change moves the loading layout and the scroll together. While
 * REFRESHING, both touch methods return false until onLoadComplete resets the view.
 */
package com.pulltorefresh.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.pulltorefresh.library.widget.loading.LoadingLayout;

/**
 * A LinearLayout holding a loading layout and, after it, the refreshable view made by the subclass
 * in createRefreshableView. The loading layout sits just before the refreshable view, hidden by a
 * negative margin of its own size. A pull from the start (downwards) while
 * isReadyForPullStart() scrolls this view back by half the finger's travel, which shows the
 * loading layout; releasing with more than the loading layout's size shown starts a refresh and
 * tells the OnRefreshListener, a shorter release puts everything back. onLoadComplete() ends a
 * refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

   /** The finger travels this many times the distance the view is pulled. */
   private static final float FRICTION = 2.0F;

   /**
    * RESET shows nothing, PULL_TO_REFRESH is shown but short of the threshold, RELEASE_TO_REFRESH
    * is past it, and REFRESHING stays pinned open until onLoadComplete.
    */
   private enum State {
      RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
   }

   /**
    * Second child, made once in init by the subclass and cast to T without a check.
    */
   private T refreshableView;
   /**
    * First child, kept above the top edge by a negative top margin equal to its own measured
    * height.
    */
   private LoadingLayout loadingLayout;
   private OnRefreshListener<T> onRefreshListener;
   /**
    * Changed only through setState, which ignores a request for the state it is already in.
    */
   private State state = State.RESET;
   /**
    * Minimum downward travel in px, scaled to the screen density, before a touch counts as a pull.
    */
   private int touchSlop;
   /**
    * Set once a gesture becomes a pull, and cleared on every down, up and cancel.
    */
   private boolean isBeingDragged;
   // Touch positions: down the pull (initial, last) and across it (initialCross), in px.
   private float initialMotion;
   private float initialCross;
   private float lastMotion;

   /**
    * Every constructor goes through init; only the mode and style differ, and they default to
    * PULL_FROM_START and ROTATE.
    */
   public PullToRefreshBase(Context context) {
      super(context);
      init(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
   }

   public PullToRefreshBase(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
   }

   public PullToRefreshBase(Context context, Mode mode) {
      super(context);
      init(context, null, mode, AnimationStyle.ROTATE);
   }

   public PullToRefreshBase(Context context, Mode mode, AnimationStyle animationStyle) {
      super(context);
      init(context, null, mode, animationStyle);
   }

   public final T getRefreshableView() {
      return this.refreshableView;
   }

   /**
    * A listener is needed to refresh at all: without one, a release never enters REFRESHING and
    * always resets.
    */
   public final void setOnRefreshListener(OnRefreshListener<T> listener) {
      this.onRefreshListener = listener;
   }

   /**
    * Ends a refresh: the loading layout is reset and hidden again. Does nothing when no refresh
    * is running, so a load finishing in the middle of a pull leaves the pull alone.
    */
   public void onLoadComplete() {
      if(this.state == State.REFRESHING) {
         setState(State.RESET);
      }
   }

   /**
    * Makes the view that gets refreshed, which must be a T. Called once, from the constructor.
    */
   protected abstract View createRefreshableView(Context context, AttributeSet attrs);

   /** Whether a pull from the start may begin now, for example the view is scrolled to its top. */
   protected abstract boolean isReadyForPullStart();

   /** Whether the view is scrolled to its end. This view pulls from the start only. */
   protected abstract boolean isReadyForPullEnd();

   /**
    * Read once in init and handed to the loading layout. The touch handling here reads only Y, so
    * it is vertical whatever this returns.
    */
   public abstract ScrollDirection getPullToRefreshScrollDirection();

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      // During a refresh every touch passes straight through to the child.
      if(this.state == State.REFRESHING) {
         return false;
      }

      switch(event.getActionMasked()) {
         // A new gesture clears any earlier drag and records where it began.
         case MotionEvent.ACTION_DOWN:
            this.isBeingDragged = false;
            setInitialMotion(event);
            break;
         case MotionEvent.ACTION_MOVE:
            // This only decides whether to drag; the return value below is what steals the gesture
            // from the child.
            checkForDrag(event);
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            this.isBeingDragged = false;
            break;
      }

      // Once true, the child gets a cancel and the rest of the gesture comes to onTouchEvent.
      return this.isBeingDragged;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Returning false on the down during a refresh means this view receives nothing more of that
      // gesture.
      if(this.state == State.REFRESHING) {
         return false;
      }

      switch(event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            // Only reached when no child took the touch.
            this.isBeingDragged = false;
            setInitialMotion(event);
            // Claiming the down makes the later moves of this gesture come here.
            return true;
         case MotionEvent.ACTION_MOVE:
            checkForDrag(event);
            if(this.isBeingDragged) {
               this.lastMotion = event.getY();
               // Example: initialMotion 100 and the finger at 220 gives 120 px of travel, which
               // pulls the view 60 px.
               pullEvent();
            }
            // Moves are consumed even before a drag starts, because this view already owns the
            // gesture.
            return true;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            if(!this.isBeingDragged) {
               // An up or cancel that ends no pull is not consumed.
               return false;
            }
            this.isBeingDragged = false;
            // A cancelled gesture never refreshes.
            if(event.getActionMasked() == MotionEvent.ACTION_UP && this.state == State.RELEASE_TO_REFRESH
                  && this.onRefreshListener != null) {
               // The listener check above is what lets setState call onRefresh without testing for
               // null.
               setState(State.REFRESHING);
            } else {
               setState(State.RESET);
            }
            return true;
      }
      return false;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Measured with this view's width spec and an unbounded height, so the margin matches the
      // layout's natural height.
      int size = measureLoadingLayout(widthMeasureSpec, heightMeasureSpec);
      ((LayoutParams)this.loadingLayout.getLayoutParams()).topMargin = -size;
      // The margin is set before super measures, so LinearLayout places the loading layout above
      // the top edge and the refreshable view at the top.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @SuppressWarnings("unchecked")
   private void init(Context context, AttributeSet attrs, Mode mode, AnimationStyle animationStyle) {
      // Abstract methods called from the constructor run before the subclass's field initialisers,
      // so overrides here and in createRefreshableView must not rely on subclass fields.
      ScrollDirection scrollDirection = getPullToRefreshScrollDirection();
      setOrientation(VERTICAL);
      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

      // attrs is null for views built in code; the array then holds only theme and default values.
      TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.PullToRefresh);
      this.loadingLayout = animationStyle.createLoadingLayout(context, mode, scrollDirection, a);
      // Recycled as soon as the loading layout is built, so the layout may read it only in its
      // constructor.
      a.recycle();
      // Stays hidden until setState enters one of the pull states.
      this.loadingLayout.setVisibility(INVISIBLE);
      this.refreshableView = (T)createRefreshableView(context, attrs);

      // Added first, so in the vertical layout it sits directly above the refreshable view; its
      // height is wrap-content and onMeasure offsets it.
      addView(this.loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      addView(this.refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
   }

   private void setInitialMotion(MotionEvent event) {
      // lastMotion is reset too, so a new pull starts from zero distance.
      this.initialMotion = this.lastMotion = event.getY();
      this.initialCross = event.getX();
   }

   private void checkForDrag(MotionEvent event) {
      if(this.isBeingDragged) {
         return;
      }
      if(!isReadyForPullStart()) {
         // The pull counts from where the view reached its start, not from where the touch began.
         setInitialMotion(event);
         return;
      }
      // Example with a touch slop of 16 and a start at y=100: a move to 110 is no drag, while a
      // move to 130 with 5 px of sideways drift is a drag.
      float diff = event.getY() - this.initialMotion;
      // The move must be downward and steeper than it is sideways, so upward and horizontal
      // scrolling stay with the child.
      if(diff > this.touchSlop && diff > Math.abs(event.getX() - this.initialCross)) {
         this.isBeingDragged = true;
      }
   }

   private void pullEvent() {
      // Upward travel clamps to 0. Example: 150 px of travel pulls 75 px; with a 60 px layout,
      // onPull gets 1.25 and the state becomes RELEASE_TO_REFRESH.
      int pulled = Math.round(Math.max(this.lastMotion - this.initialMotion, 0.0F) / FRICTION);
      int size = getLoadingLayoutSize();
      scrollToPull(pulled);
      // Skips the scale while the layout has no height, avoiding a division by zero.
      if(size > 0) {
         this.loadingLayout.onPull((float)pulled / (float)size);
      }
      // A pull equal to the size is still PULL_TO_REFRESH; only a strictly longer one arms a
      // refresh.
      setState(pulled > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
   }

   private void setState(State newState) {
      // Repeated moves within the same band call no loading-layout hook a second time.
      if(this.state == newState) {
         return;
      }
      this.state = newState;
      switch(newState) {
         case PULL_TO_REFRESH:
            this.loadingLayout.setVisibility(VISIBLE);
            this.loadingLayout.pullToRefresh();
            break;
         case RELEASE_TO_REFRESH:
            this.loadingLayout.setVisibility(VISIBLE);
            this.loadingLayout.releaseToRefresh();
            break;
         case REFRESHING:
            // The loading layout stays fully shown until onLoadComplete.
            scrollToPull(getLoadingLayoutSize());
            this.loadingLayout.refreshing();
            // Called synchronously after the scroll is pinned; if the listener calls
            // onLoadComplete straight away, the view resets at once.
            this.onRefreshListener.onRefresh(this);
            break;
         case RESET:
            this.loadingLayout.reset();
            this.loadingLayout.setVisibility(INVISIBLE);
            // Scrolling back to 0 hides the loading layout behind its negative margin again.
            scrollToPull(0);
            break;
      }
   }

   private void scrollToPull(int pulled) {
      // A negative y scrolls the content down, exposing the area above the top edge where the
      // loading layout sits.
      scrollTo(0, -pulled);
   }

   /** The loading layout's size along the pull, measured on the spot if no layout has run yet. */
   private int getLoadingLayoutSize() {
      int size = this.loadingLayout.getMeasuredHeight();
      // Before the first layout pass the measured height is 0, so the layout is measured on the
      // spot with both specs unbounded.
      if(size == 0) {
         int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
         size = measureLoadingLayout(unspecified, unspecified);
      }
      return size;
   }

   private int measureLoadingLayout(int widthMeasureSpec, int heightMeasureSpec) {
      // The height spec passed in is ignored; height is always unbounded, so the layout takes its
      // natural height.
      int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
      // Width follows the parent's spec minus horizontal padding, as for a MATCH_PARENT child.
      this.loadingLayout.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
            LayoutParams.MATCH_PARENT), unspecified);
      return this.loadingLayout.getMeasuredHeight();
   }
}
