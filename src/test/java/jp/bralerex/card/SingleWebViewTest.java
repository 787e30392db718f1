/*
 * Drives SingleWebViewActivity under Robolectric. Each test first makes a tab page on the main
 * screen ask for a detail page, then starts the screen from the intent the main activity fired.
 * After that it calls the page's WebViewClient and WebChromeClient callbacks directly rather than
 * loading anything. The shared fields keep the main activity, the opening intent and the page's
 * WebView, so later steps can check results or feed a result back to the main screen. The
 * assertions cover the title and progress bar, the footer buttons, footer and banner hiding on
 * scroll, fullscreen video, location prompts and tab links that return to the main screen.
 */
package jp.bralerex.card;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import jp.bralerex.dsc.view.FullscreenVideoContainer;
import jp.bralerex.dsc.view.PullToRefreshCustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleWebViewTest {

	/**
	 * Address the page should show after the tab asks for detail 25; it is the expected URL and
	 * the argument passed to the page callbacks.
	 */
	private static final String DETAIL = "http://localhost/zukan/detail/25";

	/**
	 * Set by openFromTab; the tab-link test sends the screen's result back to it.
	 */
	private MainActivity main;
	/**
	 * Intent the main activity started, kept so receiveResult can name the request it answers.
	 */
	private Intent opening;
	private WebView page;

	/** From the main screen, a zukan tab page asks for its detail page, which the screen opens. */
	private SingleWebViewActivity openFromTab() throws Exception {
		main = (MainActivity) AppHost.launch(AppHost.launcherIntent());
		WebView zukan = ((PullToRefreshCustomWebView) main.findViewById(R.id.webView4)).getRefreshableView();
		// Gives the tab a current history entry before its client handles the link in the app's
		// own scheme, which starts the detail screen instead of loading.
		shadowOf(zukan).pushEntryToHistory("http://localhost:18080/zukan/");
		shadowOf(zukan).getWebViewClient().shouldOverrideUrlLoading(zukan, "bralerexcard://blank/zukan/detail/25");
		// getNextStartedActivity consumes the recorded intent, so later calls in a test only see
		// activities started after this one.
		opening = shadowOf(main).getNextStartedActivity();
		SingleWebViewActivity screen = (SingleWebViewActivity) AppHost.start(opening);
		page = (WebView) screen.findViewById(R.id.cwv);
		return screen;
	}

	private WebViewClient client() {
		return shadowOf(page).getWebViewClient();
	}

	private WebChromeClient chrome() {
		return shadowOf(page).getWebChromeClient();
	}

	/**
	 * Assumes the view's layout params are MarginLayoutParams; any other type fails the cast.
	 */
	private static int rightMargin(View view) {
		return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin;
	}

	@Test
	public void aPageOpenedFromATabShowsItsTitleProgressAndSearchButton() throws Exception {
		SingleWebViewActivity screen = openFromTab();
		TextView title = (TextView) screen.findViewById(R.id.tv_html_title);
		ProgressBar progress = (ProgressBar) screen.findViewById(R.id.pb_singlewv);
		View search = screen.findViewById(R.id.imageView6);
		// Margin before any page has finished, kept to check that the search button's width is
		// added to it only on detail pages.
		int baseMargin = rightMargin(title);
		assertEquals(DETAIL, page.getUrl());

		// Between onPageStarted and onPageFinished the title reads the loading string and the bar
		// shows the reported progress, 60 here.
		client().onPageStarted(page, DETAIL, null);
		chrome().onProgressChanged(page, 60);
		assertEquals(screen.getString(R.string.now_loading), title.getText().toString());
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(60, progress.getProgress());

		client().onPageFinished(page, DETAIL);
		assertEquals(page.getTitle(), title.getText().toString());
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals(View.VISIBLE, search.getVisibility());
		// With the search button shown, the title's right margin grows by the button's width: a
		// base of 10 and a button 48 wide give 58.
		assertEquals(baseMargin + search.getLayoutParams().width, rightMargin(title));
	}

	@Test
	public void otherPagesHideTheSearchButtonAndFailuresShowTheErrorPage() throws Exception {
		SingleWebViewActivity screen = openFromTab();
		TextView title = (TextView) screen.findViewById(R.id.tv_html_title);
		int baseMargin = rightMargin(title);

		// A page outside the detail path hides the search button, restores the base margin and
		// switches the WebView to a software layer.
		client().onPageFinished(page, "http://localhost/special/paint/index.html");
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageView6).getVisibility());
		assertEquals(baseMargin, rightMargin(title));
		assertEquals(View.LAYER_TYPE_SOFTWARE, page.getLayerType());

		// A load error replaces the page with HTML, given to loadDataWithBaseURL, that links back
		// to the failed address with its query string kept.
		client().onReceivedError(page, WebViewClient.ERROR_CONNECT, "failed", "http://localhost/info/a?b=1");
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<a href='http://localhost/info/a?b=1'>"));
	}

	@Test
	public void footerButtonsActOnTheShownPage() throws Exception {
		SingleWebViewActivity screen = openFromTab();
		// Two history entries let back and forward move between detail 25 and detail 26 in the
		// shadow WebView.
		shadowOf(page).pushEntryToHistory(DETAIL);
		shadowOf(page).pushEntryToHistory("http://localhost/zukan/detail/26");

		screen.findViewById(R.id.iv_back).performClick();
		assertEquals(DETAIL, page.getUrl());
		screen.findViewById(R.id.iv_forward).performClick();
		assertEquals("http://localhost/zukan/detail/26", page.getUrl());
		screen.findViewById(R.id.iv_reload).performClick();
		// The shadow counts reloads; a reload does not change the URL.
		assertEquals(1, shadowOf(page).getReloadInvocations());

		// Browser and share act on the URL shown after forward, detail 26; the share text is the
		// page title, a newline, then that URL.
		screen.findViewById(R.id.iv_browser).performClick();
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://localhost/zukan/detail/26"), browser.getData());
		screen.findViewById(R.id.iv_share).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(page.getTitle() + "\nhttp://localhost/zukan/detail/26", share.getStringExtra(Intent.EXTRA_TEXT));

		screen.findViewById(R.id.header_popup).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void scrollingDownHidesTheFooterAndBannerAndScrollingUpShowsThem() throws Exception {
		SingleWebViewActivity screen = openFromTab();
		View footer = screen.findViewById(R.id.footerlayout2);
		View banner = screen.findViewById(R.id.layout_ad);
		float footerShown = footer.getY();
		float bannerShown = banner.getY();

		// Scrolling to y 20 and then moving a finger slides the footer and banner down; scrolling
		// back to 0 returns them to their exact starting positions.
		page.scrollTo(0, 20);
		touch(page);
		assertTrue(footer.getY() > footerShown);
		assertTrue(banner.getY() > bannerShown);

		page.scrollTo(0, 0);
		touch(page);
		assertEquals(footerShown, footer.getY(), 0f);
		assertEquals(bannerShown, banner.getY(), 0f);
	}

	/**
	 * Sends one ACTION_MOVE at (100, 100), then runs the main looper 400 ms ahead so work queued
	 * there has run before positions are read.
	 */
	private static void touch(View view) {
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 0);
		view.dispatchTouchEvent(move);
		move.recycle();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void aFullscreenVideoCoversThePageAndBackClosesItFirst() throws Exception {
		SingleWebViewActivity screen = openFromTab();
		View video = new View(screen);
		// One-element array, so the anonymous callback can record that it was called.
		final boolean[] hidden = { false };

		// onShowCustomView wraps the video view in a FullscreenVideoContainer on the window's
		// decor view, hides the page and sets the fullscreen window flag.
		chrome().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		FullscreenVideoContainer container = (FullscreenVideoContainer) video.getParent();
		assertSame(screen.getWindow().getDecorView(), container.getParent());
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// Back closes the video before anything else: the callback fires, the container is
		// detached and the page is shown again, while the activity keeps running.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hidden[0]);
		assertNull(container.getParent());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void locationIsGrantedToTheSitesOwnOriginsOnly() throws Exception {
		openFromTab();
		// Boxed, so if the callback is never called the null fails the assertTrue below with an
		// exception instead of reading as false.
		final Boolean[] allowed = new Boolean[1];
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				allowed[0] = allow;
			}
		};
		// The site's own origin gets permission; any other origin is refused through the same
		// callback.
		chrome().onGeolocationPermissionsShowPrompt("http://localhost:18080/", callback);
		assertTrue(allowed[0]);
		chrome().onGeolocationPermissionsShowPrompt("http://elsewhere.example/", callback);
		assertFalse(allowed[0]);
	}

	@Test
	public void aTabLinkReturnsToTheMainScreenWhichOpensThatTab() throws Exception {
		SingleWebViewActivity screen = openFromTab();

		// A tab link in the app's scheme finishes the screen with result code 250;
		// "tab/info/news/" gives the tab name "info" and the path "/info/news/" on the site's
		// host.
		client().shouldOverrideUrlLoading(page, "bralerexcard://tab/info/news/");

		assertTrue(screen.isFinishing());
		assertEquals(250, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("info", result.getStringExtra("tab_name"));
		assertEquals("http://localhost/info/news/", result.getStringExtra("url_string"));
		// Delivering that result to the main activity makes it load the URL into the info tab's
		// WebView, webView1.
		shadowOf(main).receiveResult(opening, 250, result);
		WebView info = ((PullToRefreshCustomWebView) main.findViewById(R.id.webView1)).getRefreshableView();
		assertEquals("http://localhost/info/news/", info.getUrl());
	}
}
