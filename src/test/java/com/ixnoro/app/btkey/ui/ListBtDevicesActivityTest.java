/*
 * Opens the device list from the drawer with three bonded devices and the middle one's name saved.
 * It checks that only that row starts checked, then clicks rows to see how names and MACs are
 * saved. Both strings follow list order, and clearing every choice brings back the default name
 * and an empty MAC string.
 */
package com.ixnoro.app.btkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.ixnoro.app.btkey.DoorDevice;
import com.ixnoro.app.btkey.R;
import com.ixnoro.app.btkey.operations.SaveLoadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Choosing the target devices from the drawer (job 3).
 */
@RunWith(RobolectricTestRunner.class)
public class ListBtDevicesActivityTest {
    @Test
    public void listRestoresChoiceAndSavesNamesAndMacs() {
        // The test expects the list rows in this bonding order, so rows 0 to 2 are these three
        // devices.
        DoorDevice.bond(DoorDevice.device("Brána", "00:00:00:00:00:01"), DoorDevice.device("Dveře", "00:00:00:00:00:02"),
                DoorDevice.device("Garáž", "00:00:00:00:00:03"));
        SaveLoadData data = new SaveLoadData(RuntimeEnvironment.getApplication());
        data.saveId(DoorDevice.ID);
        // Only the name is saved, so the checked row at index 1 shows that the choice is restored
        // by name.
        data.saveDeviceName("Dveře");

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_device, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(ListBtDevicesActivity.class, intent).setup().get().findViewById(R.id.list);

        assertEquals(3, list.getCount());
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));

        // Checking the third row adds it after the already chosen second one, in both strings.
        list.performItemClick(null, 2, 2);
        assertEquals("Dveře;Garáž", data.loadDeviceName());
        assertEquals("00:00:00:00:00:02;00:00:00:00:00:03", data.loadDeviceMac());

        list.performItemClick(null, 1, 1);
        // Unchecking both rows leaves nothing chosen.
        list.performItemClick(null, 2, 2);
        assertEquals("Nenastaveno", data.loadDeviceName());
        assertEquals("", data.loadDeviceMac());
    }
}
