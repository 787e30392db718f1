/*
 * One click handler for MainActivity's tab bar and header controls. It first checks connectivity
 * and clears every tab popup's animation. For a tab button it plays the click sound when the
 * sound_effect flag is on, then shows that tab, passing whether the network is up. A second switch
 * runs only when connected: reload controls clear the cache and refresh the visible tab, one image
 * runs openOther() in it, and the header popup opens SingleWebViewActivity.
 */
package jp.bralerex.card;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import jp.bralerex.dsc.util.NetworkUtils;
import jp.bralerex.dsc.view.CustomWebView;
import jp.bralerex.dsc.view.PullToRefreshCustomWebView;

/**
 * TabClickListener.java: タブのクリックリスナ
 */
class TabClickListener implements
    android.view.View.OnClickListener {
  private final MainActivity owner;

  TabClickListener(MainActivity activity) {
    owner = activity;
  }

  @Override
  public void onClick(View view) {
    // Connectivity is sampled once per click and reused by both switches, so a tab shown while
    // offline learns this through showTab's second argument.
    boolean isNetworking = false;

    NetworkUtils network = new NetworkUtils(view.getContext());

    // ネットワークが繋がってるかどうかを最初の段階でチェック
    if (network.isConnected()) {
      isNetworking = true;
    } else {
      // 繋がっていない
      // デバッグ時はトーストが出力される
      if (App.debuggable) {
        Toast.makeText(view.getContext(), "No Network Connection!",
            Toast.LENGTH_SHORT).show();
      }
    }

    // タブの吹き出しアニメーションを一旦削除
    for (int i = 0; i < owner.tabPopups.length; i++) {
      owner.tabPopups[i].setAnimation(null);
    }

    // クリックされたタブのIDによって処理が分岐
    switch (view.getId()) {

    // Tab buttons 1 to 5 map to indices 0 to 4; each plays owner.soundId at full volume on both
    // channels, priority 0, no loop, normal rate.
    case R.id.radio_tab1:
      // 効果音が鳴るようにするか
      if (owner.getResources().getBoolean(R.bool.sound_effect)) {
        // 再生
        owner.soundPool.play(owner.soundId, 1.0f, 1.0f, 0, 0,
            1.0f);
      }
      owner.showTab(0, isNetworking);
      break;

    case R.id.radio_tab2:
      // 効果音が鳴るようにするか
      if (owner.getResources().getBoolean(R.bool.sound_effect)) {
        // 再生
        owner.soundPool.play(owner.soundId, 1.0f, 1.0f, 0, 0,
            1.0f);
      }
      owner.showTab(1, isNetworking);
      break;

    case R.id.radio_tab3:
      // 効果音が鳴るようにするか
      if (owner.getResources().getBoolean(R.bool.sound_effect)) {
        // 再生
        owner.soundPool.play(owner.soundId, 1.0f, 1.0f, 0, 0,
            1.0f);
      }
      owner.showTab(2, isNetworking);
      break;

    case R.id.radio_tab4:
      // 効果音が鳴るようにするか
      if (owner.getResources().getBoolean(R.bool.sound_effect)) {
        // 再生
        owner.soundPool.play(owner.soundId, 1.0f, 1.0f, 0, 0,
            1.0f);
      }
      owner.showTab(3, isNetworking);
      break;

    case R.id.radio_tab5:
      // 効果音が鳴るようにするか
      if (owner.getResources().getBoolean(R.bool.sound_effect)) {
        // 再生
        owner.soundPool.play(owner.soundId, 1.0f, 1.0f, 0, 0,
            1.0f);
      }
      owner.showTab(4, isNetworking);
      break;

    default:
      break;
    }

    // ネットワークが接続しているときだけ処理
    if (isNetworking) {
      switch (view.getId()) {
      // 再読込ボタンが押されたときの処理
      case R.id.iv_reload:
      case R.id.iv_header_title:
      case R.id.tv_header_title:

        // Only the first visible tab's WebView is acted on; clearCache(true) also removes disk
        // files before refreshTab reloads it.
        for (int i = 0; i < owner.tabWebViews.length; i++) {
          PullToRefreshCustomWebView refreshView = owner.tabWebViews[i];
          CustomWebView webView = refreshView.getRefreshableView();
          if (refreshView.getVisibility() == View.VISIBLE) {
            webView.clearCache(true);
            owner.refreshTab(webView);
            break;
          }
        }
        break;

      // 表示中のページでopenOther()を実行
      case R.id.imageView6:

        for (int i = 0; i < owner.tabWebViews.length; i++) {
          PullToRefreshCustomWebView refreshView = owner.tabWebViews[i];
          CustomWebView webView = refreshView.getRefreshableView();
          if (refreshView.getVisibility() == View.VISIBLE) {
            owner.loadUrlInView(webView,
                "javascript:openOther();");
            break;
          }
        }
        break;

      // ヘッダの吹き出しをクリックしたら
      case R.id.header_popup:
        // The URL joins baseUrl and the welcome entry's relative path with a slash; request code
        // 150 identifies this launch when its result returns.
        Intent intent = new Intent(
            owner.getApplicationContext(),
            SingleWebViewActivity.class);
        intent.putExtra(
            "url",
            owner.baseUrl + "/"
                + owner.welcomePokemon.getUrl());
        owner.startActivityForResult(intent, 150);
        break;

      default:
        break;
      }
    }
  }

}
