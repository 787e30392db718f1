/*
 * Passed by PullToRefreshBase to its loading layout when that is built; vertical is the only axis.
 */
package com.pulltorefresh.library.widget;

/**
 * The axis the refreshable view scrolls along, and so the axis of the pull.
 */
public enum ScrollDirection {
   VERTICAL
}
