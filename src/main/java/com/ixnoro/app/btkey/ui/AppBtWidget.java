/*
 * Puts one button on the home-screen widget and turns taps on it into an open-door request.
 * onUpdate gives the button a broadcast PendingIntent aimed back at this provider with the
 * SYNC_CLICKED action. onReceive catches that action and reads the saved settings. It then asks
 * for confirmation through QuestionDialogActivity or starts BtOpenDoorIntentService directly. When
 * the stored device name is "Nenastaveno", the marker for no chosen target, only a toast is shown.
 */
package com.ixnoro.app.btkey.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixnoro.app.btkey.R;
import com.ixnoro.app.btkey.operations.BtOpenDoorIntentService;
import com.ixnoro.app.btkey.operations.SaveLoadData;

public class AppBtWidget extends AppWidgetProvider {
    /**
     * Marks the widget's own button broadcast; getPendingSelfIntent sets it and onReceive compares
     * against it, so both uses must carry the same string.
     */
    private static final String SYNC_CLICKED = "PressButton";

    SaveLoadData saveLoadData;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.app_bt_widget);
            ComponentName thisWidget = new ComponentName(context,
                    AppBtWidget.class);
            views.setOnClickPendingIntent(R.id.button_widget_open, getPendingSelfIntent(context, SYNC_CLICKED));
            appWidgetManager.updateAppWidget(thisWidget, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so standard widget broadcasts still reach onUpdate; only the button action
        // is handled below.
        super.onReceive(context, intent);

        if (SYNC_CLICKED.equals(intent.getAction())) {
            saveLoadData = new SaveLoadData(context);

            if (!saveLoadData.loadDeviceName().equals("Nenastaveno")) {
                if (saveLoadData.loadQuestionDialogState()) {
                    Intent intentQuestion = new Intent(context, QuestionDialogActivity.class);
                    // The context here is not an Activity, so starting one needs a new task.
                    intentQuestion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentQuestion);
                } else {
                    Intent intentService = new Intent(context, BtOpenDoorIntentService.class);

                    // From Android O on, a service started from the background must go through
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intentService);
                    } else {
                        context.startService(intentService);
                    }
                }
            } else {
                Toast.makeText(context, "Aplikace nemá nastaveno cílové zařízení", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
