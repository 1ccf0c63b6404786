/*
 * Drives TerminalScreen through its start-ups under Robolectric. A first launch with nothing
 * stored lands on Login. After login(), the activity is torn down and rebuilt, and each start must
 * show the "Senha Acesso" prompt before any service starts. The second test sets server state just
 * before each start: it requires the access password and names a newer version before the first
 * start, then names the old version again before the last. That shows the last start's warning
 * comes from the app, not the server. Started services are read from the application's queue in
 * order, ClockService first and then PrinterService.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Start-up.
 */
public class StartUpTest extends AppHost {

    @Test
    public void withNoStoredTerminalTheStartShowsLogin() {
        launch();
        assertTrue(screen() instanceof Login);
        assertEquals("v3.0.2 - Login", activity.getTitle().toString());
    }

    @Test
    public void aStoredTerminalAsksItsAccessPasswordThenSyncsOrWarnsOfThePendingUpdate() {
        // Set before login() so the stored terminal's config carries the flag; without it
        // restart() would find no prompt and fail its assertions.
        server.records("terminal_configs").get(0).put("request_access_password", true);
        server.setCurrentVersion("Versao do APK 3.0.3");
        login();
        server.records("terminal_updates").clear();

        // Next start: nothing starts before the access password; a wrong one asks again
        AlertDialog prompt = restart();
        enterAccessPassword(prompt, "4321");
        // peekNextStartedService leaves the queue as it is, so null here proves the wrong password
        // started nothing, and the two pops below still see the first starts.
        assertNull(shadowOf(app()).peekNextStartedService());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        assertFalse(prompt.isShowing());

        // The right one starts the services, then the sync finds the newer version
        enterAccessPassword(again, "1234");
        // getNextStartedService removes each entry it returns, so these two lines also check the
        // order in which the services start.
        assertEquals(ClockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(PrinterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        idleUntilChainEnds();
        assertTrue(texts(), texts().contains(app().getString(R.string.warning_new_version)));
        tapBar(R.id.navigation_binary, R.id.navigation_cancel);
        idle(4);
        assertTrue(texts(), screen() instanceof Home);

        // The start after that shows the stored warning without asking the server
        server.setCurrentVersion("Versao do APK 3.0.2");
        enterAccessPassword(restart(), "1234");
        idleUntilChainEnds();
        assertTrue(texts(), screen() instanceof ShowMessage);
        assertTrue(texts(), texts().contains(app().getString(R.string.warning_new_version)));
    }

    /** Closes the running TerminalScreen and launches it again; returns the access password prompt. */
    private AlertDialog restart() {
        // The old activity goes through pause, stop and destroy before a new one is built, and
        // idle(1) lets the work those calls queue finish first.
        controller.pause().stop().destroy();
        idle(1);
        controller = Robolectric.buildActivity(TerminalScreen.class).setup();
        activity = controller.get();
        // Runs main-looper tasks posted up to two seconds ahead, so the access prompt is the
        // latest dialog when it is read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Senha Acesso", shadowOf(prompt).getTitle().toString());
        assertNull(shadowOf(app()).peekNextStartedService());
        return prompt;
    }

    /**
     * Types into the field with id editTextPouleId, clicks the positive button, then idles the
     * main looper so the click's effects have run before the caller asserts.
     */
    private void enterAccessPassword(AlertDialog prompt, String password) {
        ((EditText) prompt.findViewById(R.id.editTextPouleId)).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
