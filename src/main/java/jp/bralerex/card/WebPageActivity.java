/*
 * Activity whose lifecycle callbacks each log their name, with shared helpers for WebView screens.
 * onPause also stores the last execution timestamp. onResume checks for an app update when online
 * and returns to SplashActivity when the day has changed. cleanupView walks a view tree, detaching
 * listeners, drawables, animations and adapters. showCustomErrorPage replaces a WebView's content
 * with an offline error page whose reload link points at a given URL.
 */
package jp.bralerex.card;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.util.LogUtils;
import jp.bralerex.dsc.util.NetworkUtils;

/**
 * WebPageActivity.java: WebViewページのアクティビティ
 */
public class WebPageActivity extends Activity {

  private static final String TAG = WebPageActivity.class.getSimpleName();
  
  /**
   * Viewを再帰的に解放.
   * 
   * @param viewObj
   *          View
   */
  @TargetApi(16)
  public final void cleanupView(final View viewObj) {
    // Only the first matching instanceof branch runs, so order matters: ImageButton is tested
    // before ImageView because it is a subclass, and a ViewPager or ListView still reaches the
    // child loop below because both are ViewGroups.
    try {
      // Buttonだったら以下の処理.
      if (viewObj instanceof Button) {
        ((Button) viewObj).setOnClickListener(null);

        // RelativeLayoutだったら以下の処理.
      } else if (viewObj instanceof RelativeLayout) {
        RelativeLayout relative = (RelativeLayout) viewObj;
        // Both setBackgroundDrawable and setBackground are called; setBackground needs API 16, and
        // on older platforms its NoSuchMethodError is caught below.
        relative.setBackgroundDrawable(null);
        relative.setBackground(null);
        relative.setAnimation(null);

        // LinearLayoutだったら以下の処理.
      } else if (viewObj instanceof LinearLayout) {
        LinearLayout linear = (LinearLayout) viewObj;
        linear.setBackgroundDrawable(null);
        linear.setBackground(null);
        linear.setAnimation(null);

        // FrameLayoutだったら以下の処理.
      } else if (viewObj instanceof FrameLayout) {
        FrameLayout frame = (FrameLayout) viewObj;
        frame.setBackgroundDrawable(null);
        frame.setBackground(null);
        frame.setAnimation(null);

        // ImageButtonだったら以下の処理.
      } else if (viewObj instanceof ImageButton) {
        ImageButton imageBtn = (ImageButton) viewObj;
        imageBtn.setImageDrawable(null);

        // ImageViewだったら以下の処理.
      } else if (viewObj instanceof ImageView) {
        ImageView imageView = (ImageView) viewObj;
        imageView.setImageDrawable(null);
        imageView.setImageBitmap(null);
        imageView.setBackground(null);
        imageView.setBackgroundDrawable(null);
        imageView.setOnClickListener(null);
        imageView.setOnTouchListener(null);
        imageView.setAnimation(null);

        // ViewPagerだったら以下の処理.
      } else if (viewObj instanceof ViewPager) {
        ViewPager viewPager = (ViewPager) viewObj;
        viewPager.setAdapter(null);

        // ListViewだったら以下の処理.
      } else if (viewObj instanceof ListView) {
        ListView listView = (ListView) viewObj;
        listView.setAdapter(null);
      }
      // Children are cleaned recursively after the view itself, depth first; count is read once,
      // so the tree must not change during the walk.
      if (viewObj instanceof ViewGroup) {
        ViewGroup vGroup = (ViewGroup) viewObj;
        int count = vGroup.getChildCount();
        for (int index = 0; index < count; index++) {
          cleanupView(vGroup.getChildAt(index));
        }
      }

      // エラーが起きたら以下の処理.
    } catch (NoSuchMethodError e) {
      // A missing API method is logged at debug level and any other exception at error level;
      // neither is rethrown. A failing view skips its own children, but its siblings continue
      // because each recursive call has its own try.
      LogUtils.d(TAG, Log.getStackTraceString(e));
    } catch (Exception e) {
      LogUtils.e(TAG, Log.getStackTraceString(e));
    }
  }
  

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtils.d(TAG, "onCreate()");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LogUtils.d(TAG, "onDestroy()");
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Every pause records the last execution timestamp through PrefsHelper, after the superclass
    // call.
    PrefsHelper.getInstance(this).setLastexecuteTimestamp();

