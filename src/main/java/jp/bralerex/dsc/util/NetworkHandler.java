/*
 * A Handler that calls reloadIncomplete on the MainActivity passed in as ctx, every error_reload
 * milliseconds. The constructor posts the first delayed message, and each handleMessage reloads
 * and posts the next. The loop continues until destroy clears isRepeat; any message arriving after
 * that returns without rescheduling. If ctx is not a MainActivity, the cast failure is logged and
 * the loop still continues.
 */
package jp.bralerex.dsc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jp.bralerex.card.MainActivity;
import jp.bralerex.card.R;

/**
 * 一定間隔で再読み込みを行うためのハンドラ
 *
 */
public class NetworkHandler extends Handler {
	private static final String TAG = NetworkHandler.class.getSimpleName();

	private Handler network_handler = null;
	boolean isRepeat = false;
	Message message=new Message();
	Context ctx;

	int MESSAGE_WHAT=100;
	int FPS=60;
	int interval = 0;

	/**
	 * コンストラクタ
	 */
	public NetworkHandler(Context ctx) {
		super();
		this.ctx = ctx;
		isRepeat = true;
		interval = ctx.getResources().getInteger(R.integer.error_reload);
		message.what=MESSAGE_WHAT;

		network_handler = this;
		network_handler.sendMessageDelayed(message, interval);
	}


	/**
	 * destroy処理
	 */
	public void destroy() {
		try {
			network_handler.removeCallbacksAndMessages(message);
			network_handler.removeMessages(0);
		} catch (Exception e) {
			LogUtils.d(TAG, Log.getStackTraceString(e));
		}
		isRepeat = false;
		network_handler = null;
	}


	@Override
	public void handleMessage(Message msg) {
		if (! isRepeat) {
			return;
		}
		try {
			((MainActivity)ctx).reloadIncomplete();
		}  catch (Exception e) {
			LogUtils.d(TAG, Log.getStackTraceString(e));
		}
		// Schedules the next run even when the reload threw, so one failure does not end the
		// repeat.
		network_handler.sendMessageDelayed(obtainMessage(), interval);
	}

	/** 指定時間後にメッセージを送る */
	public void sleep(long delayMillis) {
		removeMessages(0);
		// The new message is handled like any other, so it triggers a reload while isRepeat is
		// still true.
		sendMessageDelayed(obtainMessage(0), delayMillis);
	}
}
