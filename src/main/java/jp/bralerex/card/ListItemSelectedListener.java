/*
 * Gives BackgroundListActivity a selection listener whose two callbacks are empty, so selecting or
 * clearing a list item changes no state here.
 */
package jp.bralerex.card;

import android.view.View;
import android.widget.AdapterView;

/**
 * ListItemSelectedListener.java: リストアイテムが選択されたときのリスナ
 */
class ListItemSelectedListener implements AdapterView.OnItemSelectedListener {

  private final BackgroundListActivity owner;

  ListItemSelectedListener(BackgroundListActivity activity) {
    owner = activity;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position,
      long id) {
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
