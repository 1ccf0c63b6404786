package com.ralbetro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetro.BlueToothPrinter.DeviceListActivity;
import com.ralbetro.Gamble.StartBet;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.StandInServer;

/**
 * The host of the app under Robolectric, as a device would be: the stand-in server, TerminalScreen
 * launched as the launcher launches it, the services it starts, and a user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected StandInServer server;
    protected TerminalScreen activity;
    protected ActivityController<TerminalScreen> controller;
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PipedInputStream sink;
    private Thread printer;
    static final String PRINTER_ADDRESS = "00:11:22:33:44:55";
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(8095);
        // A fixed time of day, inside the terminal's selling hours and before every schedule's limit
        server.setClock(LocalDate.now().atTime(10, 0));
        PrinterService.closeImpressora();
        PrinterService.bluetoothStart = false;
    }

    @After
    public void stopAll() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        if (printer != null) {
            printer.interrupt();
        }
        server.stop();
        endProcess();
    }

    /**
     * A device ends the process with the run, and before the app is launched again. Here the
     * activity would stay registered with AppCompat, which applies a later night mode to every
     * activity it holds and recreates them.
     */
    private void endProcess() {
        if (activity != null) {
            activity.getDelegate().onDestroy();
        }
    }

    static {
        // Android's HttpURLConnection takes PATCH; the JDK's, which the app runs on here, refuses
        // it. The JDK's list of methods has a fixed size: PATCH takes the place of TRACE, which the
        // app never sends (java.net is opened to this in surefire's argLine).
        try {
            Field field = HttpURLConnection.class.getDeclaredField("methods");
            field.setAccessible(true);
            List<String> methods = Arrays.asList((String[]) field.get(null));
            if (!methods.contains("PATCH")) {
                methods.set(methods.indexOf("TRACE"), "PATCH");
            }
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches TerminalScreen and runs its start-up until the screen it leads to shows. */
    protected TerminalScreen launch() {
        endProcess();
        controller = Robolectric.buildActivity(TerminalScreen.class).setup();
        activity = controller.get();
        idleUntilChainEnds();
        return activity;
    }

    /**
     * Lets the app run until the chain of downloads and sends it is in has ended, that is until a
     * screen of neither Downloaders nor Senders shows (Login, Home, a message). Some steps wait in
     * real time (DownloadLogo answers on OkHttp's own thread, the start waits for PrinterService's
     * timer), so the bound is wide; past it the test fails with the screen's texts.
     */
    protected void idleUntilChainEnds() {
        for (int i = 0; i < 600; i++) {
            idle(1);
            Fragment shown = screen();
            String step = shown == null ? "" : shown.getClass().getPackage().getName();
            if (shown != null && !step.endsWith(".Downloaders") && !step.endsWith(".Senders")) {
                return;
            }
        }
        throw new AssertionError("the chain did not end:\n" + texts());
    }

    /** Launches the app and logs in as the given terminal, through Login and the download chain. */
    protected void login(String identification, String initPassword) {
        launch();
        type(R.id.editLogin, identification);
        type(R.id.editPassword, initPassword);
        tap(R.id.btn_confirmar);
        idleUntilChainEnds();
    }

    /** Logs in as the data file's normal terminal. */
    protected void login() {
        login("1001", "12345678");
    }

    /**
     * Pairs the printer as a user does: Bluetooth is on with a bonded printer, the Bluetooth
     * printer is turned on in the settings, PrinterService opens the picker and the printer is
     * chosen. Its bytes are then collected in printed.
     */
    protected void pairPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER_ADDRESS);
        shadowOf(device).setName("Impressora");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        // The app's socket is the device's socket; what is written to it comes out of its sink.
        // Bytes are taken from it only while printed is locked, so that printedBytes, once the
        // sink is empty, has every byte the app wrote.
        sink = shadowOf(device.createRfcommSocketToServiceRecord(SPP_UUID)).getOutputStreamSink();
        printer = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                while (true) {
                    int n;
                    synchronized (printed) {
                        n = sink.read(buffer, 0, Math.min(sink.available(), buffer.length));
                        printed.write(buffer, 0, n);
                    }
                    if (n > 0) {
                        // The pipe wakes a writer that waits for room only when its reader waits
                        // for bytes, which this one never does
                        synchronized (sink) {
                            sink.notifyAll();
                        }
                    } else {
                        Thread.sleep(5);
                    }
                }
            } catch (IOException | InterruptedException ignored) {
                // the socket was closed, or the test ended
            }
        });
        printer.setDaemon(true);
        printer.start();

        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Configurações");
        tapText("Ativar Impressora Bluetooth");
        choosePrinter();
    }

    /** Picks the printer in the device picker that the app opens, and waits until it connects. */
    protected void choosePrinter() throws InterruptedException {
        chooseDevice(waitForPicker(), 0);
        for (int i = 0; !PrinterService.impressoraConect; i++) {
            if (i == 300) {
                throw new AssertionError("the printer did not connect");
            }
            Thread.sleep(100);
            idle(1);
        }
    }

    /** Waits, in real time as PrinterService polls, for the device picker the app opens. */
    protected Intent waitForPicker() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            idle(1);
            // (passing over the permission requests that a screen may have made before)
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (new ComponentName(app(), DeviceListActivity.class).equals(started.intent.getComponent())) {
                    return started.intent;
                }
            }
        }
        throw new AssertionError("the device picker did not open");
    }

    /** Opens the device picker the app asked for and taps the given row (-1: backs out). */
    protected void chooseDevice(Intent picker, int row) {
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class, picker).setup();
        ListView list = controller.get().findViewById(R.id.paired_devices);
        if (row >= 0) {
            list.performItemClick(list.getChildAt(row), row, row);
        } else {
            controller.get().finish();
        }
        shadowOf(activity).receiveResult(picker, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        idle(2);
    }

    /** What the printer received, once it has taken all that the app wrote. */
    protected byte[] printedBytes() {
        for (int i = 0; i < 2000; i++) {
            synchronized (printed) {
                try {
                    if (sink == null || sink.available() == 0) {
                        return printed.toByteArray();
                    }
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the printer did not take what the app wrote");
    }

    /** What the printer received, as text. */
    protected String printedText() {
        return new String(printedBytes(), Charset.forName("IBM850"));
    }

    /** Forgets what the printer received so far. */
    protected void clearPrinted() {
        printedBytes();
        printed.reset();
    }

    /**
     * Lets the app run for the given number of half seconds of its main looper, starting and
     * stopping the services it asks for on the way. Each step also gives its background threads
     * (OkHttp's callbacks, the Bluetooth connection) a little real time.
     */
    protected void idle(int halfSeconds) {
        for (int i = 0; i < halfSeconds; i++) {
            runServices();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /*
     * ClockService's clock ticks on a java.util.Timer, one second a real second, while idle()
     * runs the looper ten times faster. The bet screens that wait for that clock get real time
     * from the two helpers below.
     */

    /**
     * Runs the app until StartBet shows, then lets its 1 s delay end only once the clock has
     * moved: StartBet takes a clock that did not move in that delay for a stopped one and goes
     * back Home.
     */
    protected void idleThroughStartBet() throws InterruptedException {
        for (int i = 0; !(screen() instanceof StartBet); i++) {
            if (i == 40) {
                throw new AssertionError("no StartBet on screen:\n" + texts());
            }
            idle(1);
        }
        String shown = ClockService.getFormattedClock();
        for (int i = 0; shown.equals(ClockService.getFormattedClock()); i++) {
            if (i == 600) {
                throw new AssertionError("the clock stopped at " + shown);
            }
            Thread.sleep(50);
        }
        idle(4);
    }

    /**
     * Taps a bar item of ValidOrMoreGames or PrintBet (awaiting confirmation) right after their
     * countdown (textView_text) moves: they ignore their bar on every tick the clock did not move.
     */
    protected void tapBarOnTick(int barId, int itemId) throws InterruptedException {
        TextView countdown = activity.findViewById(R.id.textView_text);
        String shown = countdown.getText().toString();
        for (int i = 0; shown.equals(countdown.getText().toString()); i++) {
            if (i == 600) {
                throw new AssertionError("the countdown stopped at " + shown);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tapBar(barId, itemId);
    }

    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            service.startCommand(0, 0);
        }
    }

    /** The fragment shown in container_home. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_home);
    }

    /** Every text on screen, the open dialog's first when one shows. */
    protected String texts() {
        StringBuilder out = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Types into the EditText of the given id on screen. */
    protected void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view of the given id on screen, then lets the app run. */
    protected void tap(int id) {
        activity.findViewById(id).performClick();
        idle(4);
    }

    /** Opens a Menu option that asks for a poule id and continues with the given one. */
    protected void enterPoule(String option, String pouleId) {
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText(option);
        type(R.id.edit_text_input, pouleId);
        tap(R.id.button_next);
    }

    /** Taps a bottom-bar item, then lets the app run. */
    protected void tapBar(int barId, int itemId) {
        View bar = activity.findViewById(barId);
        bar.findViewById(itemId).performClick();
        idle(4);
    }

    /** Taps the visible view whose text is the given one (the open dialog first), then lets the app run. */
    protected void tapText(String text) {
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            find(dialog.getWindow().getDecorView(), text, found);
        }
        if (found.isEmpty()) {
            find(activity.getWindow().getDecorView(), text, found);
        }
        if (found.isEmpty()) {
            // Rows below the screen are not built until the list is scrolled to them
            List<View> lists = new ArrayList<>();
            findLists(activity.getWindow().getDecorView(), lists);
            for (View list : lists) {
                for (int i = 0; i < ((ListView) list).getCount() && found.isEmpty(); i++) {
                    ((ListView) list).setSelection(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    find(list, text, found);
                }
            }
        }
        if (found.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" on screen:\n" + texts());
        }
        View view = found.get(0);
        ViewParent parent = view.getParent();
        while (!view.isClickable() && parent instanceof View && !(parent instanceof AdapterView)) {
            view = (View) parent;
            parent = view.getParent();
        }
        if (parent instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle(4);
    }

    private static void findLists(View view, List<View> lists) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            lists.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    private static void find(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