    LogUtils.d(TAG, "onPause()");
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    LogUtils.d(TAG, "onRestart()");
  }

  @Override
  protected void onResume() {
    super.onResume();
    
    LogUtils.d(TAG, "onResume()");

    // The update check runs on every resume, but only when NetworkUtils reports a connection.
    NetworkUtils network = new NetworkUtils(this);
    if (network.isConnected()) {
      // アップデートのチェック
      network.checkAppUpdate();
    }


    // When the day has changed, the stored welcome image is cleared and SplashActivity is
    // started. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing SplashActivity in
    // the task.
    if (!App.isSameDay(this)) {
      // 同日でない場合はスプラッシュに戻る
      PrefsHelper pHelper = PrefsHelper.getInstance(this);
      pHelper.setWelcomePokemonB64(null);

      Intent intent = new Intent(getApplication(), SplashActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }

  }

  @Override
  protected void onStart() {
    super.onStart();
    LogUtils.d(TAG, "onStart()");
  }

  @Override
  protected void onStop() {
    super.onStop();
    LogUtils.d(TAG, "onStop()");
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    LogUtils.d(TAG, "onWindowFocusChanged()");
  }
  
  /**
   * エラーページ用のHTMLを表示します.
   * 
   * @param view
   *          表示先のWebView
   * @param url
   *          再読込ボタンのURL.
   */
  public void showCustomErrorPage(final WebView view, final String url) {
    // The page is one HTML string: a vertically centered column of three asset images, the last
    // wrapped in a link to the escaped URL so that tapping it loads that address.
    StringBuilder html = new StringBuilder("");

    // The escaping below replaces & first, so the entities added by the later replacements are not
    // escaped again. Example: a&b<c becomes a&amp;b&lt;c.
    LogUtils.d(TAG, "setURL:" + url);
    // href属性に埋め込むためにエスケープする
    String safeUrl = url == null ? null : url.replace("&", "&amp;")
        .replace("'", "&#39;").replace("\"", "&quot;")
        .replace("<", "&lt;").replace(">", "&gt;");
    html.append("<!DOCTYPE html>");
    html.append("<html lang='ja'>");
    html.append("<head>");
    html.append("<meta charset='utf-8'>");
    html.append("<title>ポケモンだいすきクラブ</title>");
    // The viewport tag fixes the scale at 1 and turns off user zoom.
    html.append("<meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no'>");
    html.append("<style type='text/css'>");
    html.append("html,body{height: 100%;}");
    // The .v_center rule centers the inner div vertically: html and body fill the viewport, and
    // the div moves down half the body height, then back up half its own height, with prefixed
    // transform copies for older engines.
    html.append(".v_center div {"
        + "position: relative; " + "top: 50%; "
        + "transform: translateY(-50%); "
        + "-webkit-transform: translateY(-50%); "
        + "-ms-transform: translateY(-50%);" + "}");
    html.append("</style>");
    html.append("</head>");
    html.append("<body class='v_center'>");
    html.append(" <div>");
    html.append("  <p style='text-align:center;'>");
    html.append("   <img src='file:///android_asset/images/error_text.png' width='235px' height='61px' style='margin: 0 auto;'>");
    html.append("  </p>");
    html.append("  <p style='text-align:center;'>");
    html.append("   <img src='file:///android_asset/images/error_pikachu.png' width='125px' height='125px' style='margin: 0 auto;'>");
    html.append("  </p>");
    html.append("  <p style='text-align:center;'>");
    // Attribute values use single quotes, which is why the escaping also turns ' into &#39;.
    html.append("   <a href='" + safeUrl + "'>");
    html.append("    <img src='file:///android_asset/images/error_reload.png' width='281px' height='51px' style='margin: 0 auto;'>");
    html.append("   </a>");
    html.append("  </p>");
    html.append(" </div>");
    html.append("</body>");
    html.append("</html>");

    // With a null base URL the data loads as about:blank, and the null history URL also records
    // the entry as about:blank; the content is given as UTF-8 HTML.
    view.loadDataWithBaseURL(null, html.toString(), "text/html",
        "utf-8", null);
  }

}
