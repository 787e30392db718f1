package jp.bralerex.card;

import android.app.Activity;

import jp.bralerex.dsc.dao.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the launcher activity from the manifest, as a user opens the app. Run it
 * with {@code mvn -q test -Dtest=StartExample}; it prints the screen that shows after the splash
 * and the welcome character's name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Activity shown = AppHost.launch(AppHost.launcherIntent());
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		System.out.println("Welcome character: "
				+ PrefsHelper.getInstance(shown).getWelcomePokemonB64().getName());
	}
}
