/*
 * Runs the terminal's main screen. On creation it shows a loading layout and waits a configured
 * delay. It then either asks for an access password or starts the clock and printer services, and
 * finally swaps in a first fragment chosen from the stored terminal's state. A bottom navigation
 * listener sends taps to login, reseller download, home, menu or bet-type fragments, and blocks
 * them behind a daily password when the terminal requires it. The shared dialog field lets key and
 * item handlers dismiss whichever dialog was shown last, and activity results are fed back into
 * PrinterService's static state.
 */
package com.ralbetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.orm.SugarRecord;
import com.ralbetro.BlueToothPrinter.BluetoothService;
import com.ralbetro.BlueToothPrinter.DeviceListActivity;
import com.ralbetro.Downloaders.DownloadCheckMultisaleKept;
import com.ralbetro.Downloaders.DownloadResellers;
import com.ralbetro.Downloaders.DownloadTerminalUpdates;
import com.ralbetro.Downloaders.DownloadVerifyVersion;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Senders.SenderMessage;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;

public class TerminalScreen extends AppCompatActivity {

    /**
     * Request codes read back in onActivityResult; each value selects one case of its switch, so
     * the values must stay distinct.
     */
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_ADD_NEW_CONTACT = 32;
    public static final int REQUEST_SHARE = 40;
    public static final int REQUEST_SHARE_TEXT = 41;
    public static final int REQUEST_UPDATE_APP = 42;

    /**
     * Static, so other code can read it through getActivityVisible without an instance; it is set
     * true in onCreate and onResume and false in onPause.
     */
    private static boolean activityVisible = true;

    /**
     * Holds the most recently created dialog, either the multisale chooser or the password prompt;
     * handlers dismiss through this field, so creating another dialog replaces the reference.
     */
    AlertDialog dialog;

    /**
     * Returning true marks the tapped item as selected; the paths that fall through to the final
     * return false leave the previous selection highlighted.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
        // With no stored terminal, every tab leads to the login screen.
        if (Terminal.getTerminal(false) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Login()).commit();
            return true;
        } else if (Terminal.getTerminal(false).isMultisaleTerminal() && Terminal.getTerminal(true) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadResellers()).commit();
        } else {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Each tab repeats the same daily-password check, so a blocked terminal
                    // reaches no screen until checkPermission succeeds.
                    if (Terminal.getTerminal(false).isAskForDailyPassword() && Terminal.getTerminal(false).isDailyTerminalBlocking()) {
                        readAccessPassword(0, true);
                    } else {
                        getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                    }
                    return true;
                case R.id.navigation_dashboard:
                    if (Terminal.getTerminal(false).isAskForDailyPassword() && Terminal.getTerminal(false).isDailyTerminalBlocking()) {
                        readAccessPassword(0, true);
                    } else {
                        getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).addToBackStack(null).commit();
                    }
                    return true;
                case R.id.navigation_notifications:
                    if (Terminal.getTerminal(false).isAskForDailyPassword() && Terminal.getTerminal(false).isDailyTerminalBlocking()) {
                        readAccessPassword(0, true);
                    } else if (Terminal.getTerminal(false).isMultisaleTerminal()) {
                        // Index 0 only displays the current terminal id; only index 1, the change
                        // option, acts in the click handler.
                        ArrayList<String> item1 = new ArrayList<>();
                        item1.add("Terminal " + Terminal.getTerminal(true).getIdTerminal());
                        item1.add("Alterar Terminal");

                        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
                        aBuilder.setTitle("Multirevenda");

                        ArrayAdapter aAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, item1);

                        aBuilder.setSingleChoiceItems(aAdapter, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Dismisses through the field rather than the parameter; the field
                                // is assigned before show, so it refers to this chooser.
                                TerminalScreen.this.dialog.dismiss();

                                if (item == 1) {
                                    // Deleting the selected terminal record and clearing the
                                    // tables before the reseller download means the user must pick
                                    // a terminal again.
                                    SugarRecord.delete(Terminal.getTerminal(true));
                                    Utils.clearAllTables(false);

                                    getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadResellers()).addToBackStack(null).commit();
                                }
                            }

                        });

                        // The bet-type screen is loaded before the chooser is shown, so it sits
                        // under the dialog whatever the user picks.
                        startGamble();

                        dialog = aBuilder.create();
                        dialog.show();
                    } else {
                        if (Terminal.getTerminal(false).isAskForDailyPassword() && Terminal.getTerminal(false).isDailyTerminalBlocking()) {
                            readAccessPassword(0, true);
                        } else {
                            startGamble();
                        }
                    }
                    // Breaking here reaches return false, so the notifications tab never stays
                    // highlighted.
                    break;
            }
        }

        return false;
    };

    /**
     * The code argument is only passed on to checkPermission and back on a retry.
     * dailyTerminalUnlock chooses both the outcome and the buttons: when true, success shows the
     * daily message sender and there is no cancel; when false, success starts the services and
     * cancel finishes the activity.
     */
    public void readAccessPassword(final int code, boolean dailyTerminalUnlock) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Senha Acesso");

