/*
 * Writes debug messages to the Android log under one tag and joins the manifest's server address
 * with a request path. When the address is missing, buildUrl reports it through log and then uses
 * an empty base, so callers always get a string back.
 */
package net.renmenex.OneSpeak;

import android.content.Context;
import android.util.Log;

import net.renmenex.OneSpeak.settings.MetaDataReader;

/**
 * Debug logging and the OneSpeak server's URLs.
 */
public final class OneSpeakHelper {

	private static final String TAG = "OneSpeak";

	private OneSpeakHelper() {
	}

	/**
	 * デバッグログを出力
	 */
	public static final void log(final String message) {
		// String.valueOf turns a null message into the text "null".
		Log.d(TAG, String.valueOf(message));
	}

	/**
	 * Joins the manifest's server address (meta-data net.renmenex.OneSpeak.serverURL) and path
	 * with exactly one "/" between them. An unset address leaves the path alone.
	 */
	public static final String buildUrl(final Context context, final String path) {

		String base = MetaDataReader.getServerUrl(context);
		if(base == null) {
			log("serverURL is not set");
			base = "";
		}

		// 末尾のスラッシュを除く
		while(base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}

		if(path == null || path.length() == 0) return base;

		return path.startsWith("/") ? base + path : base + "/" + path;
	}
}
