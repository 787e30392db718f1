/*
 * Robolectric tests for the main screen's five web tabs, its welcome overlay and its header
 * actions. startMain runs the launcher and splash, optionally drops the network, and builds
 * MainActivity without making it visible. The tests then drive the screen by clicking views,
 * advancing the main looper by the app's timing resources, and calling the page client with
 * app-scheme commands as a loaded page would. Tab loading works as a queue: a tab's page is
 * requested only once the previous tab reports event/complete. Tabs still incomplete are reloaded
 * on a timer while the activity is resumed.
 */
package jp.bralerex.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import jp.bralerex.dsc.dao.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void forgetTheLastTestsPreferences() {
		// Clears the static instance, so each test builds PrefsHelper anew instead of seeing the
		// last test's values.
		ReflectionHelpers.setStaticField(PrefsHelper.class, "thiz", null);
	}

	private static final String BASE = "http://localhost:18080";
	/**
	 * Indexed by tab: tab i loads BASE + PATHS[i].
	 */
	private static final String[] PATHS = { "/", "/info/", "/play/", "/look/", "/zukan/" };

	/** The launcher, splash_wait, then the screen the splash opens, resumed but not yet drawn. */
	private static ActivityController<MainActivity> startMain(boolean online) throws Exception {
		AppHost.useWifi();
		Activity splash = AppHost.start(AppHost.launcherIntent());
		idleFor(R.integer.splash_wait);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Going offline after the splash keeps the splash on Wi-Fi, while MainActivity starts
		// without a network.
		if (!online) {
			setOffline();
		}
		// visible() is left out, so a test calls it itself when drawing matters.
		return Robolectric.buildActivity(MainActivity.class, next).create().start().postCreate(null)
				.resume();
	}

	private static void setOffline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	private static void idleFor(int integerId) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				RuntimeEnvironment.getApplication().getResources().getInteger(integerId)));
	}

	private static WebView page(MainActivity main, int tab) {
		return (WebView) main.tabWebViews[tab].getRefreshableView();
	}

	private static String lastUrl(MainActivity main, int tab) {
		return shadowOf(page(main, tab)).getLastLoadedUrl();
	}

	/** The page's part: the app-scheme command a loaded page sends. */
	private static boolean pageSays(MainActivity main, int tab, String command) {
		WebView view = page(main, tab);
		// Returns whether the client handled the command.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"bralerexcard://" + command);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static boolean touch(View view) {
		long now = SystemClock.uptimeMillis();
		// Returns whether the view consumed the touch; the overlay consumes touches until it has
		// faded.
		return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static Bitmap bitmapOf(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	@Test
	public void mainScreenShowsTheCharacterAndLoadsTabsInTurn() throws Exception {
		ActivityController<MainActivity> controller = startMain(true);
		MainActivity main = controller.get();

		assertEquals(View.VISIBLE, main.welcomeView.getVisibility());
		InputStream in = main.getAssets().open(
				"pokemon/" + PrefsHelper.getInstance(main).getWelcomePokemonB64().getSmallImage());
		Bitmap asset = BitmapFactory.decodeStream(in);
		in.close();
		Bitmap small = bitmapOf(main.findViewById(R.id.header_popup));
		// The header image is the character's small asset scaled to the header view's size.
		assertTrue(Bitmap.createScaledBitmap(asset, small.getWidth(), small.getHeight(), true).sameAs(small));
		for (int i = 0; i < 5; i++) {
			// Every tab popup shares the header's very bitmap object.
			assertSame(small, bitmapOf(main.tabPopups[i]));
		}
		ViewGroup ad = (ViewGroup) main.findViewById(R.id.layout_ad);
		assertTrue(ad.getChildAt(0) instanceof AdView);

		// The shown tab first; each other tab once a page reports event/complete.
		assertEquals(BASE + PATHS[0], lastUrl(main, 0));
		for (int tab = 1; tab < 5; tab++) {
			assertNull(lastUrl(main, tab));
			// Each tab's completion starts the next tab's load; for example, tab 0 completing
			// loads PATHS[1] into tab 1.
			assertTrue(pageSays(main, tab - 1, "event/complete"));
			assertEquals(BASE + PATHS[tab], lastUrl(main, tab));
		}
		assertTrue(pageSays(main, 4, "event/complete"));

		// The last used tab has loaded: the overlay fades at the network check, then lets touches
		// through.
		assertTrue(touch(main.welcomeView));
		idleFor(R.integer.loading_wait);
		// Because every tab reported complete, the fade starts after loading_wait alone, without
		// loading_wait_extra.
		assertTrue(main.fadeOutAnimation.hasStarted());
		assertEquals(View.INVISIBLE, main.progressBar.getVisibility());
		// Making the activity visible lets the fade-out run to its end.
		controller.visible();
		idleFor(R.integer.loading_fadeout);
		assertTrue(main.fadeOutAnimation.hasEnded());
		// Once faded, the overlay is emptied and no longer takes touches.
		assertEquals(0, main.welcomeView.getChildCount());
		assertFalse(touch(main.welcomeView));
	}

	@Test
	public void overlayFadesAtOnceOfflineAndAfterTheExtraWaitOnline() throws Exception {
		MainActivity offline = startMain(false).get();
		idleFor(R.integer.loading_wait);
		// Offline, the fade starts at loading_wait; online, with tabs unfinished, it waits
		// loading_wait_extra more.
		assertTrue(offline.fadeOutAnimation.hasStarted());

		MainActivity online = startMain(true).get();
		idleFor(R.integer.loading_wait);
		assertFalse(online.fadeOutAnimation.hasStarted());
		idleFor(R.integer.loading_wait_extra);
		assertTrue(online.fadeOutAnimation.hasStarted());
		assertEquals(View.INVISIBLE, online.progressBar.getVisibility());
	}

	@Test
	public void tabTapShowsThatPageAndSavesTheTab() throws Exception {
		MainActivity main = startMain(true).get();
		TextView title = (TextView) main.findViewById(R.id.tv_header_title);
		View titleIcon = main.findViewById(R.id.iv_header_title);

		click(main, R.id.radio_tab3);
		for (int i = 0; i < 5; i++) {
			// radio_tab3 is tab index 2, and only that page is shown.
			assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, main.tabWebViews[i].getVisibility());
		}
		assertEquals(BASE + PATHS[2], lastUrl(main, 2));
		// A tab other than the first shows its title text and hides the title icon; tab 1 does the
		// reverse.
		assertEquals("Play", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.INVISIBLE, titleIcon.getVisibility());
		// The tapped tab is saved as the last used one.
		assertEquals(2, PrefsHelper.getInstance(main).getLastUsedTabIndex());
		assertNotNull(main.tabPopups[2].getAnimation());
		// The tap plays collision8_bit.
		assertTrue(shadowOf(main.soundPool).wasResourcePlayed(R.raw.collision8_bit));

		click(main, R.id.radio_tab1);
		assertEquals(View.VISIBLE, titleIcon.getVisibility());
		assertEquals(View.INVISIBLE, title.getVisibility());
		assertEquals(0, PrefsHelper.getInstance(main).getLastUsedTabIndex());

		// One screen view per tab shown, through the tracker stand-in.
		assertEquals(Arrays.asList("tab_home", "tab_home", "tab_play", "tab_home"),
				((App) main.getApplication()).getTracker(TrackerType.APP_TRACKER).getSentScreens());
	}

	@Test
	public void offlineTabShowsTheErrorPageWithItsOwnUrlAndHeaderActionsWait() throws Exception {
		MainActivity main = startMain(true).get();
		setOffline();

		click(main, R.id.radio_tab5);
		assertEquals(View.VISIBLE, main.tabWebViews[4].getVisibility());
		// Offline, the tab gets an error page built with loadDataWithBaseURL, whose link points at
		// the tab's own URL.
		String html = shadowOf(page(main, 4)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("href='" + BASE + PATHS[4] + "'"));

		click(main, R.id.header_popup);
		click(main, R.id.imageView6);
		// While offline, the header character opens no screen, and the search icon loads
		// closeOther instead of openOther.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("javascript:closeOther();", lastUrl(main, 4));
	}

	@Test
	public void headerReloadsSearchesAndOpensTheCharacterPage() throws Exception {
		MainActivity main = startMain(true).get();

		click(main, R.id.tv_header_title);
		// Tapping the title clears the shown page's cache and reloads it once.
		assertTrue(shadowOf(page(main, 0)).wasClearCacheCalled());
		assertEquals(1, shadowOf(page(main, 0)).getReloadInvocations());

		click(main, R.id.imageView6);
		assertEquals("javascript:openOther();", lastUrl(main, 0));

		click(main, R.id.header_popup);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SingleWebViewActivity.class.getName(), opened.intent.getComponent().getClassName());
		// The character page opens for a result with request code 150 and the character's URL
		// under BASE.
		assertEquals(150, opened.requestCode);
		assertEquals(BASE + "/" + PrefsHelper.getInstance(main).getWelcomePokemonB64().getUrl(),
				opened.intent.getStringExtra("url"));

		// The single page screen hands a tab link back (result 250).
		Intent back = new Intent().putExtra("tab_name", "look").putExtra("url_string", BASE + "/look/1");
		// Result 250 with tab_name "look" shows tab 3 and loads the given URL there.
		shadowOf(main).receiveResult(opened.intent, 250, back);
		assertEquals(View.VISIBLE, main.tabWebViews[3].getVisibility());
		assertEquals(BASE + "/look/1", lastUrl(main, 3));
	}

	@Test
	public void aTabOpenedBeforeItsTurnKeepsItsPageWhenTheQueueReachesIt() throws Exception {
		MainActivity main = startMain(true).get();
		click(main, R.id.radio_tab5);
		// Tab 4, opened early, loads its own page and completes before the queue gets there.
		page(main, 4).loadUrl(BASE + "/zukan/25");
		assertTrue(pageSays(main, 4, "event/complete"));

		for (int tab = 0; tab < 4; tab++) {
			assertTrue(pageSays(main, tab, "event/complete"));
		}
		// When the queue reaches tab 4, it does not overwrite the page already loaded.
		assertEquals(BASE + "/zukan/25", lastUrl(main, 4));
	}

	@Test
	public void openTabTakesTheFiveTabNamesOnly() throws Exception {
		MainActivity main = startMain(true).get();
		String[] names = { "home", "info", "play", "look", "zukan" };
		for (int i = 0; i < 5; i++) {
			// Each name opens its own tab index and loads the given URL.
			main.openTab(names[i], BASE + "/x" + i);
			assertEquals(View.VISIBLE, main.tabWebViews[i].getVisibility());
			assertEquals(BASE + "/x" + i, lastUrl(main, i));
		}
		main.openTab("other", BASE + "/y");
		assertEquals(View.VISIBLE, main.tabWebViews[4].getVisibility());
		// An unknown name shows tab 4 without loading anything new there.
		assertEquals(BASE + "/x4", lastUrl(main, 4));
	}

	@Test
	public void incompleteTabsReloadEveryErrorReloadWhileResumed() throws Exception {
		ActivityController<MainActivity> controller = startMain(true);
		MainActivity main = controller.get();
		// Only tab 0 completes; tabs 1 to 4 stay incomplete.
		pageSays(main, 0, "event/complete");

		idleFor(R.integer.error_reload);
		assertEquals(0, shadowOf(page(main, 0)).getReloadInvocations());
		// After one error_reload, completed tab 0 is left alone, while tab 1, which already had a
		// page, is cleared and reloaded.
		assertEquals(1, shadowOf(page(main, 1)).getReloadInvocations());
		assertTrue(shadowOf(page(main, 1)).wasClearCacheCalled());
		// Queued tabs that have no page yet get their own.
		for (int tab = 2; tab < 5; tab++) {
			assertEquals(BASE + PATHS[tab], lastUrl(main, tab));
		}
		idleFor(R.integer.error_reload);
		// Each further error_reload reloads it again.
		assertEquals(2, shadowOf(page(main, 1)).getReloadInvocations());

		controller.pause();
		idleFor(R.integer.error_reload);
		idleFor(R.integer.error_reload);
		// While paused, two more intervals add no reloads.
		assertEquals(2, shadowOf(page(main, 1)).getReloadInvocations());
	}
}
