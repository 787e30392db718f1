/*
 * Starts StandInServer on its fixed port, serving files from stubs/server-data, once for the whole
 * class and stops it after the last test. The test then launches the app through AppHost as the
 * launcher would. It prints the class of the screen reached and the name of the welcome character
 * that PrefsHelper stored during the start.
 */
package jp.bralerex.card;

import android.app.Activity;

import java.io.File;

import jp.bralerex.dsc.dao.PrefsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start (README): the stand-in server, then the launcher activity from the manifest, as a
 * user opens the app. Run it
 * with {@code mvn -q test -Dtest=StartExample}; it prints the screen that shows after the splash
 * and the welcome character's name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.PORT, new File("stubs/server-data"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		Activity shown = AppHost.launch(AppHost.launcherIntent());
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		System.out.println("Welcome character: "
				+ PrefsHelper.getInstance(shown).getWelcomePokemonB64().getName());
	}
}
