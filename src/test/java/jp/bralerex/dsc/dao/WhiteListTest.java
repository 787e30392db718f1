/*
 * Tests WhiteListManager, the singleton that decides which URLs pass checkWhiteList. App.onCreate
 * loads the list saved in the files directory, or a default list when none is saved.
 * downloadServerData fetches whitelist.txt from the server, saves it and switches to it. Each test
 * clears the static _instance so that sharedManager builds a new manager.
 */
package jp.bralerex.dsc.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import jp.bralerex.card.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private App app;

	@Before
	public void freshManager() {
		ReflectionHelpers.setStaticField(WhiteListManager.class, "_instance", null);
		app = (App) RuntimeEnvironment.getApplication();
	}

	private File saved() {
		// The list file lives in the app's files directory under WhiteListManager.FILE_NAME, with
		// one host per line.
		return new File(app.getFilesDir(), WhiteListManager.FILE_NAME);
	}

	private static boolean allows(String url) {
		return WhiteListManager.sharedManager().checkWhiteList(url);
	}

	@Test
	public void appStartLoadsTheSavedListOrTheBundledOne() throws Exception {
		// The download the start requests is answered on the main looper, which is not run here.
		saved().delete();
		app.onCreate();
		assertTrue(allows("http://127.0.0.1/page"));
		assertFalse(allows("http://saved.example/page"));

		// Once a saved file exists it replaces the default list entirely, so the loopback host is
		// refused.
		Files.write(saved().toPath(), "saved.example\n".getBytes("UTF-8"));
		app.onCreate();
		assertTrue(allows("http://saved.example/page"));
		assertFalse(allows("http://127.0.0.1/page"));
	}

	@Test
	public void downloadSavesTheServersListAndUsesItAtOnce() throws Exception {
		Files.write(new File(data.getRoot(), "whitelist.txt").toPath(), "served.example\n".getBytes("UTF-8"));
		StandInServer server = StandInServer.start(StandInServer.PORT, data.getRoot());
		try {
			WhiteListManager.sharedManager().loadLocalData();
			WhiteListManager.sharedManager().downloadServerData();
			// The download is answered on the main looper, so this loop idles the looper every 20
			// ms until the new host is allowed or 10 seconds pass.
			long end = System.currentTimeMillis() + 10000;
			while (!allows("http://served.example/") && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop();
		}
		assertTrue(allows("http://served.example/"));
		assertFalse(allows("http://127.0.0.1/"));
		// The saved file holds exactly the bytes the server sent.
		assertEquals("served.example\n", new String(Files.readAllBytes(saved().toPath()), "UTF-8"));
	}

	@Test
	public void ownHostAndListedHostsAllowedOthersRefused() throws Exception {
		Files.write(saved().toPath(), "listed.example\n".getBytes("UTF-8"));
		WhiteListManager.sharedManager().loadLocalData();

		assertTrue(allows("http://localhost:18080/info/"));
		// Host matching ignores case, scheme, path and query. A host that only begins with a
		// listed name, such as listed.example.other.example, is refused.
		assertTrue(allows("https://LISTED.example/a?b=c"));
		assertFalse(allows("https://other.example/"));
		assertFalse(allows("http://listed.example.other.example/"));
		assertFalse(allows("http://127.0.0.1/"));
		// Only web addresses are checked: the app's own scheme and short strings pass.
		assertTrue(allows("bralerexcard://tab/info/"));
		assertTrue(allows("http:/"));
	}
}
