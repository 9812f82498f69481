/*
 * Main screen: shows the saved target device name, opens the door on a button press and hosts a
 * navigation drawer for device choice, settings, a web page and sharing. Each onStart reloads
 * SaveLoadData, calls onBt, handles a first run when no ID is stored, and starts or stops
 * BtAutoOpenService to match the saved auto-open switch. Other classes drive the screen through
 * the static handler with a "BT_KEY" string in the message bundle. "show" and "cancle" disable and
 * re-enable the open button, and "exit" finishes the activity.
 */
package com.ixnoro.app.btkey.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoro.app.btkey.R;
import com.ixnoro.app.btkey.operations.BtAutoOpenService;
import com.ixnoro.app.btkey.operations.BtCommunications;
import com.ixnoro.app.btkey.operations.SaveLoadData;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Button buttonOpenDoor;
    TextView textDevice;

    SaveLoadData saveLoadData;
    BtCommunications btCommunications;

    Bundle bundle;

    ProgressDialog progressDialog;

    String urlFacebook = "https://social.example/company/";
    String urlIxnoro = "http://downloads.example/documents/bt-key.apk";

    /**
     * Static so other activities can post to it. It is null until onCreate runs, is replaced
     * each time onCreate runs, and is cleared in onDestroy.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        textDevice = findViewById(R.id.text_device);
        buttonOpenDoor = findViewById(R.id.button_open_door);

        // Created in onCreate on the main thread, so this Handler uses the main looper and can
        // touch views directly; a value that matches no case is ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                bundle = msg.getData();

                String value = bundle.getString("BT_KEY");

                switch (value) {
                    case "show":
                        try {
                            buttonOpenDoor.setEnabled(false);
                        } catch (Exception e) {

                        }
                        break;
                    case "cancle":
                        try {
                            buttonOpenDoor.setEnabled(true);
                        } catch (Exception e) {

                        }
                        break;
                    case "exit":
                        // QuestionDialogActivity sends this as it opens, which closes this screen
                        // behind the dialog.
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-created on every start so that changes made in other screens, such as a new device
        // choice, show on return.
        saveLoadData = new SaveLoadData(MainActivity.this);
        btCommunications = new BtCommunications();

        textDevice.setText(saveLoadData.loadDeviceName());

        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Odesílám příkaz");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);

        btCommunications.onBt();

        // An empty stored ID marks a first run or wiped data. Then getMyMac is called, and on
        // Android P and later the firstStart dialog leads to SettingsActivity, which displays the
        // stored ID.
        if (saveLoadData.loadId().equals("")) {
            btCommunications.getMyMac(MainActivity.this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                firstStart(MainActivity.this);
            }
        }

        // Runs on every start, so the service always follows the saved switch, even after it was
        // changed in SettingsActivity.
        if (saveLoadData.loadAutoOpenState()) {
            startService(new Intent(this, BtAutoOpenService.class));
        } else {
            stopService(new Intent(this, BtAutoOpenService.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field stops other classes from posting to a destroyed activity;
        // QuestionDialogActivity.command catches the null case.
        handler = null;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_info) {
            infoDialog();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_device) {
            Intent intent = new Intent(MainActivity.this, ListBtDevicesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_facebook) {
            openWeb(urlFacebook);
        } else if (id == R.id.nav_share) {
            share(urlIxnoro);
        }

        // The drawer closes for every item, including items that match no branch, and the
        // selection is always reported as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed, so an open drawer closes before the activity does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void infoDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Informace")
                .setMessage("" +
                        "Název:" + " " + "BT Key" + "\n" +
                        "Verze:" + " " + this.getResources().getString(R.string.version_name) + "\n" +
                        "Číslo sestavy:" + " " + "260220" + "\n\n" +
                        "©Acme 2020" + "\n" +
                        "Acme Works, s.r.o.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public void openListDialog(final Context context) {
        new AlertDialog.Builder(this)
                .setTitle("Upozornění")
                .setMessage("Aplikace nemá nastaveno žádné cílové zařízení. Vyberte ze seznamu alespoň jedno zařízení.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Leads straight to the device list so that a target can be chosen.
                        Intent intent = new Intent(context, ListBtDevicesActivity.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                })
                .show();
    }

    public void firstStart(final Context context) {
        new AlertDialog.Builder(this)
                .setTitle("Upozornění")
                .setMessage("Aplikace je spuštěna poprvé, nebo byly v systémových nastaveních vymazána její data. Z tohoto důvodu bylo vygenerováno nové ID Bluetooth čipu. Toto ID nahlaste správci, který jej pak zadá, nebo změní v docházkovém systému.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, SettingsActivity.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Takes a View so it can serve as a click handler. A device name equal to "Nenastaveno" means
     * no target is set, so the user gets the dialog instead of a send.
     */
    public void openDoor(View view) {
        if (!saveLoadData.loadDeviceName().equals("Nenastaveno")) {
            new BtCommunications().sendList(MainActivity.this);
        } else {
            openListDialog(MainActivity.this);
        }
    }

    public void openWeb(String url) {
        // Starting an activity for the URL throws when no app can handle it, and the toast reports
        // that instead.
        try {
            Intent browser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(browser);
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Webovou adresu se nepodařilo otevřít", Toast.LENGTH_SHORT).show();
        }
    }

    public void share(String value) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, value);
        sendIntent.setType("text/plain");
        // Wraps the plain-text share in a chooser with an empty title, so the user picks the
        // target app each time.
        startActivity(Intent.createChooser(sendIntent, ""));
    }
}
