/*
 * Handles two start-up jobs of an app that uses OneSpeak: reporting a launch from a notification
 * tap, and asking the push platform for a registration. handleLaunchIntent first records the
 * tapped notification's id in the local database. It then sends a response log for every id still
 * pending, and each request's callback marks its own id sent. Pending ids therefore survive failed
 * sends and go out again with the next notification launch.
 */
package net.renmenex.OneSpeak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.pushstandin.PushPlatform;
import net.renmenex.OneSpeak.api.ApiRequest;
import net.renmenex.OneSpeak.api.HttpSender;
import net.renmenex.OneSpeak.api.ResponseListener;
import net.renmenex.OneSpeak.api.ResponseLogRequest;
import net.renmenex.OneSpeak.database.DatabaseHelper;
import net.renmenex.OneSpeak.database.ResponseNotificationTable;
import net.renmenex.OneSpeak.settings.MetaDataReader;
import net.renmenex.OneSpeak.settings.PreferenceStore;

/**
 * What the app's launch screen calls: the response to a OneSpeak notification, and the push
 * registration.
 */
public final class OneSpeakManager {

	private OneSpeakManager() {
	}

	/**
	 * When intent came from a OneSpeak notification (PushService.EXTRA_NOTIFICATION_ID), records
	 * the launch and the notification id (pending), reports every pending id with a response log
	 * and marks each sent once the server accepts it. An id already recorded is not reported again, so
	 * a repeated onStart with the same intent does nothing. Call it on the main thread.
	 */
	public static final void handleLaunchIntent(final Context context, final Intent intent) {

		final String notificationId = intent != null ? intent.getStringExtra(PushService.EXTRA_NOTIFICATION_ID) : null;
		// A present but empty extra leaves the boot flag as it was; only an intent with no extra
		// at all resets it to false.
		if(notificationId == null || notificationId.length() == 0) {
			// 通常起動
			if(intent != null && !intent.hasExtra(PushService.EXTRA_NOTIFICATION_ID)) {
				PreferenceStore.setBootByNotification(context, false);
			}
			return;
		}

		// The callbacks run after this method returns, so they keep the application context rather
		// than the caller's.
		final Context appContext = context.getApplicationContext();
		final ArrayList<String> pendingIds;

		// The database is closed in finally, also on the early return for a duplicate id, and
		// before any network request starts.
		final DatabaseHelper helper = new DatabaseHelper(appContext);
		final SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// 記録済みのIDは報告しない
			if(!ResponseNotificationTable.insertNotificationId(db, notificationId)) {
				OneSpeakHelper.log("notification already recorded id=" + notificationId);
				return;
			}
			// The list holds the new id and any earlier ids whose logs never succeeded.
			pendingIds = ResponseNotificationTable.getPendingNotificationIds(db);
		} finally {
			db.close();
			helper.close();
		}

		PreferenceStore.setBootByNotification(appContext, true);
		OneSpeakHelper.log("boot by notification id=" + notificationId);

		// 未送信の反応をすべて報告
		for(final String id : pendingIds) {
			final ApiRequest request = ResponseLogRequest.buildResponseLog(appContext, id);
			request.setListener(new ResponseListener() {
				@Override
				public void onRequestFinished(final ApiRequest result) {
					// A failed request leaves the id pending, so it is sent again at the next
					// notification launch.
					if(result.isSuccess()) markSent(appContext, id);
				}
			});
			HttpSender.sendAsync(request);
		}
	}

	/**
	 * When push notifications are enabled and the manifest has a sender id, asks the push platform
	 * for a registration; its answer reaches the app's PushService.
	 */
	public static final void registerPush(final Activity activity) {

		if(!PreferenceStore.isPushNotificationEnabled(activity)) {
			OneSpeakHelper.log("push notification disabled");
			return;
		}

		final String senderId = MetaDataReader.getSenderId(activity);
		if(senderId == null) {
			OneSpeakHelper.log("senderID is not set");
			return;
		}

		PushPlatform.register(activity.getApplicationContext(), senderId);
	}

	/**
	 * Opens its own helper and database on each call, because each callback may run after the
	 * launch's database was closed.
	 */
	private static final void markSent(final Context context, final String id) {
		final ArrayList<String> ids = new ArrayList<String>();
		ids.add(id);

		final DatabaseHelper helper = new DatabaseHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ResponseNotificationTable.markNotificationsSent(db, ids);
		} finally {
			db.close();
			helper.close();
		}
	}
}
