/*
 * Writes an Android warning log, tagged PullToRefresh, naming a deprecated attribute and its
 * replacement.
 */
package com.pulltorefresh.library.widget.loading;

import android.util.Log;

public class DeprecatedAttrLogger {
   public static void warnDeprecatedAttr(String deprecatedAttr, String newAttr) {
      Log.w("PullToRefresh", "You\'re using the deprecated " + deprecatedAttr + " attr, please switch over to " + newAttr);
   }
}
