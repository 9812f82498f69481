package com.ixnoro.app.btkey;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ixnoro.app.btkey.operations.SaveLoadData;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.PipedInputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Door devices played by Robolectric's Bluetooth shadows. They share one RFCOMM socket, whose
 * sink holds what the app wrote.
 */
public class DoorDevice {
    public static final String MAC = "00:11:22:33:44:55";
    public static final String ID = "12:34:56:78:9A:BC";

    public static BluetoothDevice device(String name, String mac) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    public static void bond(BluetoothDevice... devices) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
    }

    /** Bonds and chooses the door "Brána" and stores the phone's ID. */
    public static void choose(Context context) {
        bond(device("Brána", MAC));
        SaveLoadData data = new SaveLoadData(context);
        data.saveDeviceName("Brána");
        data.saveDeviceMac(MAC);
        data.saveId(ID);
    }

    public static ShadowBluetoothSocket socket() throws Exception {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.randomUUID()));
    }

    /** What reached the door, waiting up to 5 s for the ID's length. */
    public static String received() throws Exception {
        PipedInputStream sink = socket().getOutputStreamSink();
        for (int i = 0; i < 100 && sink.available() < ID.length(); i++) {
            Thread.sleep(50);
        }
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    /** Runs the main looper until the condition holds, at most 5 s. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    /** Lets ringtones play, and collects the players they make. */
    public static List<MediaPlayer> listenForSound(Context context) {
        final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        return players;
    }

    public static boolean played(List<MediaPlayer> players) throws Exception {
        return idleUntil(() -> !players.isEmpty() && players.get(0).isPlaying());
    }
}
