/*
 * Application subclass that, on creation, stores itself as a process-wide singleton, fills the
 * static build and version fields and has WhiteListManager load its local data and then download
 * server data. isSameDay compares a stored last-run timestamp with the current time by calendar
 * day, and getTracker lazily builds and caches one Analytics tracker per type. Static fields read
 * before onCreate runs hold their defaults: a null instance, null buildMode and versionName, and
 * false debuggable.
 */
package jp.bralerex.card;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.HashMap;

import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.dao.WhiteListManager;
import jp.bralerex.dsc.util.DeployUtils;
import jp.bralerex.dsc.util.LogUtils;

public class App extends Application {

    private static final String logTag = App.class.getSimpleName();

    private static App instance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized App getInstance() {
        return instance;
    }

    /**
     * Compares the calendar date, so the same day of the month in two different months differs.
     * An empty stored stamp returns true. A stamp that is not a number throws
     * NumberFormatException. The stored stamp is never updated here.
     */
    public static boolean isSameDay(Context ctx) {
        PrefsHelper ph = PrefsHelper.getInstance(ctx);

        String stampStr = ph.getLastexecuteTimestamp();

        long lastmillisstamp = 0;
        if (stampStr.equals("")) {
            // No stored timestamp: treat the last run as now
            lastmillisstamp = System.currentTimeMillis();
        } else {
            lastmillisstamp = Long.parseLong(stampStr);
        }

        long thismillisstamp = System.currentTimeMillis();

        // Both calendars use the default time zone, so the day boundary is local midnight.
        Calendar before = Calendar.getInstance();
        Calendar after = Calendar.getInstance();

        before.setTimeInMillis(lastmillisstamp);
        after.setTimeInMillis(thismillisstamp);

        // The year and the day of the year are compared
        int beforeDay = before.get(Calendar.YEAR) * 1000 + before.get(Calendar.DAY_OF_YEAR);
        // Day of year never exceeds 366, so year*1000+day is unique per date and orders by time,
        // e.g. day 45 of year Y gives Y*1000+45, and the next year's day 1 is larger.
        int afterDay = after.get(Calendar.YEAR) * 1000 + after.get(Calendar.DAY_OF_YEAR);

        boolean sameDay = false;

        if (beforeDay == afterDay) {
            LogUtils.d(logTag, "before == after");
            sameDay = true;
        } else if (beforeDay > afterDay) {
            // Reached when the stored stamp falls on a later day than the clock, as after the
            // clock is set back; the result is still false.
            LogUtils.d(logTag, "before > after");
        } else if (beforeDay < afterDay) {
            LogUtils.d(logTag, "before < after");
        }

        return sameDay;
    }

    public static BuildMode buildMode;
    public static boolean debuggable;
    public static String versionName;

    /**
     * One cached tracker per type, filled lazily by getTracker and guarded by its lock.
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    /**
     * アクティビティが複数あるアプリにおけるGoogle Analytics Trackerの取得方法. <br>
     *
     * @param target 取得するトラッカーの種類
     */
    synchronized Tracker getTracker(TrackerType target) {
        // Each type is built once and later calls return the same instance; any type other than
        // app or global uses the ecommerce config.
        if (!trackers.containsKey(target)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker tracker;
            if (target == TrackerType.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            } else if (target == TrackerType.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.thirdparty.sdk.SdkInitializer.initialize(this);

        instance = this;
        buildMode = BuildMode.RELEASE;
        debuggable = DeployUtils.isDebuggable(getApplicationContext());
        versionName = DeployUtils.getVersionName(getApplicationContext());


        switch (App.buildMode) {
            case RELEASE:
            case STAGING:
            case DEBUG:
                break;
            default:
                Toast.makeText(getApplicationContext(), "Unknown mode!", Toast.LENGTH_SHORT).show();
                break;
        }

        WhiteListManager.sharedManager().loadLocalData();
        WhiteListManager.sharedManager().downloadServerData();
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
