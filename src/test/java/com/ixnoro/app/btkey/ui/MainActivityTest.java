package com.ixnoro.app.btkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixnoro.app.btkey.R;
import com.ixnoro.app.btkey.operations.SaveLoadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does (job 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsScreenAndStoresId() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        TextView textDevice = activity.findViewById(R.id.text_device);
        assertEquals("Nenastaveno", textDevice.getText().toString());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(new SaveLoadData(activity).loadId().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("BT Key", toolbar.getTitle().toString());
    }
}
