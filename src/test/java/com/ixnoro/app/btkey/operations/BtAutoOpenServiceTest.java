/*
 * Checks the auto-open service under Robolectric with a saved delay of 7 s. Before each of two
 * rounds it turns Bluetooth off and resets the socket. It then expects nothing at 6 s, and the ID
 * at 7 s with the adapter back on. After destroy it checks that the wake lock is released and that
 * a further full delay sends nothing.
 */
package com.ixnoro.app.btkey.operations;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.os.PowerManager;

import com.ixnoro.app.btkey.DoorDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Auto-open (job 7).
 */
@RunWith(RobolectricTestRunner.class)
public class BtAutoOpenServiceTest {
    @Test
    public void sendsEveryDelayWhileRunningAndKeepsPhoneAwake() throws Exception {
        DoorDevice.choose(RuntimeEnvironment.getApplication());
        new SaveLoadData(RuntimeEnvironment.getApplication()).saveAutoOpenDelayValue(7);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        ServiceController<BtAutoOpenService> service = Robolectric.buildService(BtAutoOpenService.class).create().startCommand(0, 1);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        for (int i = 0; i < 2; i++) {
            adapter.disable();
            // Resetting the device shadows makes the sink checked next start empty for this round.
            ShadowBluetoothDevice.reset();
            // Six seconds is one short of the 7 s delay, so no send may have fired yet.
            ShadowLooper.idleMainLooper(6, SECONDS);
            assertEquals(0, DoorDevice.socket().getOutputStreamSink().available());
            // This second brings the total to 7 s and fires the send; received then waits for the
            // send thread's bytes.
            ShadowLooper.idleMainLooper(1, SECONDS);
            assertEquals(DoorDevice.ID, DoorDevice.received());
            assertTrue(adapter.isEnabled());
        }

        service.destroy();
        assertFalse(wakeLock.isHeld());
        ShadowBluetoothDevice.reset();
        ShadowLooper.idleMainLooper(7, SECONDS);
        // Gives any send thread still running time to write before the sink is checked.
        Thread.sleep(300);
        assertEquals(0, DoorDevice.socket().getOutputStreamSink().available());
    }
}
