/*
 * Covers the push flow end to end. The splash screen starts registration with PushPlatform, and
 * OneSpeakService receives the registration id and posts it to a local server. Push messages
 * become notifications and Messenger callbacks, and a notification tap reports the response back.
 * Server calls run as SendTasks, so flushSends waits for them before the requests the server
 * recorded are checked. Settings live in PreferenceStore, the net.renmenex.OneSpeak shared
 * preferences and the package meta-data, which tests edit in place.
 */
package net.renmenex.OneSpeak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jp.bralerex.card.OneSpeakService;
import jp.bralerex.card.R;
import jp.bralerex.card.SplashActivity;
import net.pushstandin.PushPlatform;
import net.renmenex.OneSpeak.database.DatabaseHelper;
import net.renmenex.OneSpeak.database.ResponseNotificationTable;
import net.renmenex.OneSpeak.settings.PreferenceStore;
import net.renmenex.OneSpeak.util.ApiSigner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@After
	public void stopServer() {
		// Only some tests start a server, so the field may be null.
		if (server != null) server.stop();
	}

	private Intent launcherIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	private List<StandInServer.Request> requests(String path) {
		// Gives every request the server recorded for one path, in recorded order.
		return server.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
	}

	private List<String> pendingIds() {
		// Opens its own database connection and closes it after reading.
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		List<String> ids = ResponseNotificationTable.getPendingNotificationIds(db);
		db.close();
		return ids;
	}

	/** Waits (bounded) until the SendTasks started so far are done (they run one after another). */
	private static void flushSends() throws InterruptedException {
		// AsyncTask.execute queues on the serial executor, so the latch opens only after every
		// earlier task has finished. The looper is then drained so their main-thread results run.
		CountDownLatch flushed = new CountDownLatch(1);
		AsyncTask.execute(flushed::countDown);
		assertTrue(flushed.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashRegistersThePushIdWithTheServer() throws Exception {
		server = StandInServer.start(StandInServer.PORT, new File("stubs/server-data"));
		// Creating the splash screen starts registration, which answers with a started-service
		// Intent carrying the registration id.
		Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();

		Intent answer = shadowOf(app).getNextStartedService();
		assertEquals(PushPlatform.ACTION_REGISTRATION, answer.getAction());
		String regId = answer.getStringExtra(PushPlatform.EXTRA_REGISTRATION_ID);
		// The answer Intent is fed to OneSpeakService by hand.
		Robolectric.buildService(OneSpeakService.class, answer).create().startCommand(0, 1);
		flushSends();
		assertEquals(regId, PreferenceStore.getRegistrationId(app));

		List<StandInServer.Request> sent = requests("/api/device/register");
		assertEquals(1, sent.size());
		assertEquals("POST", sent.get(0).method);
		Map<String, String> p = new HashMap<String, String>(sent.get(0).params);
		// The key is ApiSigner.hash of test-account, test-key, the sent date and the registration
		// id joined together. Removing date and key lets the remaining parameters be compared as a
		// whole.
		assertEquals(ApiSigner.hash("test-account" + "test-key" + p.remove("date") + regId), p.remove("key"));
		// On a first registration device_id_old and notification_id are sent empty.
		assertEquals(Map.of("platform", "android", "device_id", regId, "device_id_old", "", "service", "1",
				"notification_id", "", "user_id", "11111", "user_type", "Android"), p);
	}

	@Test
	public void noRegistrationWhenPushIsOffOrNoSenderId() throws Exception {
		// Turning push off in the OneSpeak preferences keeps the splash from starting any service.
		// So does removing the sender id meta-data after the preferences are cleared.
		app.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE).edit()
				.putBoolean("push_notification_enabled", false).commit();
		Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
		assertNull(shadowOf(app).getNextStartedService());

		app.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE).edit().clear().commit();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("net.renmenex.OneSpeak.senderID");
		Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushMessageNotifiesAndReachesBoundClients() throws Exception {
		// The service is created but not started, and onBind gives the Binder for its Messenger.
		// Judging by the results below, what 1 adds the replyTo client and what 2 removes it.
		ServiceController<OneSpeakService> controller = Robolectric.buildService(OneSpeakService.class).create();
		Messenger toService = new Messenger(controller.get().onBind(new Intent()));
		List<Message> staying = new ArrayList<Message>();
		List<Message> leaving = new ArrayList<Message>();
		int[] deadCalls = new int[1];
		Messenger stays = recorder(staying);
		Messenger leaves = recorder(leaving);
		// This client's Binder always throws DeadObjectException. It is called only once, so the
		// service stops sending to it after the first failure.
		Messenger dead = new Messenger(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
				deadCalls[0]++;
				throw new DeadObjectException();
			}
		});
		for (Messenger client : new Messenger[] { stays, leaves, dead }) send(toService, 1, client);
		send(toService, 2, leaves);

		// The same notification id is delivered twice, and the staying client hears about both.
		for (int i = 0; i < 2; i++) {
			controller.withIntent(deliver("n-1")).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(2, staying.size());
		// Clients receive what 3, with the notification id in the data Bundle. The client that
		// sent what 2 receives nothing.
		assertEquals(3, staying.get(0).what);
		assertEquals("n-1", staying.get(0).getData().getString("notification_id"));
		assertTrue(leaving.isEmpty());
		assertEquals(1, deadCalls[0]);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
		assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TEXT));
		NotificationChannel channel = manager.getNotificationChannel(shown.getChannelId());
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());
		assertArrayEquals(new long[] { 0, 500, 0, 500 }, channel.getVibrationPattern());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(524288, tap.getFlags() & 524288);
		assertEquals("n-1", tap.getStringExtra(PushService.EXTRA_NOTIFICATION_ID));
	}

	private static Messenger recorder(List<Message> into) {
		// Each Message is copied with Message.obtain(m) because the looper recycles the original
		// after dispatch.
		return new Messenger(new Handler(Looper.getMainLooper(), m -> into.add(Message.obtain(m))));
	}

	private static void send(Messenger to, int what, Messenger replyTo) throws Exception {
		Message m = Message.obtain(null, what);
		m.replyTo = replyTo;
		to.send(m);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Has the push platform deliver a message; returns the Intent that starts the push service. */
	private Intent deliver(String id) {
		// Clears earlier started services, so the next one read is the one this delivery caused.
		shadowOf(app).clearStartedServices();
		Bundle data = new Bundle();
		data.putString("message", "Hello");
		data.putString("notification_id", id);
		assertTrue(PushPlatform.deliver(app, data));
		return shadowOf(app).getNextStartedService();
	}

	/** Delivers a push and returns the Intent its notification's tap sends. */
	private Intent pushAndTap(String id) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels earlier notifications, so index 0 is the one this push made.
		manager.cancelAll();
		Robolectric.buildService(OneSpeakService.class, deliver(id)).create().startCommand(0, 1);
		return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void tapOnTheNotificationReportsTheResponseOnce() throws Exception {
		server = StandInServer.start(StandInServer.PORT, new File("stubs/server-data"));
		PreferenceStore.setRegistrationId(app, "reg-1");
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		String serverUrl = meta.getString("net.renmenex.OneSpeak.serverURL");

		// A report the server does not answer with 200 leaves the id pending.
		meta.putString("net.renmenex.OneSpeak.serverURL", serverUrl + "/missing");
		Robolectric.buildActivity(SplashActivity.class, pushAndTap("n-7")).setup();
		flushSends();
		assertTrue(PreferenceStore.isBootByNotification(app));
		assertEquals(List.of("n-7"), pendingIds());

		// The next tap reports every pending id and marks each sent.
		meta.putString("net.renmenex.OneSpeak.serverURL", serverUrl);
		Intent tap = pushAndTap("n-8");
		Robolectric.buildActivity(SplashActivity.class, tap).setup();
		flushSends();
		// n-7 and n-8 both go out as GET requests in that order, with the stored device_id, and
		// both leave the pending list.
		assertEquals(List.of(), pendingIds());
		List<StandInServer.Request> sent = requests("/api/device/response_log");
		assertEquals(List.of("GET n-7", "GET n-8"), sent.stream()
				.map(r -> r.method + " " + r.params.get("notification_id")).collect(Collectors.toList()));
		assertEquals("reg-1", sent.get(1).params.get("device_id"));

		// The same tap again, and a launch without a notification id, send nothing.
		Robolectric.buildActivity(SplashActivity.class, tap).setup();
		Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
		flushSends();
		assertFalse(PreferenceStore.isBootByNotification(app));
		assertEquals(2, requests("/api/device/response_log").size());
	}
}
