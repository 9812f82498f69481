package com.ixnoro.app.btkey.operations;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Plays the phone's default notification sound once, off the UI thread.
 */
public class PlaySound extends Thread {
    Context context;

    public PlaySound(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // A phone with no notification sound set gives no ringtone.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
