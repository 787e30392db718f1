/*
 * Test helper that drives the app's start-up under Robolectric. It resolves the launcher intent,
 * fakes a connected Wi-Fi network, starts the splash activity, advances the main looper by
 * splash_wait, and then starts whatever activity the splash requested. start builds any activity
 * from the class name in an intent's component.
 */
package jp.bralerex.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part under Robolectric: starts the launcher activity that the manifest names,
 * lets the splash wait pass, and starts the screen that the splash asked for.
 */
final class AppHost {

	private AppHost() {
	}

	static Intent launcherIntent() {
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** Puts the device on a connected Wi-Fi network, named as a device names it. */
	static void useWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection so that getTypeName returns "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(wifi);
	}

	/** Starts the given launch intent's activity, lets splash_wait pass, and starts the next screen. */
	static Activity launch(Intent intent) throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// Connectivity is set before the splash is created, so the network is there from its first
		// step.
		useWifi();
		Activity splash = start(intent);
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(context.getResources().getInteger(R.integer.splash_wait)));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// When the splash started nothing, the splash itself is returned.
		return next == null ? splash : start(next);
	}

	static Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		// setup runs create, start, postCreate, resume and visible.
		return controller.setup().get();
	}
}
