/*
 * Confirmation screen shown before the door is opened. On creation it tells MainActivity, through
 * its static handler, to finish. yes then starts BtOpenDoorIntentService and closes, while no only
 * closes.
 */
package com.ixnoro.app.btkey.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ixnoro.app.btkey.R;
import com.ixnoro.app.btkey.operations.BtOpenDoorIntentService;

public class QuestionDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_dialog);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Sent before any choice is made, so the main screen is gone whichever button is pressed.
        command("exit");
    }

    public void yes(View view) {
        Intent intentService = new Intent(QuestionDialogActivity.this, BtOpenDoorIntentService.class);
        startService(intentService);

        finish();
    }

    public void no(View view) {
        finish();
    }

    /**
     * Re-created by each command call before being sent.
     */
    Message msg;
    Bundle bundle;

    /**
     * The catch covers the handler being null when no MainActivity is alive in this process.
     */
    public void command(String value) {
        try {
            msg = new Message();
            bundle = new Bundle();
            bundle.putString("BT_KEY",value);
            msg.setData(bundle);
            MainActivity.handler.sendMessage(msg);
        } catch (Exception ignored) {}
    }
}
