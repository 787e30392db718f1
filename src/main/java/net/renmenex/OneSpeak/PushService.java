/*
 * Base service for receiving pushes: the push platform starts it with either a registration id or
 * a message, and onStartCommand routes each one to its handler before stopping itself. A
 * registration is sent to the OneSpeak server together with the previous id and the subclass's
 * extra parameters, and it is stored only after the server accepts it. A message may become a
 * notification whose tap opens the subclass's activity with the push's notification id, which
 * OneSpeakManager.handleLaunchIntent later reports. The raw data always reach onPushReceived, and
 * the subclass supplies the icon, sound, vibration and target activity through the abstract
 * getters.
 */
package net.renmenex.OneSpeak;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.pushstandin.PushPlatform;
import net.renmenex.OneSpeak.api.ApiRequest;
import net.renmenex.OneSpeak.api.DeviceRegister;
import net.renmenex.OneSpeak.api.HttpSender;
import net.renmenex.OneSpeak.api.ResponseListener;
import net.renmenex.OneSpeak.settings.MetaDataReader;
import net.renmenex.OneSpeak.settings.PreferenceStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The push service the app extends. The push platform starts it with a registration id
 * (PushPlatform.ACTION_REGISTRATION) or a push message (PushPlatform.ACTION_RECEIVE).
 * A registration id is registered with the OneSpeak server and stored once the server accepts it.
 * A push message becomes a notification and its data go to onPushReceived(Context, Bundle).
 */
public abstract class PushService extends Service {

	/** The extra of the notification's tap Intent that holds the push's notification id. */
	public static final String EXTRA_NOTIFICATION_ID = "net.renmenex.OneSpeak.NOTIFICATION_ID";

	// プッシュのデータのキー
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TITLE = "title";
	/**
	 * The value under this key is copied into the tap Intent as EXTRA_NOTIFICATION_ID.
	 */
	public static final String KEY_NOTIFICATION_ID = "notification_id";

	/**
	 * One channel serves every notification from this service.
	 */
	public static final String CHANNEL_ID = "net.renmenex.OneSpeak";

	// notifyMultiEnabled でない場合は常にこのIDで通知を置き換える
	private static final int NOTIFY_ID = 1;
	/**
	 * Starts one above NOTIFY_ID, so multiple notifications never replace the single one. Because
	 * it is static, it counts across service instances until the process ends.
	 */
	private static int nextNotifyId = NOTIFY_ID + 1;

	/** 通知アイコン */
	public abstract int getNotificationIcon();

	/** 通知から開くActivity */
	public abstract Class<?> getNotificationActivity();

	/** そのActivityのIntentフラグ */
	public abstract int getNotificationIntentFlags();

	/** 通知音 */
	public abstract Uri getNotificationSound();

	/** バイブレーションのパターン */
	public abstract long[] getVibratePattern();

	/** 端末登録に追加するパラメータを extras に入れる */
	public abstract void addRegisterParams(Context context, Bundle extras);

	/** 受信したプッシュのデータ */
	public abstract void onPushReceived(Context context, Bundle extras);

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			OneSpeakHelper.log("push action=" + action);

