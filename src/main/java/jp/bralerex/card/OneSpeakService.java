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

import net.renmenex.OneSpeak.b_2;

/**
 * b() returns SplashActivity.class, a() the launcher icon, d() the default notification sound URI
 * and e() a vibration pattern. c() returns a fixed 524288.
 */
public class OneSpeakService extends b_2 {
    ArrayList<Messenger> clients;
    final Messenger messenger;

    public OneSpeakService() {
        this.clients = new ArrayList<>();
        this.messenger = new Messenger(new ServiceMessageHandler(this));
    }

    @Override
    public Class<?> b() {
        return SplashActivity.class;
    }

    @Override
    public void a(Context context, Bundle extras) {
        // Writes fixed user_id and user_type values into the extras it receives.
        extras.putString("user_id", "11111");
        extras.putString("user_type", "Android");
    }

    @Override
    public int a() {
        return R.drawable.ic_launcher;
    }

    @Override
    public int c() {
        return 524288;
    }

    @Override
    public Uri d() {
        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    @Override
    public long[] e() {
        // The pattern is {0, 500, 0, 500}, because unset slots stay 0.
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
    public void b(Context context, Bundle extras) {
        // Walking from the end means removing index i never shifts clients that have not been
        // visited yet.
        int i = this.clients.size() - 1;
        while (i >= 0) {
            try {
                // Each client gets its own Message with what = 3, because a sent Message cannot be
                // reused.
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
