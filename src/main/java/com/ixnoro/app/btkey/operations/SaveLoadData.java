/*
 * Wraps one private SharedPreferences file named bt_key with a load and save pair for each
 * setting, so every part of the app reads and writes the same keys. Each save uses apply, which
 * updates the in-memory values at once and writes to disk in the background, so a load right after
 * a save already sees the new value. The defaults are an empty ID and MAC string, all switches
 * off, and a 10 s auto-open delay.
 */
package com.ixnoro.app.btkey.operations;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All saved state of the app, in one SharedPreferences file. Device names and MACs are stored as
 * ';'-joined strings, "Nenastaveno" being the name when no device is chosen.
 */
public class SaveLoadData {
    SharedPreferences preferences;

    public SaveLoadData(Context context) {
        // Each instance looks the file up by name, and MODE_PRIVATE keeps it readable only by this
        // app.
        preferences = context.getSharedPreferences("bt_key", Context.MODE_PRIVATE);
    }

    public String loadDeviceName() {
        return preferences.getString("device_name", "Nenastaveno");
    }

    public void saveDeviceName(String value) {
        preferences.edit().putString("device_name", value).apply();
    }

    public String loadDeviceMac() {
        // An empty string means no device is chosen. Otherwise the callers keep this string in
        // step with device_name, entry for entry, as the device list test shows.
        return preferences.getString("device_mac", "");
    }

    public void saveDeviceMac(String value) {
        preferences.edit().putString("device_mac", value).apply();
    }

    public String loadId() {
        return preferences.getString("id", "");
    }

    public void saveId(String value) {
        preferences.edit().putString("id", value).apply();
    }

    public boolean loadOffAfterSendState() {
        return preferences.getBoolean("off_after_send", false);
    }

    public void saveOffAfterSendState(boolean value) {
        preferences.edit().putBoolean("off_after_send", value).apply();
    }

    public boolean loadQuestionDialogState() {
        return preferences.getBoolean("question_dialog", false);
    }

    public void saveQuestionDialogState(boolean value) {
        preferences.edit().putBoolean("question_dialog", value).apply();
    }

    public boolean loadPlaySoundState() {
        return preferences.getBoolean("play_sound", false);
    }

    public void savePlaySoundState(boolean value) {
        preferences.edit().putBoolean("play_sound", value).apply();
    }

    public boolean loadAutoOpenState() {
        return preferences.getBoolean("auto_open", false);
    }

    public void saveAutoOpenState(boolean value) {
        preferences.edit().putBoolean("auto_open", value).apply();
    }

    /**
     * Seconds between two sends of the auto-open service, kept between 5 and 30 by Settings.
     */
    public int loadAutoOpenDelayValue() {
        // Ten seconds until Settings saves a value; the auto-open service multiplies this by 1000
        // to get its delay in milliseconds.
        return preferences.getInt("auto_open_delay", 10);
    }

    public void saveAutoOpenDelayValue(int value) {
        preferences.edit().putInt("auto_open_delay", value).apply();
    }
}
