/*
 * Starts MainActivity as the launcher would under Robolectric and checks each of its jobs. These
 * cover the first start with no saved ID, a later start with saved devices and auto-open, and the
 * open button with and without a device. They also cover the info dialog, the drawer's web link
 * and share entries, and the back key with the drawer open. Every test except the first saves an
 * ID first, so the first-start path is skipped.
 */
package com.ixnoro.app.btkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The main screen, started as the launcher starts it: jobs 1, 2, 8 and 9.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartStoresIdTurnsBluetoothOnAndLeadsToSettings() {
        // Bluetooth starts off, so the first start has to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Nenastaveno", ((TextView) activity.findViewById(R.id.text_device)).getText().toString());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The ID must have the form of six hex pairs, whichever way getMyMac made it.
        assertTrue(new SaveLoadData(app).loadId().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        // With auto-open off the activity stops the service, which Robolectric records as a
        // stopped service.
        assertEquals(BtAutoOpenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click handling finish before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartShowsSavedDevicesAndStartsAutoOpen() {
        SaveLoadData data = new SaveLoadData(app);
        data.saveId(DoorDevice.ID);
        data.saveDeviceName("Brána;Dveře");
        data.saveAutoOpenState(true);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Brána;Dveře", ((TextView) activity.findViewById(R.id.text_device)).getText().toString());
        // A saved ID means the first-start dialog is not shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(DoorDevice.ID, data.loadId());
        // With auto_open saved as true, the start launches the service instead of stopping it.
        assertEquals(BtAutoOpenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void openDoorSendsIdWithButtonDisabledMeanwhile() throws Exception {
        DoorDevice.choose(app);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final Button button = activity.findViewById(R.id.button_open_door);
        ShadowBluetoothSocket socket = DoorDevice.socket();
        // Blocking connect holds the send thread inside send, so the button can be seen disabled
        // while the send waits.
        socket.blockConnect();

        button.performClick();
        // Runs the show message that sendList posts to MainActivity's handler.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());

        socket.unblockConnect();
        assertEquals(DoorDevice.ID, DoorDevice.received());
        // The cancle message is posted only after the send thread finishes, so this idles the main
        // looper until the button is enabled again.
        assertTrue(DoorDevice.idleUntil(button::isEnabled));
    }

    @Test
    public void openDoorWithoutDeviceLeadsToDeviceList() {
        // Only an ID is saved, so no device is chosen and the button asks instead of sending.
        new SaveLoadData(app).saveId(DoorDevice.ID);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.button_open_door).performClick();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog leads to the device list.
        assertEquals(ListBtDevicesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoMenuShowsVersionAndBuild() {
        new SaveLoadData(app).saveId(DoorDevice.ID);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_info, 0));

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Verze: " + activity.getString(R.string.version_name)));
        assertTrue(message.getText().toString().contains("Číslo sestavy: 260220"));
    }

    @Test
    public void drawerOpensWebAndSharesLink() {
        new SaveLoadData(app).saveId(DoorDevice.ID);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        navigation.getMenu().performIdentifierAction(R.id.nav_facebook, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The view intent carries the activity's own URL field unchanged.
        assertEquals(activity.urlFacebook, web.getDataString());

        navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps its intent in a chooser, and the link is read from the inner intent's text
        // extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.urlIxnoro, share.getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities(true) makes starting an activity with no handler throw, which the
        // activity turns into a toast.
        shadowOf(app).checkActivities(true);
        navigation.getMenu().performIdentifierAction(R.id.nav_facebook, 0);
        assertEquals("Webovou adresu se nepodařilo otevřít", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesOpenDrawerBeforeLeaving() {
        new SaveLoadData(app).saveId(DoorDevice.ID);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idle();
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The close slide is animated, so time is moved on by one second before the scroll is
        // stepped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // Robolectric draws no frames; this steps the finished slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer.
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With the drawer shut, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}

