/*
 * Consumes every touch on the view with id welcome by returning true, so that event is handled
 * here; touches on other views return false and pass on.
 */
package jp.bralerex.card;

import android.view.MotionEvent;
import android.view.View;

/**
 * WelcomeTouchListener.java: Welcome画面のタッチリスナ
 */
class WelcomeTouchListener implements View.OnTouchListener {
  private final MainActivity owner;

  WelcomeTouchListener(MainActivity activity) {
    owner = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    boolean isBreak = false;
    switch (view.getId()) {
    case R.id.welcome:
      isBreak = true;
      break;
    default:
      break;
    }
    return isBreak;
  }
}
