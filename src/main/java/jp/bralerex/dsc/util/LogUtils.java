/*
 * Thin wrappers over android.util.Log that pass the tag and message through unchanged. Only d is
 * gated and prints when App.debuggable is true; e, i and w always log.
 */
package jp.bralerex.dsc.util;

import android.util.Log;

import jp.bralerex.card.App;

/**
 * ログユーティリティクラス
 * デバッグログはDEBUGとして実行されている場合のみ出力します。
 *
 */
public class LogUtils {

	/**
	 * デバッグログを出力する
	 *
	 * @param msg ログメッセージ
	 */
	public static final void d(String tag, final String msg)
	{
		if (App.debuggable) {
			Log.d(tag, msg);
		}
	}

	/**
	 * エラーログを出力する
	 *
	 * @param msg ログメッセージ
	 */

	public static final void e( final String tag, final String msg )
	{
		Log.e(tag, msg);
	}

	/**
	 * インフォログを出力する
	 *
	 * @param msg ログメッセージ
	 */
	public static final void i( final String tag, final String msg )
	{
		Log.i(tag, msg);
	}

	/**
	 * 警告ログを出力する
	 *
	 * @param msg ログメッセージ
	 */
	public static final void w( final String tag, final String msg )
	{
		Log.w(tag, msg);
	}
}
