/*
 * Exercises the URL routing of the WebView client used by the main screen's tabs and by the single
 * page screen, after a launch through the splash screen on Wi-Fi. Each test records a current page
 * in a tab's history and asks its client whether to override a URL. It then checks which Activity
 * was started, which URL a tab loaded and what PrefsHelper stored. The bralerexcard scheme carries
 * commands (blank, tab, event, paint, modal). Plain links are sorted by whitelist, file extension
 * and path. Separate tests cover HTTP auth answers and saving each tab's last URL.
 */
package jp.bralerex.dsc.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.bralerex.card.MainActivity;
import jp.bralerex.card.R;
import jp.bralerex.card.SingleWebViewActivity;
import jp.bralerex.card.SplashActivity;
import jp.bralerex.card.TrainerCardActivity;
import jp.bralerex.dsc.dao.ImageHelper;
import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.dao.WhiteListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewClientTest {

	/**
	 * The local site root. Its host, localhost, is whitelisted in these tests.
	 */
	static final String SITE = "http://localhost:18080/";

	/** On Wi-Fi, starts the launcher as a user does and the main screen the splash opens. */
	static MainActivity startMainScreen() {
		Context app = RuntimeEnvironment.getApplication();
		// A connected Wi-Fi network is made the active one. Its type name is set by reflection
		// because newInstance takes no name.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Advances the clock by the splash_wait resource, so the splash's delayed start of the
		// main screen runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.splash_wait)));
		// The main screen is built from the very Intent the splash started, so it sees the same
		// action and extras.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	static WebView tab(Activity main, int id) {
		// Each tab is a PullToRefreshCustomWebView wrapper, and its inner WebView carries the
		// client under test.
		return ((PullToRefreshCustomWebView) main.findViewById(id)).getRefreshableView();
	}

	/** The page at pageUrl asks its WebView for url, as a tapped link does. */
	static boolean follow(WebView view, String pageUrl, String url) {
		// Recording pageUrl in the history makes it the view's current URL. The client reads it to
		// decide, for example, whether it is on a redirect page.
		shadowOf(view).pushEntryToHistory(pageUrl);
		boolean taken = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		// Runs work the client posted to the main looper, such as tab switches.
		shadowOf(getMainLooper()).idle();
		return taken;
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aTabPageCommandOpensItsPathInTheSinglePageScreen() {
		MainActivity main = startMainScreen();

		// A blank command with a path, sent from a tab, is resolved as http on localhost without
		// the port. For example, zukan/detail/25 becomes that path on localhost, passed to
		// SingleWebViewActivity in the url extra.
		assertTrue(follow(tab(main, R.id.webView1), SITE + "info/", "bralerexcard://blank/zukan/detail/25"));

		Intent opened = started(main);
		assertEquals(SingleWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://localhost/zukan/detail/25", opened.getStringExtra("url"));
	}

	@Test
	public void hostsOffTheWhitelistOpenInTheBrowser() {
		MainActivity main = startMainScreen();
		WebView info = tab(main, R.id.webView1);

		// A host off the whitelist is claimed by the client and started with the same URI as data.
		// From an ordinary page the view does not step back.
		assertTrue(follow(info, SITE + "info/", "http://example.com/a"));
		assertEquals(Uri.parse("http://example.com/a"), started(main).getData());
		assertEquals(0, shadowOf(info).getGoBackInvocations());

		// On the redirect page the view first steps back off it.
		shadowOf(info).pushEntryToHistory(SITE + "info/");
		assertTrue(follow(info, SITE + "redirect/out", "http://example.com/b"));
		assertEquals(SITE + "info/", info.getUrl());
		assertEquals(Uri.parse("http://example.com/b"), started(main).getData());

		// A whitelisted page stays in the view.
		assertFalse(follow(info, SITE + "info/", SITE + "info/news.html"));
		assertNull(started(main));

		// A command that fails, here in a tab with no page yet, leaves the routing working.
		WebView zukan = tab(main, R.id.webView4);
		// The client is called directly, without follow, so this view has no history. The command
		// is still claimed, and the next link routes as before.
		assertTrue(shadowOf(zukan).getWebViewClient().shouldOverrideUrlLoading(zukan, "bralerexcard://blank/a"));
		assertTrue(follow(info, SITE + "info/", "http://example.com/c"));
		assertEquals(Uri.parse("http://example.com/c"), started(main).getData());
	}

	@Test
	public void blankCommandsOpenTheUnwrappedUrlInTheSinglePageScreen() {
		MainActivity main = startMainScreen();
		WebView info = tab(main, R.id.webView1);

		// blank_https and blank_http put that scheme in front of the rest. A localhost result
		// opens in the single page screen, while a host off the whitelist leaves the app.
		assertTrue(follow(info, SITE + "info/", "bralerexcard://blank_https/localhost/a"));
		Intent single = started(main);
		assertEquals("https://localhost/a", single.getStringExtra("url"));

		assertTrue(follow(info, SITE + "info/", "bralerexcard://blank_http/example.com/b"));
		assertEquals(Uri.parse("http://example.com/b"), started(main).getData());

		// Already in the single page screen, both forms load there.
		Activity screen = Robolectric.buildActivity(SingleWebViewActivity.class, single).setup().get();
		WebView page = (WebView) screen.findViewById(R.id.cwv);
		// Inside the single page screen a blank_http command loads its URL in place, with the port
		// kept. A plain blank command resolves its path against the current page's scheme and
		// host, so on the https localhost page at /a, d becomes /d on that same https host.
		assertTrue(follow(page, "https://localhost/a", "bralerexcard://blank_http/localhost:18080/c"));
		assertEquals("http://localhost:18080/c", shadowOf(page).getLastLoadedUrl());
		assertTrue(follow(page, "https://localhost/a", "bralerexcard://blank/d"));
		assertEquals("https://localhost/d", shadowOf(page).getLastLoadedUrl());
		assertNull(started(screen));
	}

	@Test
	public void tabCommandsAndTheSiteRootOpenTheirTab() {
		MainActivity main = startMainScreen();

		// A tab command from the play tab loads its path into the info tab under http on
		// localhost, and records 1 as the last used tab index.
		assertTrue(follow(tab(main, R.id.webView2), SITE + "play/", "bralerexcard://tab/info/news/"));
		assertEquals("http://localhost/info/news/", tab(main, R.id.webView1).getUrl());
		assertEquals(1, PrefsHelper.getInstance(main).getLastUsedTabIndex());

		// Following the bare site root from another tab switches to the home tab and stores index
		// 0.
		assertTrue(follow(tab(main, R.id.webView1), SITE + "info/news/", SITE));
		assertEquals(SITE, tab(main, R.id.webView0).getUrl());
		assertEquals(0, PrefsHelper.getInstance(main).getLastUsedTabIndex());
	}

	@Test
	public void eventCommandsLoadTheNextTabAndReload() {
		MainActivity main = startMainScreen();
		WebView info = tab(main, R.id.webView1);
		// The info tab starts with no page, so the next assertion shows that the event command
		// loaded it.
		assertNull(info.getUrl());

		// event/complete, sent from the home page, loads the info tab's start page: the site root
		// plus info/.
		assertTrue(follow(tab(main, R.id.webView0), SITE, "bralerexcard://event/complete"));
		assertEquals(SITE + "info/", info.getUrl());

		assertTrue(follow(info, SITE + "info/", "bralerexcard://event/reload"));
		assertEquals(1, shadowOf(info).getReloadInvocations());
	}

	@Test
	public void paintSavesThePngIntoTheGalleryAndTypesTheMessage() throws Exception {
		// Clears both static instances kept from earlier tests.
		ReflectionHelpers.setStaticField(ImageHelper.class, "thiz", null);
		ReflectionHelpers.setStaticField(TypewriterToast.class, "instance", null);
		MainActivity main = startMainScreen();
		Bitmap painted = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		painted.setPixel(1, 1, 0x8000ff00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		painted.compress(Bitmap.CompressFormat.PNG, 100, png);

		// The paint command carries a data URL. NO_WRAP keeps line breaks out of the Base64 text
		// and so out of the URL.
		assertTrue(follow(tab(main, R.id.webView2), SITE + "special/paint/", "bralerexcard://paint/data:image/png;base64,"
				+ Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));

		// The first insert recorded on the content resolver describes the gallery entry. Its _data
		// column is the path of the written file.
		ContentValues entry = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("image/png", entry.getAsString("mime_type"));
		byte[] head = new byte[4];
		FileInputStream file = new FileInputStream(entry.getAsString("_data"));
		file.read(head);
		file.close();
		// Bytes 1 to 3 of a PNG signature read PNG, so the file was written in PNG form.
		assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
		// Decoding the saved file must give back the same pixel value that was painted.
		assertEquals(0x8000ff00, BitmapFactory.decodeFile(entry.getAsString("_data")).getPixel(1, 1));
		TextView typed = (TextView) TypewriterToast.getInstance(main).getView().findViewById(R.id.typeWriter1);
		// The toast's text is only complete after the clock is advanced, here by five seconds.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(main.getString(R.string.save_success), typed.getText().toString());

		// When the picture folder cannot be made, nothing is saved and the message says so.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Putting a plain file at the folder's path, after creating its parents, is what stops the
		// folder from being made.
		File folder = new File(ImageHelper.getInstance(main).getImageDirPath());
		folder.getParentFile().mkdirs();
		new FileOutputStream(folder).close();
		assertTrue(follow(tab(main, R.id.webView2), SITE + "special/paint/", "bralerexcard://paint/data:image/png;base64,"
				+ Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(main.getString(R.string.save_failure), typed.getText().toString());
	}

	@Test
	public void filesAndLineLinksLeaveTheApp() throws Exception {
		MainActivity main = startMainScreen();
		WebView look = tab(main, R.id.webView3);

		// A link to a .JPG file, with the extension in upper case, leaves the app even though its
		// host is whitelisted.
		assertTrue(follow(look, SITE + "look/", SITE + "look/map.JPG"));
		assertEquals(Uri.parse(SITE + "look/map.JPG"), started(main).getData());

		// Writes a whitelist with one host per line into appUrl.json and reloads it, which adds
		// the messaging host beside localhost.
		FileOutputStream saved = main.openFileOutput("appUrl.json", Context.MODE_PRIVATE);
		saved.write("localhost\nline.me\n".getBytes("UTF-8"));
		saved.close();
		WhiteListManager.sharedManager().loadLocalData();
		String line = "https://line.me/R/msg/text/?hello";
		assertTrue(follow(look, SITE + "look/", line));
		// The https share link is rewritten into a custom-scheme URI that keeps the msg/text path
		// and the text after the question mark.
		assertEquals(Uri.parse("line://msg/text/hello"), started(main).getData());

		// Without LINE installed: its store page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		assertTrue(follow(look, SITE + "look/", line));
		assertEquals(market.getData(), started(main).getData());
	}

	@Test
	public void theTrainerCommandAndPathOpenTheTrainerCard() {
		MainActivity main = startMainScreen();
		WebView play = tab(main, R.id.webView2);

		// Both the modal/trainer command and a plain trainer path under the site start
		// TrainerCardActivity.
		assertTrue(follow(play, SITE + "play/", "bralerexcard://modal/trainer"));
		assertEquals(TrainerCardActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(follow(play, SITE + "play/", SITE + "trainer"));
		assertEquals(TrainerCardActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void httpAuthProceedsOnlyForWhitelistedHosts() {
		MainActivity main = startMainScreen();
		WebView home = tab(main, R.id.webView0);
		final StringBuilder answers = new StringBuilder();
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				answers.append("proceed " + user + " " + password + ";");
			}

			@Override
			public void cancel() {
				answers.append("cancel;");
			}
		};

		// The whitelisted localhost gets the digest_user_r and digest_password_r strings as
		// credentials, and the other host is cancelled. The record keeps them in call order.
		shadowOf(home).getWebViewClient().onReceivedHttpAuthRequest(home, handler, "localhost", "site");
		shadowOf(home).getWebViewClient().onReceivedHttpAuthRequest(home, handler, "example.com", "site");

		assertEquals("proceed " + main.getString(R.string.digest_user_r) + " "
				+ main.getString(R.string.digest_password_r) + ";cancel;", answers.toString());
	}

	@Test
	public void eachTabSavesItsLastUrlWhenItsPageFinishes() {
		MainActivity main = startMainScreen();
		WebView play = tab(main, R.id.webView2);

		// Finishing a page in webView2 stores its URL through getLastURLTab3. Stored names count
		// tabs from one, while view ids count from zero.
		shadowOf(play).getWebViewClient().onPageFinished(play, SITE + "play/game/");

		assertEquals(SITE + "play/game/", PrefsHelper.getInstance(main).getLastURLTab3());
	}
}
