/*
 * Presses the home-screen widget's button through the same pending intent that onUpdate sets, then
 * checks which path it takes. With no device chosen it shows a toast and starts no service. With a
 * device chosen it starts BtOpenDoorIntentService. With the confirm switch on it opens the
 * question screen instead of the service. Services are run by hand through Robolectric's
 * controller, and the door shadow shows whether the ID arrived.
 */
package com.ixnoro.app.btkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixnoro.app.btkey.DoorDevice;
import com.ixnoro.app.btkey.R;
import com.ixnoro.app.btkey.operations.BtOpenDoorIntentService;
import com.ixnoro.app.btkey.operations.SaveLoadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The widget's button (job 5) and its confirmation screen (job 6).
 */
@RunWith(RobolectricTestRunner.class)
public class AppBtWidgetTest {
    Application app = RuntimeEnvironment.getApplication();

    /** What the widget's button sends, as onUpdate sets it on the button. */
    void pressWidget() throws Exception {
        // send delivers the pending intent, and idling the main looper runs what it posts before
        // the asserts.
        new AppBtWidget().getPendingSelfIntent(app, "PressButton").send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutDeviceTellsSo() throws Exception {
        pressWidget();

        assertEquals("Aplikace nemá nastaveno cílové zařízení", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void sendsThroughForegroundService() throws Exception {
        DoorDevice.choose(app);

        pressWidget();

        // Robolectric records started services instead of running them, so the test builds and
        // runs the service from the recorded intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BtOpenDoorIntentService.class.getName(), intent.getComponent().getClassName());
        IntentServiceController<BtOpenDoorIntentService> service =
                Robolectric.buildIntentService(BtOpenDoorIntentService.class, intent).create().handleIntent();
        // A recorded foreground notification shows that onCreate called startForeground.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(DoorDevice.ID, DoorDevice.received());
    }

    @Test
    public void askingConfirmsBeforeSending() throws Exception {
        DoorDevice.choose(app);
        new SaveLoadData(app).saveQuestionDialogState(true);
        // A live MainActivity is needed here, because the question screen is expected to finish
        // it.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        pressWidget();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QuestionDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        ActivityController<QuestionDialogActivity> question = Robolectric.buildActivity(QuestionDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the question screen finishes the main screen.
        assertTrue(main.isFinishing());

        // Picks the buttons by position: the child at index 1 of the content root's first child is
        // the one that confirms.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) question.get().findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();

        assertTrue(question.get().isFinishing());
        // Confirming starts the service rather than sending directly, so it is run by hand as
        // above.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BtOpenDoorIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(BtOpenDoorIntentService.class, service).create().handleIntent();
        assertEquals(DoorDevice.ID, DoorDevice.received());
    }
}
