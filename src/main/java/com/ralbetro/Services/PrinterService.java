/*
 * Polls every two seconds to get a Bluetooth thermal printer connected through the current
 * activity, and offers static dialogs for printing a receipt or sharing its view as an image. Each
 * tick calls checkBluetoothPrinterConnected. That method asks the activity to turn Bluetooth on,
 * builds a BluetoothService wired to mHandler, and on a later tick opens DeviceListActivity once
 * so a printer can be picked. mHandler takes the BluetoothService messages, sets impressoraConect
 * and shows toasts. All of this shares public static fields, and activity must be set through
 * setActivityCorrent before ticks or dialogs use it. closeImpressora resets those fields so the
 * next tick starts the process over.
 */
package com.ralbetro.Services;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralbetro.BlueToothPrinter.BluetoothService;
import com.ralbetro.BlueToothPrinter.DeviceListActivity;
import com.ralbetro.Home;
import com.ralbetro.Interface.PrintingFragment;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrinterService extends Service {

    // Debugging
    private static final String TAG = "Main_Activity";
    /**
     * Gates the state-change log in mHandler.
     */
    private static final boolean DEBUG = true;

    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    /**
     * Request code used for both the BLUETOOTH_CONNECT and the WRITE_EXTERNAL_STORAGE permission
     * requests.
     */
    public static final int SOLICITAR_PERMISSAO = 1;

    // Intent request code
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;
    private static final int SPEECH_REQUEST_CODE = 0;

    // QR_Code size
    private static final int QR_WIDTH = 350;
    private static final int QR_HEIGHT = 350;

    // Encoding for Printing Text include Chinese, Korean and Thai
    private static final String CHINESE = "GBK";
    private static final String THAI = "CP874";
    private static final String KOREAN = "EUC-KR";
    private static final String BIG5 = "BIG5";

    // Name of the connected device
    public static String mConnectedDeviceName = null;

    // Object_Class reference for the BluetoothServices
    public static BluetoothAdapter mBluetoothAdapter = null;

    // Member object for the services
    public static volatile BluetoothService mService = null;

    /**
     * impressoraConect stops the polling work once true. impressoraConecting keeps the device
     * picker from opening again on each tick. requestBluetoothOn limits the enable prompt to one
     * request. All three are reset by closeImpressora.
     */
    public static volatile boolean impressoraConect = false;
    public static volatile boolean impressoraConecting = false;
    public static volatile boolean bluetoothStart = false;
    public static volatile boolean requestBluetoothOn = false;
    /**
     * Created once in connectePrinter and reused on each launch of the picker.
     */
    public static Intent serverIntent;

    private Timer timer = new Timer();

    /**
     * Activity that receives intents, permission requests, dialogs and toasts. The handler and
     * every static dialog method dereference it.
     */
    static AppCompatActivity activity;

    /**
     * Stored by showPrintOptions and passed to the Home fragment that clearShareImage shows.
     */
    public static String betPouleId;

    @Override
    public void onCreate() {
        super.onCreate();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Runs one check at once on the main thread. The timer's first run with zero delay then
        // follows on its own thread, and later runs come every 2000 ms.
        checkBluetoothPrinterConnected();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkBluetoothPrinterConnected();
            }
        }, 0, 2000);
    }

    @Override
    public void onDestroy() {
        if(timer != null) {
            timer.cancel();
        }
        // Clears the shared connection state so a new instance begins with the enable and pick
        // steps again.
        closeImpressora();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does nothing when there is no terminal or impressoraConect is already true. The Bluetooth
     * steps run only when isBluetoothPrinterEnabled() returns false. With the adapter off, it asks
     * once for Bluetooth to be turned on. With it on, the first pass only creates the
     * BluetoothService, and the picker opens on the next tick, two seconds later.
     */
    public void checkBluetoothPrinterConnected(){
        if (Terminal.getTerminal(false) != null && !impressoraConect) {
            if (!Terminal.getTerminal(false).isBluetoothPrinterEnabled()) {
                Log.e("Impressora", "Impressora Bluetooth");
                if (!mBluetoothAdapter.isEnabled()) {
                    Log.e("Impressora", "Bluetooth desligado");
                    if (activity != null && !requestBluetoothOn) {
                        requestBluetoothOn = true;
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // From the Android 12 level in Utils onward, the enable prompt needs
                        // BLUETOOTH_CONNECT. Without it, only the permission is requested. Because
                        // requestBluetoothOn is already true, the prompt is not retried until
                        // closeImpressora.
                        if(Build.VERSION.SDK_INT >= Utils.VERSION_SDK_ANDROID_12) {
                            if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(),
                                    Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]
                                        {Manifest.permission.BLUETOOTH_CONNECT}, SOLICITAR_PERMISSAO);
                            } else {
                                activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                            }
                        }  else {
                            activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        }
                    }
                } else {
                    Log.e("Impressora", "mBluetoothAdapter.isEnabled()");
                    if (mService == null) {
                        Log.e("Impressora", "mService null");
                        mService = new BluetoothService(getApplicationContext(), mHandler);
                    } else {
                        // Keeps the picker from being relaunched every two seconds while the user
                        // is still choosing.
                        if(impressoraConecting == false) {
                            connectePrinter();
                        }
                    }
                    bluetoothStart = true;
                }
            } else {
                Log.e("Impressora", "Sem Impressora");
                // When the terminal is not set up for the Bluetooth path, the flag is set only so
                // that later ticks skip all of this.
                impressoraConect = true;
            }
        }
    }

    public static void setActivityCorrent(AppCompatActivity correctActivity){
            activity = correctActivity;
    }

    public static AppCompatActivity getActivity(){
           return activity;
    }

    /**
     * Also clears DeviceListActivity.address, so the next connection has to pick a device again.
     * The BluetoothService reference is dropped, and the next tick with Bluetooth on builds a new
     * one.
     */
    public static void closeImpressora(){
        mConnectedDeviceName = null;
        serverIntent = null;
        mService = null;
        DeviceListActivity.address = null;
        impressoraConect = false;
        requestBluetoothOn =false;
        impressoraConecting = false;
    }


