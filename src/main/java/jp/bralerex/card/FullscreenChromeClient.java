/*
 * Connects a SingleWebViewActivity's WebView to the activity's screen: page progress and title go
 * to the activity, geolocation requests are answered from a whitelist, and HTML5 video full screen
 * moves the video view into a container on the window's decor view. onShowCustomView and
 * onHideCustomView work as a pair. The static SingleWebViewActivity.customView records whether
 * full screen is active, and the container and the orientation saved on entry are kept until the
 * matching hide.
 */
package jp.bralerex.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import jp.bralerex.dsc.dao.WhiteListManager;
import jp.bralerex.dsc.util.LogUtils;
import jp.bralerex.dsc.view.FullscreenVideoContainer;

class FullscreenChromeClient extends WebChromeClient {
    final SingleWebViewActivity activity;

    /**
     * Inflated on the first request and then reused for every later video.
     */
    private View videoLoadingView;
    private FullscreenVideoContainer fullscreenContainer;
    /**
     * The requested orientation saved on entering full screen and restored on leaving it.
     */
    private int originalOrientation;

    FullscreenChromeClient(SingleWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if(videoLoadingView == null){
            LayoutInflater inflater = LayoutInflater.from(activity.context);
            videoLoadingView = inflater.inflate(R.layout.video_loading_progress, null);
        }
        return videoLoadingView;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
        // Grants only origins the whitelist accepts; passing false for retain means the answer is
        // not remembered, so each request is checked again.
        callback.invoke(origin, WhiteListManager.sharedManager().checkWhiteList(origin), false);
    }

    @Override
    public void onHideCustomView() {
        // The WebView is made visible even when no custom view is recorded, so an unmatched hide
        // call still leaves the page showing.
        activity.webView.setVisibility(View.VISIBLE);
        if (SingleWebViewActivity.customView == null) {
            return;
        } else {
            activity.setFullScreen(false);
            FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
            decor.removeView(fullscreenContainer);
            fullscreenContainer = null;
            SingleWebViewActivity.customView = null;
            // Uses the callback that onShowCustomView stored on the activity; customView has
            // already been cleared, so a later show request is accepted.
            activity.customViewCallback.onCustomViewHidden();
            activity.setRequestedOrientation(originalOrientation);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        LogUtils.d(SingleWebViewActivity.TAG, "newProgress:" + progress);
        activity.progressBar.setProgress(progress);
        // WebView reports 0 to 100, while the window progress feature runs from 0 to 10000, so 45
        // becomes 4500.
        activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress *100);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.setTitle(title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view at a time: a second request is released at once through its own
        // callback.
        if (SingleWebViewActivity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Saved before anything changes so that onHideCustomView can put it back.
        originalOrientation = activity.getRequestedOrientation();
        FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
        fullscreenContainer = new FullscreenVideoContainer(activity.getApplicationContext());
        fullscreenContainer.addView(view, SingleWebViewActivity.fullscreenLayoutParams);
        decor.addView(fullscreenContainer, SingleWebViewActivity.fullscreenLayoutParams);
        SingleWebViewActivity.customView = view;
        activity.setFullScreen(true);
        activity.webView.setVisibility(View.INVISIBLE);
        activity.customViewCallback = callback;
    }
}
