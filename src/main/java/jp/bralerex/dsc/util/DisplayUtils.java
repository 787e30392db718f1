/*
 * Static helpers that read display properties through an Activity. getDipInfo logs values from the
 * Display and from DisplayMetrics, plus the density bucket, the tablet flag and the status bar
 * height, then returns the Display. getFreeMemory estimates remaining memory, getStatusBarHeight
 * measures or looks up the status bar, and isTablet reads a boolean resource. Methods that cast
 * ctx to Activity throw ClassCastException for any other Context.
 */
package jp.bralerex.dsc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.Display;

import jp.bralerex.card.R;

/**
 * ディスプレイ関連
 * ディスプレイの情報、サイズなどの取得系の便利クラス
 */
public class DisplayUtils {

	private static final String TAG = DisplayUtils.class.getSimpleName();

	/**
	 * コンストラクタ
	 */
	private DisplayUtils() {
	}


	/**
	 * getDipInfo
	 * ------
	 * ・dpi,px,dipなど、ディスプレイ系の取得可能な情報を取得する<hr>
	 * @param ctx
	 * @return Display
	 */
	public static Display getDipInfo(Context ctx) {
		Display disp = ((Activity) ctx).getWindowManager().getDefaultDisplay();

		LogUtils.d(TAG, "disp_height:" + disp.getHeight());
		LogUtils.d(TAG, "disp_width:" + disp.getWidth());
		LogUtils.d(TAG, "orientation:" + disp.getOrientation());
		LogUtils.d(TAG, "refreshRate:" + disp.getRefreshRate());
		LogUtils.d(TAG, "pixelFormat:" + disp.getPixelFormat());

		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		LogUtils.d(TAG, "xdpi:" + dm.xdpi);
		LogUtils.d(TAG, "ydpi:" + dm.ydpi);
		LogUtils.d(TAG, "widthPixels:" + dm.widthPixels);
		LogUtils.d(TAG, "heightPixels:" + dm.heightPixels);
		LogUtils.d(TAG, "density:" + dm.density);
		LogUtils.d(TAG, "scaledDensity:" + dm.scaledDensity);
		LogUtils.d(TAG, "densityDpi:" + dm.densityDpi);

		// The checks run from the highest bucket to the lowest, each overwriting the last, so the
		// smallest bucket whose constant is at least densityDpi wins. For example, 320 dpi passes
		// XXXHIGH, XXHIGH and XHIGH and ends as XHIGH. Above XXXHIGH the string stays empty.
		String density = "";
		if (dm.densityDpi <= DisplayMetrics.DENSITY_XXXHIGH)
			density = "density:DENSITY_XXXHIGH";
		if (dm.densityDpi <= DisplayMetrics.DENSITY_XXHIGH)
			density = "density:DENSITY_XXHIGH";
		if (dm.densityDpi <= DisplayMetrics.DENSITY_XHIGH)
			density = "density:DENSITY_XHIGH";
		if (dm.densityDpi <= DisplayMetrics.DENSITY_HIGH)
			density = "density:DENSITY_HIGH";
		if (dm.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
			density = "density:DENSITY_MEDIUM";
		if (dm.densityDpi <= DisplayMetrics.DENSITY_LOW)
			density = "density:DENSITY_LOW";
		LogUtils.d(TAG, density);
		boolean is_tablet = isTablet(ctx);
		LogUtils.d(TAG, "is_tablet:" + is_tablet);

		LogUtils.d(TAG, "statusBarHeight:" + getStatusBarHeight(ctx));

		return disp;
	}


	/**
	 * 現在の空きメモリ容量獲得
	 */
	public static long getFreeMemory() {
		Runtime rt = Runtime.getRuntime();
		// Takes the Java heap limit, subtracts the Java heap in use (total minus free), then also
		// subtracts the native heap allocation.
		return (rt.maxMemory() - (rt.totalMemory() - rt.freeMemory()) - Debug.getNativeHeapAllocatedSize());
	}


	/**
	 * ステータスバーサイズ取得
	 */
	public static float getStatusBarHeight(Context ctx) {
		float statusBarHeight = 0;
		// From Ice Cream Sandwich on, the height is the top of the window's visible frame in
		// pixels; earlier versions read a dimension resource instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Rect statusRect = new Rect();
			((Activity)ctx).getWindow().getDecorView().getWindowVisibleDisplayFrame(statusRect);
			statusBarHeight = statusRect.top;
		} else {
			statusBarHeight = ctx.getResources().getDimension(R.dimen.status_bar_height);
		}
		return statusBarHeight;
	}


	/**
	 * タブレットか判別
	 */
	public static boolean isTablet(Context ctx) {
		// The value comes from a resource, so it follows whichever resource qualifiers match the
		// current device configuration.
		return ctx.getResources().getBoolean(R.bool.isTablet);
	}
}
