/*
 * Opens SettingsActivity through MainActivity's drawer, as a user would. It checks that each
 * switch writes its value at once and that the delay buttons stop at 5 and 30 seconds. It also
 * checks that the auto-open switch starts and stops the service while turning off and locking the
 * sound and off-after-send switches. open saves an ID first, so MainActivity skips its first-start
 * path.
 */
package com.ixnoro.app.btkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.design.widget.NavigationView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixnoro.app.btkey.DoorDevice;
import com.ixnoro.app.btkey.R;
import com.ixnoro.app.btkey.operations.BtAutoOpenService;
import com.ixnoro.app.btkey.operations.SaveLoadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The settings screen, opened from the drawer (job 4).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preferences file the activity writes, so each assert sees what a click saved.
     */
    SaveLoadData data = new SaveLoadData(app);

    SettingsActivity open() {
        data.saveId(DoorDevice.ID);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void switchesAreSavedAtOnceAndIdIsShown() throws Exception {
        // Listening must begin before the screen opens, since the sound switch is expected to play
        // at once.
        List<MediaPlayer> players = DoorDevice.listenForSound(app);
        SettingsActivity activity = open();

        assertEquals(DoorDevice.ID, ((TextView) activity.findViewById(R.id.textMacAddress)).getText().toString());

        activity.findViewById(R.id.switch_bt_off).performClick();
        activity.findViewById(R.id.switch_bt_question).performClick();
        // Each click turns a switch from its default false to true.
        activity.findViewById(R.id.switch_bt_sound).performClick();

        assertTrue(data.loadOffAfterSendState());
        assertTrue(data.loadQuestionDialogState());
        assertTrue(data.loadPlaySoundState());
        // Turning the sound switch on plays the notification sound as a sample.
        assertTrue(DoorDevice.played(players));
    }

    @Test
    public void delayStaysBetween5And30() {
        SettingsActivity activity = open();
        TextView delay = activity.findViewById(R.id.text_delay_value);

        // Thirty clicks up from the default 10 would reach 40 without the cap, so reading 30
        // proves the upper bound.
        for (int i = 0; i < 30; i++) {
            activity.findViewById(R.id.button_up_delay).performClick();
        }
        assertEquals("30s", delay.getText().toString());
        assertEquals(30, data.loadAutoOpenDelayValue());

        // Thirty clicks down from 30 would reach 0, so reading 5 proves the lower bound.
        for (int i = 0; i < 30; i++) {
            activity.findViewById(R.id.button_down_delay).performClick();
        }
        assertEquals("5s", delay.getText().toString());
        assertEquals(5, data.loadAutoOpenDelayValue());
    }

    @Test
    public void autoOpenWarnsRunsServiceAndLocksSoundAndOff() {
        data.saveOffAfterSendState(true);
        data.savePlaySoundState(true);
        SettingsActivity activity = open();
        // Clears the services recorded while MainActivity started, so the next started service
        // read comes from the switch.
        shadowOf(app).clearStartedServices();
        Switch sound = activity.findViewById(R.id.switch_bt_sound);
        Switch off = activity.findViewById(R.id.switch_bt_off);

        activity.findViewById(R.id.switch_bt_auto_open).performClick();

        // The first toggle shows a warning dialog, starts the service, and forces both locked
        // switches off on screen and in storage.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(BtAutoOpenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(sound.isChecked() || off.isChecked() || sound.isEnabled() || off.isEnabled());
        assertFalse(data.loadPlaySoundState() || data.loadOffAfterSendState());
        assertTrue(data.loadAutoOpenState());

        // Toggling again unlocks both switches but leaves them off, and stops the service.
        activity.findViewById(R.id.switch_bt_auto_open).performClick();

        assertTrue(sound.isEnabled() && off.isEnabled());
        assertFalse(sound.isChecked() || data.loadAutoOpenState());
        assertEquals(BtAutoOpenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
