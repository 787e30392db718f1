package com.pulltorefresh.library.widget;

/**
 * Which pulls a PullToRefreshBase answers.
 */
public enum Mode {
   /** No pull shows the loading layout. */
   DISABLED,
   /** A pull from the start (the top of a vertical view) refreshes. */
   PULL_FROM_START
}