// The Handler that gets information back from the BluetoothService
    public static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    if(DEBUG) Log.i("Impressão", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // state 3: connected
                    if (msg.arg1 == 3) {
                        impressoraConect = true;
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(activity.getApplicationContext(),
                            "Impressora " + PrinterService.mConnectedDeviceName + " Conectado",
                            Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(activity.getApplicationContext(), msg.getData().getString(TOAST),
                            Toast.LENGTH_SHORT).show();

                    break;
                case MESSAGE_CONNECTION_LOST:// 连接断开
                    Toast.makeText(activity.getApplicationContext(), "Impressora Disconectada", Toast.LENGTH_SHORT).show();
                    impressoraConect = false;
                    break;
                case MESSAGE_UNABLE_CONNECT:// 无法连接设备
                    Toast.makeText(activity.getApplicationContext(), "Impressora Inacessível ",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The picker's result goes to activity. impressoraConecting stays true until closeImpressora.
     */
    public void connectePrinter() {
        // Launch the DeviceListActivity to see devices and do scan
        if(serverIntent == null) {
            serverIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
        }
        activity.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        impressoraConecting = true;
    }

    static boolean waitUser = false;

    /**
     * Shared by both option dialogs. Each show replaces it, and the click listeners dismiss
     * whichever dialog is current.
     */
    private static AlertDialog alerta;
    /**
     * Deletes the earlier shared image through its stored content URI; a SecurityException is only
     * logged. It then clears the stored path and replaces container_home with a new Home built
     * with betPouleId.
     */
    public static void clearShareImage(){
        Log.e("Path 2", Terminal.getTerminal(false).getSharedPath());
        Uri u = Uri.parse(Terminal.getTerminal(false).getSharedPath());
        try {
            int racunt = activity.getContentResolver().delete(u,null,null);
            Log.e("del", racunt + "");
        } catch (SecurityException s) {
            s.printStackTrace();
        }
        Terminal.getTerminal(false).setSharedPath("");
        activity.getSupportFragmentManager().beginTransaction().replace(
                R.id.container_home, new Home(betPouleId)).commit();

    }

    /**
     * If storage permission is missing, it only requests it, and the user has to choose Share
     * again afterwards. Otherwise it draws the R.id.print view into a bitmap of the view's size
     * and inserts it into MediaStore. It keeps the returned URI as the terminal's shared path and
     * sends it with ACTION_SEND under request code 40.
     */
    public static void toShare(){
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted; request the permission
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},SOLICITAR_PERMISSAO);
        } else {
            // Permission has already been granted
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            //generates bitmap from the print view
            Bitmap bitmap = Bitmap.createBitmap(
                    activity.findViewById(R.id.print).getWidth(),
                    activity.findViewById(R.id.print).getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            activity.findViewById(R.id.print).draw(canvas);
            //to write bytearray in outputstream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            // The previous share image is deleted first, so repeated shares do not pile up images.
            // This also resets the container to a new Home fragment.
            if(Terminal.getTerminal(false).getSharedPath() != null &&
                    !Terminal.getTerminal(false).getSharedPath().isEmpty()){
                clearShareImage();
            }
            String path = MediaStore.Images.Media.insertImage(
                    activity.getContentResolver(), bitmap, "Compartilhamento", null);
            Terminal.getTerminal(false).setSharedPath(path);
            Log.e("Path 1",Terminal.getTerminal(false).getSharedPath());
            Uri uri = Uri.parse(Terminal.getTerminal(false).getSharedPath());

            //Share intent
            share.putExtra(Intent.EXTRA_STREAM, uri);
            //pass intent
            activity.startActivityForResult(share, 40);
        }
    }


    /**
     * Opens the contacts app's insert screen for a new raw contact, using request code 32.
     */
    public static void insertNewContact(){
        Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
        addContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        activity.startActivityForResult(addContactIntent, 32);
    }

    /**
     * Item 0 shares the printed view. Item 1 adds a contact, but only above API level O_MR1; older
     * versions get a toast instead. The dialog is dismissed after either choice.
     */
    public static void showShareOptions(){
        List<String> list = new ArrayList<>();
        list.add("Contato Existente");
        list.add("Novo Contato");
        final CharSequence [] terminais = list.toArray(new String[list.size()]);
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_list_item_1, terminais );

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("CONTATO");
        // define a ação para quando um item é selecionado
        builder.setSingleChoiceItems( adapter,
                -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                PrinterService.toShare();
                                break;
                            case 1:
                                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                                    PrinterService.insertNewContact();
                                } else {
                                    Toast.makeText(activity.getApplicationContext(),
                                            "Versão do Android não permite adicionar contatos", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                        alerta.dismiss();
                    }
                }
        );
        alerta = builder.create();
        alerta.show();
    }

    /**
     * Item 0 prints through the fragment. Item 1 dismisses this dialog before showShareOptions
     * replaces alerta, so the first dialog is not left open.
     */
    public static void showPrinterOptions(final PrintingFragment printingFragment){
        List<String> list = new ArrayList<>();
        list.add("Imprimir");
        list.add("Compartilhar");
        final CharSequence [] terminais = list.toArray(new String[list.size()]);
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_list_item_1, terminais );


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("IMPRIMIR");
        // define a ação para quando um item é selecionado
        builder.setSingleChoiceItems( adapter,
                -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                printingFragment.printInThermalPrinter();
                                alerta.dismiss();
                                break;
                            case 1:
                                alerta.dismiss();
                                showShareOptions();
                                break;
                        }
                    }
                }
        );
        alerta = builder.create();
        alerta.show();
    }

    /**
     * The print menu appears only when isBluetoothPrinterEnabled() is false and the
     * BluetoothService reports STATE_CONNECTED. In every other case the user goes straight to the
     * share options.
     */
    public static void showPrintOptions(PrintingFragment printingFragment, String betPouleId){
        PrinterService.betPouleId = betPouleId;
        if(!Terminal.getTerminal(false).isBluetoothPrinterEnabled() &&
                PrinterService.mService != null && PrinterService.mService.getState() == BluetoothService.STATE_CONNECTED){
            showPrinterOptions(printingFragment);
        } else {
            showShareOptions();
        }
    }

}
