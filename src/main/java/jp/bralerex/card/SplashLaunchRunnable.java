/*
 * Opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and then finishes the splash screen, so going
 * back does not return to it.
 */
package jp.bralerex.card;

import android.content.Intent;

class SplashLaunchRunnable implements Runnable {

    final SplashActivity splashActivity;
    SplashLaunchRunnable(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }
    @Override
    public void run() {
        Intent intent = new Intent(splashActivity.getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }

}
