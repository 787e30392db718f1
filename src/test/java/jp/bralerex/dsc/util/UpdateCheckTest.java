/*
 * Drives the app-update check in NetworkUtils against a local server started through
 * StandInServer, which serves update.json from a per-test temporary folder. Each test writes the
 * JSON the check reads, then sleeps and drains the main looper until a dialog appears or the
 * expected number of answers has been logged. One test goes through the splash screen and the
 * store link. The other runs the version comparison case by case on a single activity.
 */
package jp.bralerex.dsc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import jp.bralerex.card.App;
import jp.bralerex.card.SplashActivity;
import jp.bralerex.dsc.dao.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// The shared request queue belongs to an earlier test's application.
		ReflectionHelpers.setStaticField(NetworkUtils.class, "requestQueue", null);
		// A fresh server is started for each test, rooted at that test's temporary folder, so
		// files served in one test never reach another.
		server = StandInServer.start(StandInServer.PORT, data.getRoot());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void serve(String version, String message) throws Exception {
		// The store URL is fixed. The android_message key is left out when message is null, which
		// leaves only the version and URL keys.
		String json = "{\"android_version\":\"" + version + "\",\"android_url\":\"http://localhost:18080/store\""
				+ (message == null ? "" : ",\"android_message\":\"" + message + "\"") + "}";
		Files.write(new File(data.getRoot(), "update.json").toPath(), json.getBytes("UTF-8"));
	}

	@Test
	public void newerVersionOnStartShowsFixedDialogWhoseOkOpensStoreAndResetsTab() throws Exception {
		serve("1.1", "Version 1.1 is out");
		// Clears the static PrefsHelper instance kept from an earlier test.
		ReflectionHelpers.setStaticField(PrefsHelper.class, "thiz", null);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The tab index is set to 3, so the later check for 0 shows that confirming the dialog
		// reset it.
		PrefsHelper.getInstance(splash).setLastUsedTabIndex(3);

		// The check answers asynchronously, so the loop sleeps and drains the main looper for up
		// to ten seconds, until a dialog shows.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("Version 1.1 is out", shadowOf(dialog).getMessage().toString());
		// The dialog is not cancelable, so back or an outside tap cannot dismiss the update
		// prompt.
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://localhost:18080/store", store.getDataString());
		assertEquals(0, PrefsHelper.getInstance(splash).getLastUsedTabIndex());
	}

	/** Each answer the check has taken in is logged first (as a debug log) on the main thread. */
	private static void awaitAnswers(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (answers() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, answers());
	}

	/**
	 * Counts debug log lines under NetworkUtils.TAG that start with a brace, taking each one as
	 * one logged JSON answer.
	 */
	private static int answers() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NetworkUtils.TAG)) {
			count += item.msg.startsWith("{") ? 1 : 0;
		}
		return count;
	}

	/**
	 * Sets the installed versionName, serves a remote version, runs one check and waits until
	 * answer responses have been logged in total. The count is cumulative across calls, because
	 * the log is never cleared here. A message starting with update marks a case that must show a
	 * dialog with exactly that message. Any other case must leave the latest dialog the same
	 * object as before.
	 */
	private void check(Activity activity, String appVersion, String version, String message, int answer)
			throws Exception {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.versionName = appVersion;
		serve(version, message);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		new NetworkUtils(activity).checkAppUpdate();
		awaitAnswers(answer);
		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		if (message != null && message.startsWith("update")) {
			assertEquals(appVersion + " vs " + version, message, shadowOf(after).getMessage().toString());
		} else {
			assertSame(appVersion + " vs " + version, before, after);
		}
	}

	@Test
	public void dialogOnlyForNewerVersionByDotSeparatedPartsWithAllThreeKeys() throws Exception {
		App.debuggable = true;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Parts compare as numbers, so 1.10 is newer than 1.2. An extra part makes 1.2.1 newer
		// than 1.2, but 1.2 is not newer than 1.2.1.
		check(activity, "1.2", "1.10", "update 1", 1);
		check(activity, "1.2", "1.2.1", "update 2", 2);
		check(activity, "1.2", "1.2", "same", 3);
		check(activity, "1.2", "1.1", "older", 4);
		check(activity, "1.2.1", "1.2", "shorter", 5);
		// Without android_message no dialog shows, even for a newer version. A bare 2 counts as
		// newer than 1.2, while a part with a suffix such as 1.3-beta gives no dialog.
		check(activity, "1.2", "2.0", null, 6);
		check(activity, "1.2", "2", "update 3", 7);
		check(activity, "1.2", "1.3-beta", "suffix", 8);
	}
}
