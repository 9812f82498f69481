/*
 * Settings screen whose switches and delay buttons write straight into SaveLoadData. onStart
 * creates the SaveLoadData that the listeners rely on, restores every switch under the restoring
 * flag, and shows the delay and the stored ID. Turning auto-open on forces the sound and
 * off-after-send options off, locks them and starts BtAutoOpenService. Turning it off unlocks them
 * and stops the service. The auto-open delay moves one second per press within 5 to 30 seconds.
 */
package com.ixnoro.app.btkey.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ixnoro.app.btkey.R;
import com.ixnoro.app.btkey.operations.BtAutoOpenService;
import com.ixnoro.app.btkey.operations.BtCommunications;
import com.ixnoro.app.btkey.operations.PlaySound;
import com.ixnoro.app.btkey.operations.SaveLoadData;

public class SettingsActivity extends AppCompatActivity {
    Switch switchBtOff;
    Switch switchBtQuestion;
    Switch switchBtSound;
    Switch switchAutoOpen;
    TextView textMacAddress;
    TextView textDelayValue;
    Button buttonUpDelay;
    Button buttonDownDelay;

    SaveLoadData saveLoadData;
    BtCommunications btCommunications;

    /** True while onStart puts the saved states back: no sound and no warning then. */
    boolean restoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        setTitle("Nastavení");

        switchBtOff = findViewById(R.id.switch_bt_off);
        switchBtQuestion = findViewById(R.id.switch_bt_question);
        switchBtSound = findViewById(R.id.switch_bt_sound);
        switchAutoOpen = findViewById(R.id.switch_bt_auto_open);
        textMacAddress = findViewById(R.id.textMacAddress);
        textDelayValue = findViewById(R.id.text_delay_value);

        buttonUpDelay = findViewById(R.id.button_up_delay);
        buttonDownDelay = findViewById(R.id.button_down_delay);

        // These listeners use saveLoadData, which exists only from onStart on; the setChecked
        // calls that can fire them all run in onStart after it is assigned.
        switchBtOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveLoadData.saveOffAfterSendState(isChecked);
            }
        });

        switchBtQuestion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveLoadData.saveQuestionDialogState(isChecked);
            }
        });

        switchBtSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveLoadData.savePlaySoundState(isChecked);

                // A sample sound plays only when the user turns the switch on, not when onStart
                // restores it.
                if (isChecked && !restoring) {
                    new PlaySound(SettingsActivity.this.getApplicationContext()).start();
                }
            }
        });

        switchAutoOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener still runs during a restore when the state changes, so the service
                // is started or stopped then as well.
                saveLoadData.saveAutoOpenState(isChecked);

                if (isChecked) {
                    if (!restoring) {
                        autoOpenWarningDialog(getApplicationContext());
                    }

                    saveLoadData.saveOffAfterSendState(false);
                    saveLoadData.savePlaySoundState(false);

                    // These calls fire the sound and off-after-send listeners, which save false
                    // once more.
                    switchBtSound.setChecked(false);
                    switchBtOff.setChecked(false);

                    switchBtSound.setEnabled(false);
                    switchBtOff.setEnabled(false);

                    Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), BtAutoOpenService.class);

                    startService(intent);
                } else {
                    switchBtSound.setEnabled(true);
                    switchBtOff.setEnabled(true);

                    Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), BtAutoOpenService.class);

                    SettingsActivity.this.stopService(intent);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        saveLoadData = new SaveLoadData(SettingsActivity.this);

        // setChecked only calls a listener when the state actually changes, so restoring a value
        // that matches the current switch does nothing.
        restoring = true;
        switchBtOff.setChecked(saveLoadData.loadOffAfterSendState());
        switchBtQuestion.setChecked(saveLoadData.loadQuestionDialogState());
        switchBtSound.setChecked(saveLoadData.loadPlaySoundState());
        switchAutoOpen.setChecked(saveLoadData.loadAutoOpenState());
        restoring = false;

        textDelayValue.setText(saveLoadData.loadAutoOpenDelayValue() + "s");

        // Locks the two switches even when the setChecked above left auto-open unchanged and so
        // did not run its listener.
        if (saveLoadData.loadAutoOpenState()) {
            switchBtOff.setEnabled(false);
            switchBtSound.setEnabled(false);
        }

        textMacAddress.setText(saveLoadData.loadId());
    }

    public void upDelayValue(View view) {
        // The number is parsed by dropping the trailing "s": "12s" gives 12, one step up gives
        // "13s". At 30 the value stays 30 but is still saved.
        int valueDelay = Integer.parseInt(textDelayValue.getText().toString().substring(0, textDelayValue.length() - 1));

        if (valueDelay < 30) {
            valueDelay++;
        }

        textDelayValue.setText(valueDelay + "s");
        saveLoadData.saveAutoOpenDelayValue(valueDelay);
    }

    public void downDelayValue(View view) {
        int valueDelay = Integer.parseInt(textDelayValue.getText().toString().substring(0, textDelayValue.length() - 1));

        // This is the lower bound: at 5 the value stays 5 and is saved unchanged.
        if (valueDelay > 5) {
            valueDelay--;
        }

        textDelayValue.setText(valueDelay + "s");
        saveLoadData.saveAutoOpenDelayValue(valueDelay);
    }

    public void autoOpenWarningDialog(final Context context) {
        new AlertDialog.Builder(SettingsActivity.this)
                .setTitle("Upozornění")
                .setMessage("Tato funkce zabrání telefonu přejít do režimu spánku a bude udržovat Bluetooth stále zpnutý. Což zvýší spotřebu energie.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
