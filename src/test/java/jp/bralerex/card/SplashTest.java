/*
 * Covers SplashActivity and the day check in App. A launcher start stores a welcome character,
 * registers for push and opens the main screen after the splash_wait delay. Deep links choose the
 * character, and a stored last run from an earlier day sends the main screen back through the
 * splash. PrefsHelper is a singleton whose static field is cleared before each test, so
 * preferences read in one test do not carry into the next. Time moves only through the main
 * looper's idleFor, so delays are checked to the millisecond.
 */
package jp.bralerex.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.Calendar;

import jp.bralerex.dsc.dao.Pokemon;
import jp.bralerex.dsc.dao.PrefsHelper;

import net.pushstandin.PushPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void forgetTheLastTestsPreferences() {
		// Clearing the static thiz makes the next getInstance build a new PrefsHelper for this
		// test's application.
		ReflectionHelpers.setStaticField(PrefsHelper.class, "thiz", null);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String welcomeName() {
		return PrefsHelper.getInstance(app()).getWelcomePokemonB64().getName();
	}

	/**
	 * Starts the splash with a VIEW intent whose URI carries the given query, for example
	 * pokemon=2.
	 */
	private static Activity openLink(String query) throws Exception {
		return AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bralerexcard://open?" + query))
				.setClassName(app(), SplashActivity.class.getName()));
	}

	/**
	 * The last run is stored as a decimal string of epoch milliseconds under this key; a string
	 * that is not a number makes isSameDay throw, as a test below shows.
	 */
	private static void storeLastRun(long millis) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("lastexecute_timestamp", String.valueOf(millis)).commit();
	}

	/**
	 * One calendar day back from now in the default time zone, so its date always differs from
	 * today's.
	 */
	private static long yesterday() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		return day.getTimeInMillis();
	}

	@Test
	public void launcherShowsTheSplashThenTheMainScreenAfterTheWait() throws Exception {
		AppHost.useWifi();
		Intent launcher = AppHost.launcherIntent();
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		// Moved through postCreate and resume by hand, so the wait is measured from the moment the
		// splash is shown.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher)
				.create().start().postCreate(null).resume().get();

		assertNotNull(PrefsHelper.getInstance(splash).getWelcomePokemonB64());
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushPlatform.ACTION_REGISTRATION, push.getAction());

		int wait = splash.getResources().getInteger(R.integer.splash_wait);
		// One millisecond short of the wait nothing has started; the last millisecond starts
		// MainActivity and finishes the splash, for example 1499 then 1 with a wait of 1500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait - 1));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheSplashBeforeTheWaitDropsItsLaunch() throws Exception {
		AppHost.useWifi();
		int wait = app().getResources().getInteger(R.integer.splash_wait);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				AppHost.launcherIntent()).setup();
		// Stopping and later restarting the splash still gives exactly one start of the main
		// screen, since the second getNextStartedActivity returns null.
		splash.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait / 2));
		splash.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
		assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());

		ActivityController<SplashActivity> backedOut = Robolectric.buildActivity(SplashActivity.class,
				AppHost.launcherIntent()).setup();
		// A splash destroyed before the wait ends starts nothing.
		backedOut.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
		assertNull(shadowOf(backedOut.get()).getNextStartedActivity());
	}

	@Test
	public void deepLinkMakesItsEntryTheWelcomeCharacter() throws Exception {
		Activity shown = AppHost.launch(new Intent(Intent.ACTION_VIEW,
				Uri.parse("bralerexcard://open?pokemon=1")).setClassName(app(), SplashActivity.class.getName()));

		assertEquals(MainActivity.class, shown.getClass());
		// The query value picks an entry of the character list; here 1 gives the one named Beta.
		assertEquals("Beta", welcomeName());
	}

	@Test
	public void pickKeepsOrChangesTheCharacterByItsRules() throws Exception {
		openLink("pokemon=2");
		assertEquals("Gamma", welcomeName());
		// A bad value leaves the old character.
		openLink("pokemon=x");
		// A value of 9 and a query without the key are ignored in the same way.
		openLink("pokemon=9");
		openLink("other=1");
		assertEquals("Gamma", welcomeName());

		// A plain start never picks the current character (entry 2) again: either another one is
		// saved, or after five missed draws the current one stays as it was stored.
		for (int i = 0; i < 10; i++) {
			// Entry 2 is stored again before every launch, so each of the ten passes starts from
			// the same current character.
			PrefsHelper.getInstance(app()).setWelcomePokemonB64(
					new Pokemon("gamma_l.png", "003", "2", "gamma_s.png", "zukan/detail/003", "current"));
			AppHost.start(AppHost.launcherIntent());
			assertNotEquals("Gamma", welcomeName());
		}
	}

	@Test
	public void sameDayComparesTheStoredLastRunWithToday() {
		// With no timestamp stored, the check reports the same day.
		assertTrue(App.isSameDay(app()));
		storeLastRun(System.currentTimeMillis());
		assertTrue(App.isSameDay(app()));
		storeLastRun(yesterday());
		assertFalse(App.isSameDay(app()));
		// isSameDay does not catch a value that is not a number; the NumberFormatException reaches
		// the caller.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("lastexecute_timestamp", "x").commit();
		try {
			App.isSameDay(app());
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void aNewDaySendsTheMainScreenBackToTheSplashWhichPicksAgain() throws Exception {
		AppHost.useWifi();
		Activity first = AppHost.start(AppHost.launcherIntent());
		// Running the splash wait makes the splash start the main screen, and that intent then
		// builds MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				first.getResources().getInteger(R.integer.splash_wait)));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(first).getNextStartedActivity()).setup();
		main.pause().stop();
		// The last run moves to yesterday while the main screen is stopped, so its next start sees
		// a new day.
		storeLastRun(yesterday());
		main.restart().start().resume();

		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// The splash is started with CLEAR_TOP and the stored welcome character is cleared first,
		// so the splash has to pick again.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertNull(PrefsHelper.getInstance(app()).getWelcomePokemonB64());

		main.pause();
		// Starting that splash stores a new character, but nothing else starts until its wait is
		// run on the looper.
		Activity splash = AppHost.start(next);
		assertNotNull(PrefsHelper.getInstance(app()).getWelcomePokemonB64());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
