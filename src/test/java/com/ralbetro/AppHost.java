package com.ralbetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetro.Services.PrinterService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/**
 * The host of the app under Robolectric, as a device would be: the stand-in server, TerminalScreen
 * launched as the launcher launches it, the services it starts, and a user's taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected StandInServer server;
    protected TerminalScreen activity;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(8095);
        PrinterService.closeImpressora();
        PrinterService.bluetoothStart = false;
    }

    @After
    public void stopAll() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        server.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches TerminalScreen and runs through the start-up delays. */
    protected TerminalScreen launch() {
        activity = Robolectric.buildActivity(TerminalScreen.class).setup().get();
        idle(6);
        return activity;
    }

    /**
     * Lets the app run for the given number of half seconds of its clock, starting and stopping
     * the services it asks for on the way.
     */
    protected void idle(int halfSeconds) {
        for (int i = 0; i < halfSeconds; i++) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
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
            throw new AssertionError("no \"" + text + "\" on screen:\n" + texts());
        }
        View view = found.get(0);
        View parent = (View) view.getParent();
        while (!view.isClickable() && parent instanceof View && !(parent instanceof AdapterView)) {
            view = parent;
            parent = (View) view.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle(4);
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
