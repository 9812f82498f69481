/*
 * Lets the user pick one or more paired Bluetooth devices as door targets and saves each change at
 * once. onCreate calls getPairedDevices and then reads BtCommunications.dataDevices into two
 * parallel arrays, with names in listDevice and addresses in listMac at the index of their list
 * row. It then checks the rows whose name appears in the saved ";"-joined name string. Each row
 * click rebuilds both saved strings from the checked positions in ascending order, so the nth name
 * and the nth address belong to the same device.
 */
package com.ixnoro.app.btkey.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnoro.app.btkey.R;
import com.ixnoro.app.btkey.operations.BtCommunications;
import com.ixnoro.app.btkey.operations.SaveLoadData;

import java.util.ArrayList;

public class ListBtDevicesActivity extends AppCompatActivity {

    ListView listview;
    String[] listDevice;
    String[] listMac;
    SaveLoadData saveLoadData;
    SparseBooleanArray sparseBooleanArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_bt_devices);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        listview = findViewById(R.id.list);
        saveLoadData = new SaveLoadData(ListBtDevicesActivity.this);

        BtCommunications btCommunications = new BtCommunications();
        btCommunications.getPairedDevices();

        ArrayList<String> listDeviceDisplay = new ArrayList<String>();
        ArrayList<String> listMacDisplay = new ArrayList<String>();

        for (int i = 0; i < BtCommunications.dataDevices.size(); i++) {
            String namesBt = BtCommunications.dataDevices.get(i).getDeviceName();
            String macBt = BtCommunications.dataDevices.get(i).getDeviceMac();

            listDeviceDisplay.add(namesBt);
            listMacDisplay.add(macBt);
        }

        // The arrays keep list positions usable as indexes in the click listener, which only gets
        // positions back from the ListView.
        listDevice = listDeviceDisplay.toArray(new String[listDeviceDisplay.size()]);
        listMac = listMacDisplay.toArray(new String[listMacDisplay.size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, listDeviceDisplay);

        listview.setAdapter(adapter);

        // Rows are matched by name, so paired devices that share a name are all checked; for
        // example, a saved "Door;Gate" checks every row named Door or Gate.
        if (!saveLoadData.loadDeviceName().equals("Nenastaveno")) {
            String[] splitData = saveLoadData.loadDeviceName().split(";");

            for (int i = 0; i < listDeviceDisplay.size(); i++) {
                for (int j = 0; j < splitData.length; j++) {
                    if (listDeviceDisplay.get(i).equals(splitData[j])) {
                        listview.setItemChecked(i, true);
                    }
                }
            }
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
                // Holds an entry for each position whose state has changed, and valueAt is false
                // for rows that were unchecked again, hence the test below.
                sparseBooleanArray = listview.getCheckedItemPositions();

                String data = "";
                for (int j = 0; j < sparseBooleanArray.size(); j++) {
                    if (sparseBooleanArray.valueAt(j)) {
                        data += listDevice[sparseBooleanArray.keyAt(j)] + ";";
                    }
                }

                String finalResult;
                if (!data.equals("")) {
                    // Drops the trailing separator: "Door;Gate;" becomes "Door;Gate".
                    finalResult = data.substring(0, data.length() - 1);

                    saveLoadData.saveDeviceName(finalResult);
                } else {
                    // With no row checked, the name falls back to the "Nenastaveno" marker that
                    // the other screens test for, while the address string below is saved empty.
                    saveLoadData.saveDeviceName("Nenastaveno");
                }

                String dataMac = "";
                for (int j = 0; j < sparseBooleanArray.size(); j++) {
                    if (sparseBooleanArray.valueAt(j)) {
                        dataMac += listMac[sparseBooleanArray.keyAt(j)] + ";";
                    }
                }

                String finalResultMac;
                if (!dataMac.equals("")) {
                    finalResultMac = dataMac.substring(0, dataMac.length() - 1);

                    saveLoadData.saveDeviceMac(finalResultMac);
                } else {
                    saveLoadData.saveDeviceMac("");
                }
            }
        });
    }
}
