package jp.bralerex.card;

import android.content.Intent;
import android.view.View;

/**
 * ActionClickListener.java: クリックアクションリスナ
 */
class ActionClickListener implements View.OnClickListener {

  private final TrainerCardEditActivity owner;

  ActionClickListener(TrainerCardEditActivity activity) {
    owner = activity;
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()) {
    case R.id.iv_btn_headerleft:
      owner.finish();
      break;
    // 写真
    case R.id.l_image_photo:

      // アルバム画像選択インテントを生成
      Intent intent = new Intent();
      // Accepts any image MIME type. The chosen content returns to onActivityResult with request
      // code REQUEST_GALLERY.
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);

      // アルバム画像選択
      owner.startActivityForResult(intent, TrainerCardEditActivity.REQUEST_GALLERY);
      break;

    // 背景
    case R.id.l_image_bg:
      // Started with startActivity, so no result comes back to this screen.
      Intent itemIntent = new Intent(
          owner.getApplicationContext(),
          BackgroundListActivity.class);
      // 背景選択
      owner.startActivity(itemIntent);
      break;

    // 名前
    case R.id.l_name:
    case R.id.ed_name:
      Intent nameIntent = new Intent(
          owner.getApplicationContext(), InputActivity.class);
      // Name and message both open InputActivity. They differ only in the "type" extra: "name" here,
      // "message" below.
      nameIntent.putExtra("type", "name");
      owner.startActivity(nameIntent);
      break;

    // 一言
    case R.id.l_message:
    case R.id.ed_message:
      Intent msgIntent = new Intent(owner.getApplicationContext(),
          InputActivity.class);
      msgIntent.putExtra("type", "message");
      owner.startActivity(msgIntent);
      break;
    default:
      break;
    }
  }
}
