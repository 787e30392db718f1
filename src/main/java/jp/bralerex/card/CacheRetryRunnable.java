/*
 * Retries thumbnail creation on the activity's handler. Each run calls createThumbnail and logs
 * the result. When the result is false, it posts itself again 100 ms later, so it repeats until
 * one attempt succeeds.
 */
package jp.bralerex.card;

import android.os.Handler;

import jp.bralerex.dsc.util.LogUtils;

class CacheRetryRunnable implements Runnable {

    final TrainerCardActivity trainerCard;
    private final Handler handler;
    CacheRetryRunnable(TrainerCardActivity trainerCard, Handler handler) {
        this.trainerCard = trainerCard;
        this.handler = handler;
    }
    @Override
    public void run() {
        boolean b = trainerCard.createThumbnail();
        LogUtils.d(TrainerCardActivity.TAG, "createCache:"+b);
        if( b == false )
            handler.postDelayed(this, 100);
    }
}
