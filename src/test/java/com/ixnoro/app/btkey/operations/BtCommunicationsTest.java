/*
 * Calls sendList directly against the shadowed door device. One test puts a malformed MAC ahead of
 * the real one. The other starts with Bluetooth off and with the off-after-send and sound switches
 * on.
 */
package com.ixnoro.app.btkey.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.media.MediaPlayer;

import com.ixnoro.app.btkey.DoorDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Sending the ID, and what follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class BtCommunicationsTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void skipsDeviceThatFailsAndSendsToTheNext() throws Exception {
        DoorDevice.choose(app);
        // The Z makes the first address invalid, so getRemoteDevice throws; the ID still arriving
        // proves the loop went on to the second entry.
        new SaveLoadData(app).saveDeviceMac("00:11:22:33:44:5Z;" + DoorDevice.MAC);

        new BtCommunications().sendList(app);

        assertEquals(DoorDevice.ID, DoorDevice.received());
    }

    @Test
    public void turnsBluetoothOnToSendThenOffAndPlaysSound() throws Exception {
        DoorDevice.choose(app);
        SaveLoadData data = new SaveLoadData(app);
        data.saveOffAfterSendState(true);
        data.savePlaySoundState(true);
        List<MediaPlayer> players = DoorDevice.listenForSound(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting with the adapter off checks that sendList turns it on before sending.
        adapter.disable();

        new BtCommunications().sendList(app);

        assertEquals(DoorDevice.ID, DoorDevice.received());
        assertTrue(DoorDevice.played(players));
        // Checked after the sound has played, because disabling is the last step on the send
        // thread, after the sound starts.
        assertFalse(adapter.isEnabled());
    }
}
