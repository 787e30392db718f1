/*
 * Parses two bundled raw JSON resources, card backgrounds and pokemon data, into static
 * JSONObjects that a singleton hands out. Each getter loads its resource on first use. The
 * default-background accessors read fields from the first entry of the backgrounds array. Read and
 * parse errors are logged, not thrown, and show up as null results.
 */
package jp.bralerex.dsc.dao;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.bralerex.card.R;
import jp.bralerex.dsc.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    private static final String TAG = JSONHelper.class.getSimpleName();

    /**
     * The Context from the first getInstance call; both loaders open raw resources through it.
     */
    private static Context ctx = null;

    private static JSONObject json_pokemon = null;
    private static JSONObject json_cardbackground = null;

    private static JSONHelper thiz = null;

    private JSONHelper(Context context) {
        ctx = context;
    }

    public static JSONHelper getInstance(Context context) {
        if (thiz == null) {
            thiz = new JSONHelper(context);
        }
        return thiz;
    }

    private static void loadCardBackground() {
        InputStream is = ctx.getResources().openRawResource(R.raw.cardbackground);

        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        try {
            // Only the first line is read, so the resource must hold the whole JSON object on one
            // line; anything after it is ignored and a partial object fails to parse.
            String jsondata = br.readLine();

            json_cardbackground = new JSONObject(jsondata);
            LogUtils.d(TAG, json_cardbackground.toString(4));

            is.close();
            br.close();

        } catch (IOException e) {
            // A failed read or parse leaves json_cardbackground null, so the next getter call
            // tries the load again.
            LogUtils.d(TAG, Log.getStackTraceString(e));
        } catch (JSONException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
        }
    }

    private static void loadPokemon() {
        InputStream is = ctx.getResources().openRawResource(R.raw.pokemon);

        BufferedReader br = new BufferedReader(new InputStreamReader(is));

        try {
            String jsondata = br.readLine();

            json_pokemon = new JSONObject(jsondata);
            LogUtils.d(TAG, json_pokemon.toString(4));

            is.close();
            br.close();

        } catch (IOException e) {
            // As with the background data, a failure leaves json_pokemon null and getJson_pokemon
            // reloads on its next call.
            LogUtils.d(TAG, Log.getStackTraceString(e));
        } catch (JSONException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
        }
    }

    public JSONObject getDefaultBackground() {
        if (json_cardbackground == null) {
            loadCardBackground();
        }

        JSONObject json = null;

        try {
            JSONArray ja = json_cardbackground.getJSONArray("backgrounds");

            // The first element is the default; a missing backgrounds key or an empty array throws
            // JSONException, which is logged and gives null.
            json = ja.getJSONObject(0);

        } catch (JSONException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
        }

        return json;
    }

    public String getDefaultBackgroundBgImage() {
        JSONObject json = getDefaultBackground();
        String res = null;

        try {
            // getString throws when the key is absent, so the method returns null in that case.
            res = json.getString("backgroundImage");
        } catch (JSONException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
        }
        return res;
    }

    public String getDefaultBackgroundText() {
        JSONObject json = getDefaultBackground();
        String res = null;

        try {
            res = json.getString("name");
        } catch (JSONException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
        }
        return res;
    }

    public JSONObject getJson_cardbackground() {
        // Loads on first use; the result can still be null if the resource could not be read or
        // parsed.
        if (json_cardbackground == null) {
            loadCardBackground();
        }
        return json_cardbackground;
    }

    public JSONObject getJson_pokemon() {
        if (json_pokemon == null) {
            loadPokemon();
        }
        return json_pokemon;
    }
}