        // Set an EditText view to get user input
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_input_number, (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), false);
        final EditText input = (EditText) dialogLayout.findViewById(R.id.editTextPouleId);

        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint("Senha Acesso");
        input.requestFocus();

        // Enter submits the same way as the OK button, but it dismisses through the dialog field,
        // which holds this prompt once create has run.
        input.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                dialog.dismiss();
                checkPermission(code, input.getText().toString(), dailyTerminalUnlock);
                return true;
            }
            return false;
        });

        alert.setView(dialogLayout);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                checkPermission(code, input.getText().toString(), dailyTerminalUnlock);
                dialog.dismiss();
            }
        });

        // The cancel button appears only outside the daily unlock, so a daily-blocked terminal
        // cannot dismiss the prompt with a button.
        if (!dailyTerminalUnlock) {
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                    dialog.dismiss();
                }
            });
        }

        this.dialog = alert.create();

        // The soft-input mode is set before show so the keyboard opens with the dialog.
        this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.dialog.show();
    }

    /**
     * Compares the entered text exactly with the stored access password. A mismatch reopens the
     * prompt with the same arguments, so the user is asked repeatedly until the password matches
     * or, outside the daily unlock, until cancel is pressed.
     */
    private void checkPermission(int code, String password, boolean dailyTerminalUnlock) {
        if (password.equals(Terminal.getTerminal(false).getAccessPassword())) {
            if (dailyTerminalUnlock) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderMessage(getString(R.string.default_daily_message))).commit();
            } else {
                startServices();
            }
        } else {
            readAccessPassword(code, dailyTerminalUnlock);
        }
    }

    /**
     * Replaces the loading layout with the navigation layout, then picks the first fragment. A
     * terminal with status 2 whose stored version equals the installed one gets the new-version
     * warning; a multisale terminal gets the kept-multisale check; any other terminal gets the
     * update download; with no terminal, version verification runs.
     */
    private void showFristScreen() {
        setContentView(R.layout.terminal_screen);

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (Terminal.getTerminal(false) != null) {
            if (Terminal.getTerminal(false).getApplicationStatus() == 2 && Terminal.getTerminal(false).getVersion().equals(Utils.getAplicationVersion(this))) {
                Utils.replaceFragment(fragmentManager, new ShowMessage(getString(R.string.warning_new_version), null, -1));
            } else if (Terminal.getTerminal(false).isMultisaleTerminal()) {
                Utils.replaceFragment(fragmentManager, new DownloadCheckMultisaleKept());
            } else {
                Utils.replaceFragment(fragmentManager, new DownloadTerminalUpdates());
            }

        } else {
            Utils.replaceFragment(fragmentManager, new DownloadVerifyVersion(true));
        }
    }

    /**
     * When the terminal's Bluetooth printer flag is false, this method re-posts itself every
     * delay_screen interval until PrinterService.bluetoothStart becomes true. When the flag is
     * true, or there is no terminal, the first screen shows at once.
     */
    private void startTerminal() {
        if (Terminal.getTerminal(false) != null) {
            if (!Terminal.getTerminal(false).isBluetoothPrinterEnabled()) {
                if (PrinterService.bluetoothStart) {
                    showFristScreen();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTerminal();
                        }
                    }, getResources().getInteger(R.integer.delay_screen));
                }
            } else {
                showFristScreen();
            }
        } else {
            showFristScreen();
        }
    }

    /**
     * Requires an active or connecting network. Without one, it shows a toast and finishes the
     * activity, so neither service starts.
     */
    private void startServices() {
        final ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
            startService(new Intent(this, ClockService.class));
            startService(new Intent(this, PrinterService.class));

            // PrinterService receives this activity through a static setter, so the printer code
            // can reach the current screen.
            PrinterService.setActivityCorrent(this);

            // The delay gives the just-started services time to run before startTerminal checks
            // PrinterService.bluetoothStart.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTerminal();
                }
            }, getResources().getInteger(R.integer.delay_screen));
        } else {
            Toast.makeText(this, "Dispositivo sem acesso à internet!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Asks for a password only when a stored terminal requests one; otherwise the services start
     * directly. After a correct password, checkPermission starts them instead.
     */
    private void start() {
        if (Terminal.getTerminal(false) != null && Terminal.getTerminal(false).isRequestAccessPassword()) {
            readAccessPassword(0, false);
        } else {
            startServices();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The terminal is read before super.onCreate so the night mode is decided before the theme
        // applies. The mode is reset to off first because setDefaultNightMode is process-wide and
        // a previous choice would otherwise persist.
        final Terminal terminal = Terminal.getTerminal(false);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        if (terminal != null && terminal.isDark_theme()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        // No saved fragment is restored: a recreated activity runs its start-up again, which
        // replaces them, and most screens can be built only with their constructors' arguments.
        super.onCreate(null);

        activityVisible = true;

        setContentView(R.layout.fragment_download);

        Utils.setAplicationTitle(this, getString(R.string.app_title_view));
        ((TextView) findViewById(R.id.labelDownloader)).setText("Inicializando\nAplicação");

        // Delaying start keeps the loading text on screen for delay_screen milliseconds before a
        // dialog or service start follows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, getResources().getInteger(R.integer.delay_screen));
    }

    /**
     * Feeds results of the Bluetooth, contact, sharing and update activities back into
     * PrinterService's static fields; REQUEST_UPDATE_APP is accepted and ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("resultCode", "" + resultCode);
        Log.e("requestCode", "" + requestCode);

        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                    // The address is checked first because BluetoothAdapter.getRemoteDevice throws
                    // on a malformed address.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        BluetoothDevice device = PrinterService.mBluetoothAdapter.getRemoteDevice(address);
                        PrinterService.mService.connect(device);
                    }
                }

                // Cleared whatever the result, including a cancelled picker, so a later connection
                // attempt is not treated as still pending.
                PrinterService.impressoraConecting = false;
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // Once Bluetooth is enabled, a new BluetoothService is built on
                    // PrinterService's handler; refusing to enable it closes the activity.
                    PrinterService.mService = new BluetoothService(this, PrinterService.mHandler);
                    PrinterService.requestBluetoothOn = false;
                } else {
                    Log.d("Impressora", "BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case REQUEST_ADD_NEW_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    // After a contact is added successfully, the share options are offered again.
                    PrinterService.showShareOptions();
                }
                break;
            case REQUEST_SHARE:
                // The share image is cleared on any result, including a cancelled share.
                PrinterService.clearShareImage();
                break;
            case REQUEST_SHARE_TEXT:
                // Returning from a text share shows the home screen, whatever the result code.
                getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                break;
            case REQUEST_UPDATE_APP:
                break;
        }
    }

    private void startGamble() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new ShowSelectBetType(0, "")).commit();
    }

    public static boolean getActivityVisible() {
        return activityVisible;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    protected void onStart() {
        Log.e("on", "Start T");
        super.onStart();
    }

    protected void onResume() {
        Log.e("on", "Resume T");
        activityVisible = true;
        super.onResume();
    }

    @Override
    protected void onRestart() {
        Log.e("TerminalScreen", "onRestart");

        // Both services are started again on restart, matching startServices, without repeating
        // the network check.
        startService(new Intent(this, ClockService.class));
        startService(new Intent(this, PrinterService.class));
        super.onRestart();
    }

    @Override
    protected void onPause() {
        Log.e("TerminalScreen", "onPause");

        activityVisible = false;

        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e("TerminalScreen", "onStop");

        final Terminal terminal = Terminal.getTerminal(false);

        // For this printer flag, stopping the activity ends the whole process instead of letting
        // it idle in the background.
        if (terminal != null && terminal.isArny_printer()) {
            finish();
            System.exit(0);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e("TerminalScreen", "onDestroy");

        // Only PrinterService is stopped here; ClockService keeps running after the activity is
        // destroyed.
        stopService(new Intent(this, PrinterService.class));
        super.onDestroy();
    }

}
