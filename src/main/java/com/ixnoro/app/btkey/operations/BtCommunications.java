package com.ixnoro.app.btkey.operations;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ixnoro.app.btkey.ui.MainActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Bluetooth work on the default adapter: the paired device list, the phone's ID, and sending that
 * ID to the chosen door devices.
 */
public class BtCommunications {
    /**
     * Serial Port Profile, which the door devices listen on.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Filled by getPairedDevices, in the order of the bonded devices.
     */
    public static ArrayList<DataDevice> dataDevices = new ArrayList<DataDevice>();

    BluetoothAdapter bluetoothAdapter;

    public BtCommunications() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void getPairedDevices() {
        dataDevices.clear();

        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            dataDevices.add(new DataDevice(device.getName(), device.getAddress()));
        }
    }

    public void onBt() {
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Stores the phone's ID. From API 28 apps can't read the adapter's address, so a random ID of
     * the same form, six hex pairs joined by ':', is made instead.
     */
    public void getMyMac(Context context) {
        String id;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            id = bluetoothAdapter.getAddress();
        } else {
            byte[] bytes = new byte[6];
            new SecureRandom().nextBytes(bytes);

            id = "";
            for (int i = 0; i < bytes.length; i++) {
                id += String.format("%02X", bytes[i]) + (i < bytes.length - 1 ? ":" : "");
            }
        }

        new SaveLoadData(context).saveId(id);
    }

    /**
     * Sends the stored ID to every stored MAC on a background thread. MainActivity's open button is
     * disabled while it sends.
     */
    public void sendList(Context context) {
        final Context appContext = context.getApplicationContext();
        final SaveLoadData saveLoadData = new SaveLoadData(appContext);

        command("show");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bluetooth may have been turned off after the last send. Wait at most 5 s for it.
                onBt();
                for (int i = 0; i < 50 && !bluetoothAdapter.isEnabled(); i++) {
                    SystemClock.sleep(100);
                }

                String id = saveLoadData.loadId();
                for (String mac : saveLoadData.loadDeviceMac().split(";")) {
                    send(mac, id);
                }

                command("cancle");

                if (saveLoadData.loadPlaySoundState()) {
                    new PlaySound(appContext).start();
                }

                if (saveLoadData.loadOffAfterSendState()) {
                    bluetoothAdapter.disable();
                }
            }
        }).start();
    }

    /**
     * A device that is out of reach, or a bad MAC, is skipped so the others still get the ID.
     */
    void send(String mac, String id) {
        try {
            BluetoothSocket socket = bluetoothAdapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                socket.connect();
                socket.getOutputStream().write(id.getBytes());
            } finally {
                socket.close();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Posts to MainActivity's handler, in the form QuestionDialogActivity.command uses. The
     * handler is null while no MainActivity is alive; it is read once, as the send thread calls
     * this too.
     */
    void command(String value) {
        Handler handler = MainActivity.handler;
        if (handler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("BT_KEY", value);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public static class DataDevice {
        String deviceName;
        String deviceMac;

        DataDevice(String deviceName, String deviceMac) {
            this.deviceName = deviceName;
            this.deviceMac = deviceMac;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceMac() {
            return deviceMac;
        }
    }
}
