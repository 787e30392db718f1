package jp.bralerex.card;

import android.media.SoundPool;

import jp.bralerex.dsc.util.LogUtils;

/**
 * SoundLoadListener.java: サウンドの読み込みが終わったときのリスナ
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
  private final MainActivity owner;

  SoundLoadListener(MainActivity activity) {
    owner = activity;
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    // soundLoaded becomes true on every load completion, whatever status and sampleId report.
    owner.soundLoaded = true;
    LogUtils.d(MainActivity.TAG,"isSdloaded"+ owner.soundLoaded);
  }
}
