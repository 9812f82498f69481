/*
 * Runs a repeating send loop for as long as the service lives. onCreate takes a partial wake lock
 * and posts a task on a main-thread Handler. The task calls sendList and then posts itself again.
 * onDestroy removes that task and releases the lock. The delay is read from saved settings before
 * each post, so a new value applies from the next send.
 */
package com.ixnoro.app.btkey.operations;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Auto-open: while it runs the phone stays awake and Bluetooth on, and the ID is sent every saved
 * delay.
 */
public class BtAutoOpenService extends Service {
    PowerManager.WakeLock wakeLock;
    Handler handler;
    Runnable sendTask;

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BtKey:autoOpen");
        wakeLock.acquire();

        handler = new Handler();
        sendTask = new Runnable() {
            @Override
            public void run() {
                // sendList turns Bluetooth on first when it is off.
                new BtCommunications().sendList(BtAutoOpenService.this);

                // Posting itself again from inside run is what keeps the loop going.
                handler.postDelayed(this, delayMillis());
            }
        };
        handler.postDelayed(sendTask, delayMillis());
    }

    long delayMillis() {
        // Converts the saved seconds to milliseconds, so the default of 10 gives 10000 ms.
        return new SaveLoadData(this).loadAutoOpenDelayValue() * 1000L;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Without removing the pending task, the loop would keep sending after the service is
        // gone.
        handler.removeCallbacks(sendTask);
        wakeLock.release();

        super.onDestroy();
    }
}
