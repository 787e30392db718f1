/*
 * Reads and writes this code's own state in one private SharedPreferences file: a backoff value,
 * the registration id with the time it last changed, a launched-by-notification flag, and two
 * enable switches. Every write goes through commit, which writes synchronously before returning;
 * its boolean result is dropped.
 */
package net.renmenex.OneSpeak.settings;

import android.content.Context;
import android.content.SharedPreferences;

// Preferenceの保存・読み出しを支援するユーティリティ。
public final class PreferenceStore {

    /**
     * Every value in this class lives in the private preferences file "net.renmenex.OneSpeak".
     * Returns 30000 until setBackoff has stored a value.
     */
    public final static long getBackoff(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE);
        return preferences.getLong("backoff", 30000L);
    }

    public final static void setBackoff(Context context, long backoff) {
        final SharedPreferences preferences = context.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("backoff", backoff);
        editor.commit();
    }

    public final static String getRegistrationId(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE);
        // An empty string stands for no registration, both before any id is stored and after
        // clearRegistrationId. Callers therefore cannot tell those two cases apart.
        return preferences.getString("registration_id", "");
    }

    public final static void setRegistrationId(final Context context, final String registrationId) {
        final SharedPreferences preferences = context.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", registrationId);
        // Stamps the change time in milliseconds since the epoch, in the same commit as the id, so
        // both are written together.
        editor.putLong("last_registration_change", System.currentTimeMillis());
        editor.commit();
    }

    public final static void clearRegistrationId(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", "");
        // Clearing updates the change time just as setting an id does.
        editor.putLong("last_registration_change", System.currentTimeMillis());
        editor.commit();
    }

    public final static boolean isPushNotificationEnabled(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE);
        // Defaults to true while the key is absent; this class has no setter for it.
        return preferences.getBoolean("push_notification_enabled", true);
    }

    public final static boolean isSpotNotificationEnabled(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE);
        // This is a stored preference that defaults to true, unlike
        // MetaDataReader.isSpotNotificationEnabled, which reads a manifest flag that defaults to
        // false.
        return preferences.getBoolean("spot_notification_enabled", true);
    }

    public final static boolean isBootByNotification(final Context context){
        final SharedPreferences preferences = context.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE);
        // Returns false until setBootByNotification stores true.
        return preferences.getBoolean("boot_by_notification", false);
    }

    public final static void setBootByNotification(Context context, boolean isBootByNotification){
        final SharedPreferences preferences = context.getSharedPreferences("net.renmenex.OneSpeak", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("boot_by_notification", isBootByNotification);
        editor.commit();
    }

}