			if(PushPlatform.ACTION_REGISTRATION.equals(action)) {
				onRegistered(intent.getStringExtra(PushPlatform.EXTRA_REGISTRATION_ID));
			}
			else if(PushPlatform.ACTION_RECEIVE.equals(action)) {
				final Bundle data = intent.getExtras();
				// Missing extras become an empty Bundle, so onMessage and onPushReceived never
				// receive null.
				onMessage(data != null ? data : new Bundle());
			}
		}

		// The registration's request goes on without the service; bound clients keep it alive.
		stopSelf(startId);
		// START_NOT_STICKY means the system does not recreate the service after it is killed
		// unless new commands arrive.
		return START_NOT_STICKY;
	}

	/**
	 * Registers regId with the OneSpeak server off the main thread (SendTask); the id is stored
	 * only when the server answers 200. Call it on the main thread.
	 */
	@SuppressWarnings("deprecation")
	protected void onRegistered(final String regId) {
		// An empty or missing registration id is ignored, and no request is made.
		if(regId == null || regId.length() == 0) return;

		final Context context = getApplicationContext();
		// The previously stored id is sent along with the new one; it stays the stored value until
		// this request succeeds.
		final String oldRegId = PreferenceStore.getRegistrationId(context);

		// アプリ側の追加パラメータ
		final Bundle extras = new Bundle();
		addRegisterParams(context, extras);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each non-null extra is sent as a string pair, so an Integer 3 becomes "3"; null values
		// are dropped.
		for(final String key : extras.keySet()) {
			final Object value = extras.get(key);
			if(value != null) params.add(new BasicNameValuePair(key, String.valueOf(value)));
		}

		final ApiRequest request = DeviceRegister.buildRegister(context, regId, oldRegId, params, "");
		request.setListener(new ResponseListener() {
			@Override
			public void onRequestFinished(final ApiRequest result) {
				if(result.isSuccess()) {
					// Only a success stores regId, so after a failure the next delivered id is
					// sent with the same old id again.
					PreferenceStore.setRegistrationId(context, regId);
					OneSpeakHelper.log("registered regId=" + regId);
				}
				else {
					OneSpeakHelper.log("register failed");
				}
			}
		});
		HttpSender.sendAsync(request);
	}

	/**
	 * Shows the notification (when push notifications are enabled) and hands the data on.
	 */
	protected void onMessage(final Bundle data) {
		// onPushReceived runs even when notifications are turned off.
		if(PreferenceStore.isPushNotificationEnabled(this)) {
			showNotification(data);
		}
		onPushReceived(this, data);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(final Bundle data) {

		final String message = data.getString(KEY_MESSAGE);
		// A push without text shows nothing, though onMessage still passes it on to
		// onPushReceived.
		if(message == null || message.length() == 0) {
			OneSpeakHelper.log("push without message");
			return;
		}

		String title = data.getString(KEY_TITLE);
		if(title == null || title.length() == 0) {
			// An empty title falls back to the app's label.
			title = getApplicationInfo().loadLabel(getPackageManager()).toString();
		}

		// Without notifyMulti, every push reuses NOTIFY_ID and replaces the notification on
		// screen.
		final int notifyId = MetaDataReader.isNotifyMultiEnabled(this) ? newNotifyId() : NOTIFY_ID;

		// タップで開く画面
		final Intent open = new Intent(this, getNotificationActivity());
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | getNotificationIntentFlags());
		final String notificationId = data.getString(KEY_NOTIFICATION_ID);
		if(notificationId != null) open.putExtra(EXTRA_NOTIFICATION_ID, notificationId);

		// Using notifyId as the request code gives each multiple notification its own
		// PendingIntent. With the shared NOTIFY_ID, FLAG_UPDATE_CURRENT puts the newest
		// notification id into the existing one.
		final PendingIntent pending = PendingIntent.getActivity(this, notifyId, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		final Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// API 26 以降は音とバイブレーションをチャンネルに設定する
			final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
			// Android fixes a channel's sound and vibration when it is first created; creating it
			// again with the same id only updates its name, here the current title.
			channel.setSound(getNotificationSound(), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			final long[] vibrate = getVibratePattern();
			// A null pattern turns vibration off.
			channel.enableVibration(vibrate != null);
			channel.setVibrationPattern(vibrate);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		}
		else {
			builder = new Notification.Builder(this);
			builder.setSound(getNotificationSound());
			builder.setVibrate(getVibratePattern());
		}

		builder.setSmallIcon(getNotificationIcon())
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(message)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pending)
				.setAutoCancel(true);

		manager.notify(notifyId, builder.build());
	}

	private static synchronized int newNotifyId() {
		// synchronized keeps two concurrent calls from taking the same id.
		return nextNotifyId++;
	}
}
