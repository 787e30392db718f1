/*
 * Reads app settings from the meta-data entries in this package's manifest. Two private readers
 * fetch the application info with its meta-data bundle and return a string or an int. They fall
 * back to null or a caller default whenever the lookup fails or the bundle or key is absent. Each
 * public getter names one key, then trims, tests or clamps the raw value. Flags count as on only
 * for the exact string "yes".
 */
package net.renmenex.OneSpeak.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

// Android Manifestに指定されたMeta Dataの読み取りユーティリティ。
public final class MetaDataReader {

    private final static String readStringMetaData(Context context, String metaDataName) {
        String data = null;

        final String packageName = context.getApplicationContext().getPackageName();
        try {
            // GET_META_DATA is required here; without it, info.metaData is left null and every
            // lookup would fall back.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    // getString gives null when the entry was declared with a numeric or boolean
                    // value, so such entries read as unset.
                    data = info.metaData.getString(metaDataName);
                }
            }
        } catch (Exception e) {
            // Any failure, such as the package not being found, is only logged, and the method
            // returns null.
            e.printStackTrace();
        }

        return data;
    }

    private final static int readIntMetaData(Context context, String metaDataName, int defaultData) {
        int data = defaultData;

        final String packageName = context.getApplicationContext().getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle bundle = info.metaData;
                if (bundle != null) {
                    // getInt returns defaultData when the key is missing or holds a non-integer
                    // value.
                    data = info.metaData.getInt(metaDataName, defaultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public final static String getAccountId(Context context) {
        return readStringMetaData(context, "net.renmenex.OneSpeak.accountID");
    }

    public final static String getSenderId(Context context) {
        final String orgSenderId = readStringMetaData(context, "net.renmenex.OneSpeak.senderID");
        String senderId = null;
        if (orgSenderId != null) {
            // 先頭1文字を除いた値が実際のSender ID
            if (orgSenderId.length() > 1) {
                // A value of one character or less gives null. For example, a five-character value
                // yields its last four characters.
                senderId = orgSenderId.substring(1);
            }
        }
        return senderId;
    }

    public final static String getKey(Context context) {
        return readStringMetaData(context, "net.renmenex.OneSpeak.key");
    }

    /**
     * The OneSpeak server's address, e.g. "http://localhost:18080". Null when unset.
     */
    public final static String getServerUrl(Context context) {
        return readStringMetaData(context, "net.renmenex.OneSpeak.serverURL");
    }

    public final static String getConnectionId(Context context) {
        return readStringMetaData(context, "net.renmenex.OneSpeak.connectionID");
    }

    public final static boolean isSpotNotificationEnabled(Context context) {
        boolean enabled = false;
        final String data = readStringMetaData(context, "net.renmenex.OneSpeak.spotNotificationEnabled");
        // The comparison is case-sensitive, so "Yes", "true" or a missing key all leave the flag
        // off.
        if ("yes".equals(data)) {
            enabled = true;
        }
        return enabled;
    }

    public final static int getSpotTrackingInterval(Context context) {
        int interval = readIntMetaData(context, "net.renmenex.OneSpeak.spotTrackingInterval", 60);
        // Gives 60 when the key is unset. Anything below 1 becomes 1, so 0 and -5 both return 1.
        if (interval < 1) {
            interval = 1;
        }
        return interval;
    }

    public final static int getGpsTrackingTimeout(Context context) {
        int timeout = readIntMetaData(context, "net.renmenex.OneSpeak.GPSTrackingTimeout", 60);
        // Uses the same clamp as the tracking interval: a missing key gives 60, and values under 1
        // become 1.
        if (timeout < 1) {
            timeout = 1;
        }
        return timeout;
    }

    public final static boolean isNotifyMultiEnabled(Context context){
        boolean enabled = false;
        final String data = readStringMetaData(context, "net.renmenex.OneSpeak.notifyMultiEnabled");
        if ("yes".equals(data)){
            enabled = true;
        }
        return enabled;
    }

    public final static boolean isSendGpsTrackingEnabled(Context context){
        boolean enabled = false;
        final String data = readStringMetaData(context, "net.renmenex.OneSpeak.sendGPSTrackingEnabled");
        if ("yes".equals(data)){
            enabled = true;
        }
        return enabled;
    }

    public final static boolean isEffectMeasurementEnabled(Context context){
        boolean enabled = false;
        final String data = readStringMetaData(context, "net.renmenex.OneSpeak.effectMeasurementEnabled");
        if ("yes".equals(data)){
            enabled = true;
        }
        return enabled;
    }

    public final static boolean isRealtimeMeasurementEnabled(Context context){
        boolean enabled = false;
        final String data = readStringMetaData(context, "net.renmenex.OneSpeak.realtimeMeasurementEnabled");
        if ("yes".equals(data)){
            enabled = true;
        }
        return enabled;
    }

}
