/*
 * A stand-in for the push platform's registration and delivery, a host these machines lack.
 * It is not the platform's library: it hands a registration id, and any push message given to
 * deliver(), straight to the app's push service on this device, as Intents with the actions
 * below, the way the platform's answers would reach it.
 */
package net.pushstandin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public final class PushPlatform {

	private static final String TAG = "PushPlatform";

	/** A registration answer; the id is in EXTRA_REGISTRATION_ID. */
	public static final String ACTION_REGISTRATION = "net.pushstandin.intent.REGISTRATION";
	/** A push message; its data are the Intent's extras. */
	public static final String ACTION_RECEIVE = "net.pushstandin.intent.RECEIVE";

	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_SENDER_ID = "sender_id";

	private PushPlatform() {
	}

	/**
	 * Registers the app for senderId: the app's service for ACTION_REGISTRATION receives the
	 * registration id. Returns false when the app declares no such service.
	 */
	public static boolean register(final Context context, final String senderId) {
		final Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, getRegistrationId(context, senderId));
		intent.putExtra(EXTRA_SENDER_ID, senderId);
		return send(context, intent);
	}

	/**
	 * Delivers one push message to the app's service for ACTION_RECEIVE.
	 */
	public static boolean deliver(final Context context, final Bundle data) {
		final Intent intent = new Intent(ACTION_RECEIVE);
		if(data != null) intent.putExtras(data);
		return send(context, intent);
	}

	/**
	 * The id this device has for senderId: made once, then kept.
	 */
	public static String getRegistrationId(final Context context, final String senderId) {
		final SharedPreferences prefs = context.getSharedPreferences("net.pushstandin", Context.MODE_PRIVATE);
		final String key = "registration_id." + senderId;
		String id = prefs.getString(key, null);
		if(id == null) {
			id = "standin-" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}

	// The app's own service that declares the Intent's action.
	private static boolean send(final Context context, final Intent intent) {
		intent.setPackage(context.getPackageName());
		final List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if(services == null || services.isEmpty()) {
			Log.w(TAG, "no service for " + intent.getAction());
			return false;
		}
		final ServiceInfo info = services.get(0).serviceInfo;
		intent.setClassName(info.packageName, info.name);
		return context.startService(intent) != null;
	}
}
