/*
 * Static helpers that read the app's own package data from a Context: the debuggable flag from
 * ApplicationInfo and the version name from PackageManager.
 */
package jp.bralerex.dsc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * デプロイ関連
 * アプリのデバッグ可否、バージョンなどの取得系の便利クラス
 */
public class DeployUtils {

	private static final String TAG = DeployUtils.class.getSimpleName();

	/**
	 * コンストラクタ
	 */
	private DeployUtils() {
	}


	/**
	 * デバッグ可能なビルドか判別
	 */
	public static boolean isDebuggable(Context ctx) {
		// FLAG_DEBUGGABLE is one bit in flags; masking isolates it so that other flags do not
		// matter.
		return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}


	/**
	 * マニフェストのバージョン名取得
	 */
	public static String getVersionName(Context ctx) {
		String versionName = "";
		try {
			// Looks up this app's own package; on NameNotFoundException the message is logged and
			// the initial value is returned.
			versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(TAG, e.getMessage());
		}
		return versionName;
	}
}
