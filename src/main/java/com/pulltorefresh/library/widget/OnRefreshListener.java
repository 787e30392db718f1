/*
 * Callback the pull view calls once each time it enters a refresh, passing itself; onLoadComplete
 * ends that refresh.
 */
package com.pulltorefresh.library.widget;

import android.view.View;

/**
 * Told when a pull is released far enough to refresh.
 */
public interface OnRefreshListener<T extends View> {
   /**
    * Runs on the UI thread inside the touch release, after the header is already pinned open.
    */
   void onRefresh(PullToRefreshBase<T> refreshView);
}
