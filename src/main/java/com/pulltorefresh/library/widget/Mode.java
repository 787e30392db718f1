package com.pulltorefresh.library.widget;

/**
 * Which pulls a PullToRefreshBase answers.
 */
public enum Mode {
   /** A pull from the start (the top of the view) refreshes. */
   PULL_FROM_START
}
