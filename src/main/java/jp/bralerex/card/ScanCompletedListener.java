/*
 * Receives the callback that MediaScannerConnection gives once saveBitmap's PNG has been scanned;
 * it only logs the scanned path and ignores the Uri.
 */
package jp.bralerex.card;

import android.media.MediaScannerConnection;
import android.net.Uri;

import jp.bralerex.dsc.util.LogUtils;

/**
 * 画像保存用スキャン終了後ハンドラ
 */
class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    final TrainerCardActivity trainerCard;
    ScanCompletedListener(TrainerCardActivity trainerCard) {
        this.trainerCard = trainerCard;
    }
    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogUtils.d("OnScanCompletedListener", "Scan completed: path = " + path);
    }
}
