/*
 * Extends the push service so that it supplies notification settings and registration parameters,
 * and relays each received push to bound clients. onBind hands out a Messenger whose handler is a
 * ServiceMessageHandler built with this service. The clients list is the state that onPushReceived
 * reads and prunes. Each received push's extras go out as message 3 to every client in the list.
 */
package jp.bralerex.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import java.util.ArrayList;

import net.renmenex.OneSpeak.PushService;

/**
 * getNotificationActivity() returns SplashActivity.class, getNotificationIcon() the launcher icon,
 * getNotificationSound() the default notification sound URI and getVibratePattern() a vibration
 * pattern. getNotificationIntentFlags() returns a fixed FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET.
 */
public class OneSpeakService extends PushService {
    ArrayList<Messenger> clients;
    final Messenger messenger;

    public OneSpeakService() {
        this.clients = new ArrayList<>();
        this.messenger = new Messenger(new ServiceMessageHandler(this));
    }

    @Override
    public Class<?> getNotificationActivity() {
        return SplashActivity.class;
    }

    @Override
    public void addRegisterParams(Context context, Bundle extras) {
        // Every registration gets the same fixed user_id and user_type extras.
        extras.putString("user_id", "11111");
        extras.putString("user_type", "Android");
    }

    @Override
    public int getNotificationIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public int getNotificationIntentFlags() {
        return Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
    }

    @Override
    public Uri getNotificationSound() {
        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    @Override
    public long[] getVibratePattern() {
        // Elements 0 and 2 stay 0, so the pattern is no delay, 500 ms on, no pause, then 500 ms on
        // again.
        long[] vibrate = new long[4];
        vibrate[1] = 500;
        vibrate[3] = 500;
        return vibrate;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

    // Forwards the received data to every registered client, dropping clients that can no longer be reached.
    @Override
    public void onPushReceived(Context context, Bundle extras) {
        // Walking from the last index down means remove(i) shifts only entries already visited.
        // With three clients where client 1 fails, client 2 is sent, client 1 is removed, then
        // client 0 is sent.
        int i = this.clients.size() - 1;
        while (i >= 0) {
            try {
                Message msg = Message.obtain(null, 3);
                msg.setData(extras);
                this.clients.get(i).send(msg);
            } catch (RemoteException e) {
                this.clients.remove(i);
            }
            i--;
        }
    }
}
