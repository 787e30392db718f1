/*
 * Handles taps in BackgroundListActivity's list: each tap copies the tapped background's index,
 * name and image into the activity, and a repeat tap on the pending row closes the activity.
 */
package jp.bralerex.card;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import jp.bralerex.dsc.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListItemClickListener.java: リストがクリックされたときのリスナ
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {

  private final BackgroundListActivity owner;

  ListItemClickListener(BackgroundListActivity activity) {
    owner = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    try {
      // If the entry is not an object or lacks "name" or "backgroundImage", the exception is
      // logged, fields set before the failure keep their new values, and the tap logic below still
      // runs.
      JSONObject bg = owner.backgrounds.getJSONObject(position);
      owner.backgroundId = position;
      owner.backgroundTitle = bg.getString("name");
      owner.backgroundImage = bg.getString("backgroundImage");
    } catch (JSONException e) {
      LogUtils.d(BackgroundListActivity.logTag,
          Log.getStackTraceString(e));
    }

    // 同じ項目が2回クリックされたら終了
    if (owner.pendingPosition == position) {
      // A second tap on the same row closes the list. The first tap checks the row and records it.
      owner.finish();
    } else {
      owner.listView.setItemChecked(position, true);
      owner.pendingPosition = position;
    }
  }
}
