/*
 * Wraps the app's default SharedPreferences in a singleton that reads and writes settings: the
 * chosen background, the last URL for each of five tabs, the last tab index, the trainer card
 * name, message and image, a last-run timestamp and a serialized welcome Pokemon. Most keys get a
 * suffix built from the current Android user's serial number, so users on one device keep separate
 * values; the timestamp and welcome keys are shared. Every setter writes with commit. Getters
 * return an empty string or 0 when nothing is stored.
 */
package jp.bralerex.dsc.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.bralerex.dsc.util.LogUtils;

@TargetApi(17)
public final class PrefsHelper {
    private static final String TAG = PrefsHelper.class.getSimpleName();

    private static PrefsHelper thiz = null;
    /**
     * Empty until the constructor runs on API 17 or later, so on older systems all keys are
     * unsuffixed; being static, it keeps the value set when the singleton was made.
     */
    private static String _uid = "";
    private SharedPreferences prefs;

    private PrefsHelper(final Context ctx) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            UserManager um = (UserManager)ctx.getSystemService(Context.USER_SERVICE);
            UserHandle uh = android.os.Process.myUserHandle();
            // For a user with serial 10 the suffix is _10, giving keys such as backgroundId_10.
            long serial = um.getSerialNumberForUser(uh);
            _uid = "_" + String.valueOf(serial);
        }
    }

    public static PrefsHelper getInstance(final Context ctx) {
        if (thiz == null) {
            thiz = new PrefsHelper(ctx);
        }
        return thiz;
    }

    public int getBackgroundId() {
        // Only the key name is logged here, not the stored value.
        LogUtils.d(TAG, "backgroundId" + _uid);
        return prefs.getInt("backgroundId"  + _uid, 0);
    }

    /**
     * 保存された背景アイコンファイル名を取得。
     * @return String
     */
    public String getBackgroundImage() {
        LogUtils.d(TAG, "backgroundImage" + _uid);
        // An empty string means no background image has been saved for this user.
        return prefs.getString("backgroundImage" + _uid, "");
    }

    public String getBackgroundTitle() {
        LogUtils.d(TAG, "backgroundTitle" + _uid);
        return prefs.getString("backgroundTitle" + _uid, "");
    }

    public String getLastURLTab1() {
        LogUtils.d(TAG, "last_url_tab1" + _uid);
        return prefs.getString("last_url_tab1" + _uid, "");
    }

    public String getLastURLTab2() {
        LogUtils.d(TAG, "last_url_tab2" + _uid);
        return prefs.getString("last_url_tab2"  + _uid, "");
    }

    public String getLastURLTab3() {
        LogUtils.d(TAG, "last_url_tab3" + _uid);
        return prefs.getString("last_url_tab3" + _uid, "");
    }

    public String getLastURLTab4() {
        LogUtils.d(TAG, "last_url_tab4" + _uid);
        return prefs.getString("last_url_tab4" + _uid, "");
    }

    public String getLastURLTab5() {
        LogUtils.d(TAG, "last_url_tab5" + _uid);
        return prefs.getString("last_url_tab5" + _uid, "");
    }

    public int getLastUsedTabIndex() {
        LogUtils.d(TAG, "last_used_tab" + _uid);
        return prefs.getInt("last_used_tab" + _uid, 0);
    }

    public String getLastexecuteTimestamp() {
        // No user suffix: one timestamp is shared by every user on the device.
        return prefs.getString("lastexecute_timestamp", "");
    }

    public String getTrainerImageB64() {
        LogUtils.d(TAG, "trainerImage" + _uid);
        return prefs.getString("trainerImage" + _uid, "");
    }

    public String getTrainercardMessage() {
        LogUtils.d(TAG, "trainer_card_message" + _uid);
        return prefs.getString("trainer_card_message" + _uid, "");
    }

    public String getTrainercardName() {
        LogUtils.d(TAG, "trainer_card_name" + _uid);
        return prefs.getString("trainer_card_name" + _uid, "");
    }

    /**
     * WelcomeScreenのポケモンの情報を取得。
     *
     * @return ポケモン情報
     */
    public Pokemon getWelcomePokemonB64() {
        LogUtils.d(TAG, "welcomePokemon");

        // Stored without the user suffix, unlike the trainer card settings.
        String pokemonb64 = prefs.getString("welcomePokemon", "");
        Pokemon read = null;

        // An empty string means nothing is stored and the method returns null; it also returns
        // null when deserialization fails.
        if (!pokemonb64.equals("")) {
            byte[] from = Base64.decode(pokemonb64, Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(from);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bis);
                // The stored data must still match Pokemon's serialVersionUID; otherwise an
                // InvalidClassException, which is an IOException, is logged and null is returned.
                read = (Pokemon)ois.readObject();
                ois.close();
                bis.close();

            } catch (ClassNotFoundException e) {
                LogUtils.d(TAG, Log.getStackTraceString(e));
            } catch (IOException e) {
                LogUtils.d(TAG, Log.getStackTraceString(e));
            }
        }
        return read;
    }

    /**
     * 背景アイコンのID。
     *
     * @param id 背景アイコンのID
     */
    public void setBackgroundId(final int id) {
        LogUtils.d(TAG, "backgroundId" + _uid + ":" + id);
        // commit blocks until the value is written, so calling a setter on the UI thread waits on
        // disk I/O.
        prefs.edit().putInt("backgroundId" + _uid, id).commit();
    }

    /**
     * 保存された背景ファイル名を設定。
     * @param fname 背景ファイル名
     */
    public void setBackgroundImage(final String fname) {
        LogUtils.d(TAG, "backgroundImage" + _uid + ":" + fname);
        prefs.edit().putString("backgroundImage" + _uid, fname).commit();
    }

    /**
     * 選択されている背景タイトル。
     *
     * @param title 背景タイトル
     */
    public void setBackgroundTitle(final String title) {
        LogUtils.d(TAG, "backgroundTitle" + _uid + ":" + title);
        prefs.edit().putString("backgroundTitle" + _uid, title).commit();
    }

    public void setLastURLTab1(final String url) {
        LogUtils.d(TAG, "last_url_tab1" + _uid + ":" + url);
        // Each of the five tabs has its own key, each with the user suffix.
        prefs.edit().putString("last_url_tab1" + _uid, url).commit();
    }

    public void setLastURLTab2(final String url) {
        LogUtils.d(TAG, "last_url_tab2" + _uid + ":" + url);
        prefs.edit().putString("last_url_tab2" + _uid, url).commit();
    }

    public void setLastURLTab3(final String url) {
        LogUtils.d(TAG, "last_url_tab3" + _uid + ":" + url);
        prefs.edit().putString("last_url_tab3" + _uid, url).commit();
    }

    public void setLastURLTab4(final String url) {
        LogUtils.d(TAG, "last_url_tab4" + _uid + ":" + url);
        prefs.edit().putString("last_url_tab4" + _uid, url).commit();
    }

    public void setLastURLTab5(final String url) {
        LogUtils.d(TAG, "last_url_tab5" + _uid + ":" + url);
        prefs.edit().putString("last_url_tab5" + _uid, url).commit();
    }

    public void setLastUsedTabIndex(final int idx) {
        LogUtils.d(TAG, "last_used_tab" + _uid + ":" + idx);
        // The index is stored as given; nothing here checks it against the five tab keys.
        prefs.edit().putInt("last_used_tab" + _uid, idx).commit();
    }

    public void setLastexecuteTimestamp() {
        // Milliseconds since the epoch, stored as a decimal string and returned unchanged by
        // getLastexecuteTimestamp.
        String cts = String.valueOf(System.currentTimeMillis());
        prefs.edit().putString("lastexecute_timestamp", cts).commit();
    }

    /**
     * トレーナーイメージのBase64文字列を保存。
     * @param b64 BASE64文字列
     */
    public void setTrainerImageB64(final String b64) {
        // The whole Base64 image string goes to the log, so large images produce very long log
        // lines.
        LogUtils.d(TAG, "trainerImage" + _uid + ":" + b64);
        prefs.edit().putString("trainerImage" + _uid, b64).commit();
    }

    /**
     *
     * @param msg メッセージ
     */
    public void setTrainercardMessage(final String msg) {
        LogUtils.d(TAG, "trainer_card_message" + _uid + ":" + msg);
        prefs.edit().putString("trainer_card_message" + _uid, msg).commit();
    }

    public void setTrainercardName(final String name) {
        LogUtils.d(TAG, "trainer_card_name" + _uid + ":" + name);
        prefs.edit().putString("trainer_card_name" + _uid, name).commit();
    }

    /**
     * WelcomeScreenのポケモンの情報を保存。
     *
     * @param pokemon ポケモン情報
     */
    public void setWelcomePokemonB64(final Pokemon pokemon) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Standard Java serialization; the bytes can be read back only while Pokemon stays
            // compatible.
            oos.writeObject(pokemon);
            oos.close();
            bos.close();
        } catch (IOException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
        }

        // Read after the streams are closed, so every serialized byte has reached bos.
        byte[] bytes = bos.toByteArray();
        // DEFAULT inserts line breaks every 76 characters; getWelcomePokemonB64 decodes with
        // DEFAULT as well, which accepts them.
        String _pokemonb64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        LogUtils.d(TAG, "welcomePokemon:" + _pokemonb64);
        prefs.edit().putString("welcomePokemon", _pokemonb64).commit();
    }
}
