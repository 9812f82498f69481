/*
 * Sends the stored ID to the chosen devices once per started intent by handing the work to
 * BtCommunications.sendList. On API 26 and up, onCreate first registers a low-importance
 * notification channel and calls startForeground, before any intent is handled.
 */
package com.ixnoro.app.btkey.operations;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

/**
 * Sends the ID once per intent. The widget starts it as a foreground service from API 26, so there
 * it shows a notification first.
 */
public class BtOpenDoorIntentService extends IntentService {
    private static final String CHANNEL_ID = "bt_key_open";

    public BtOpenDoorIntentService() {
        super("BtOpenDoorIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Otevírání dveří", NotificationManager.IMPORTANCE_LOW));

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Odesílám příkaz")
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .build();
            // A service started in the foreground must call startForeground soon after starting,
            // and doing it in onCreate meets that before any work begins.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // sendList returns as soon as its thread is started, so the send itself finishes on that
        // thread rather than on this service's worker.
        new BtCommunications().sendList(this);
    }
}
