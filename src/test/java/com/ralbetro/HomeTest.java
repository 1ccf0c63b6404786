/*
 * Robolectric tests for the Home screen, the sync started from the menu or by the clock, and the
 * daily unlock. Each test logs in, edits rows in the server's in-memory tables, taps the bottom
 * bars and idles the main looper. It then checks the screen, the locally stored Terminal and the
 * server's records. The clock tests need the looper to keep pace with wall time. idleInRealTime
 * does that, and the inStepSince field carries its last sync point from one call to the next
 * within a test. find returns a server row by table and id, and text reads a label of the current
 * activity.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbetro.Downloaders.DownloadTerminalUpdates;
import com.orm.SugarRecord;
import com.ralbetro.Objects.LotteryScheduleException;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Home (terminal, role, clock, printer), the sync (menu "Transmitir" and the automatic one)
 * and the daily unlock.
 */
public class HomeTest extends AppHost {

    @Test
    public void homeShowsTheTerminalItsRoleTheRunningClockAndThePrinter() throws Exception {
        login();
        assertTrue(texts(), screen() instanceof Home);
        assertEquals("1001", text(R.id.labelIdTerminal));
        assertEquals("Vendedor 0742", text(R.id.labelType));
        String clock = text(R.id.labelRelogio);
        // Polls up to 300 rounds of about 100 ms of real time each, so the clock label has roughly
        // 30 seconds to change before the assertion below reports both readings.
        for (int i = 0; i < 300 && text(R.id.labelRelogio).equals(clock); i++) {
            idleInRealTime();
        }
        // The two readings are compared as strings, so the later reading must sort after the
        // first.
        assertTrue(clock + " / " + text(R.id.labelRelogio), text(R.id.labelRelogio).compareTo(clock) > 0);
        // Before pairing, the printer icon is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iconeImpressora).getVisibility());

        pairPrinter();
        // Home is entered again through the bottom bar after pairing, and only then is the icon
        // read.
        tapBar(R.id.navigation, R.id.navigation_home);
        assertTrue(texts(), screen() instanceof Home);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iconeImpressora).getVisibility());
    }

    @Test
    public void transmitirAppliesAndConsumesEveryUpdateThenRefreshesTheBalance() {
        login();
        // Read before the sync, because the last check expects exactly 100 more than this reading.
        double balance = Terminal.getTerminal(false).getBalance();
        // What the feed's updates carry is changed on the server after the login
        find("schedule_overrides", 212).put("name", "LK Noite Extra");
        find("terminal_configs", 1).put("header_message", "NOVO CABECALHO");
        ((Map<String, Object>) find("resellers", 42).get("reseller_config")).put("credit_limit", 7000.0);
        find("terminals", 1001).put("access_password", "4321");
        find("resellers", 42).put("opening_balance", 250.0);

        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Transmitir");
        idleUntilChainEnds();
        // This text is shown during the sync, before the next tap moves past it.
        assertTrue(texts(), texts().contains("Sorteio especial no sábado. Boa sorte!"));
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        idleUntilChainEnds();

        assertTrue(texts(), screen() instanceof Home);
        // Only updates addressed to terminal 1001 must carry consumed_at; rows for other terminals
        // are ignored.
        for (Map<String, Object> update : server.records("terminal_updates")) {
            if (((Number) update.get("terminal_id")).intValue() == 1001) {
                assertNotNull(update.toString(), update.get("consumed_at"));
            }
        }
        Terminal terminal = Terminal.getTerminal(false);
        assertEquals("LK Noite Extra", ScheduleOverride.getScheduleByIdLotterySchedule(212).getLabelName());
        assertEquals("NOVO CABECALHO", terminal.getHeaderMessage());
        assertEquals(7000.0, terminal.getCreditLimit(), 0.001);
        assertEquals("4321", terminal.getAccessPassword());
        assertEquals(balance + 100, terminal.getBalance(), 0.001);
        // The whole-table reload of the schedule exceptions replaces them, as the other tables
        assertEquals(2, SugarRecord.count(LotteryScheduleException.class));
    }

    @Test
    public void nextDayTheAutomaticSyncBlocksTheTerminalUntilItsAccessPassword() {
        // Set before login, so the terminal downloaded at login already carries
        // ask_for_daily_password.
        find("terminal_configs", 2).put("ask_for_daily_password", true);
        login("5011", "50115011");
        assertEquals("Cliente", text(R.id.labelType));

        // A day later the clock comes from the server again, and Home syncs once 2 minutes passed
        server.setClock(LocalDate.now().plusDays(1).atTime(10, 5));
        // The label is expected to start with the date in dd/MM/yyyy form, and the loop idles one
        // step at a time, at most 200 times, until it does.
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        for (int i = 0; i < 200 && !text(R.id.labelRelogio).startsWith(tomorrow); i++) {
            idle(1);
        }
        // Then idles in real time, at most 300 rounds, until Home is left for the sync screen.
        for (int i = 0; i < 300 && screen() instanceof Home; i++) {
            idleInRealTime();
        }
        assertTrue(texts(), screen() instanceof DownloadTerminalUpdates);
        idleUntilChainEnds();
        assertTrue(texts(), screen() instanceof Home);

        // A tap on Home or Menu asks for the access password; a wrong one asks again
        tapBar(R.id.navigation, R.id.navigation_home);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Senha Acesso", shadowOf(prompt).getTitle().toString());
        // A wrong password closes the prompt and opens a new one; assertNotSame proves it is a
        // fresh dialog and not the old one still showing.
        enterAccessPassword(prompt, "0000");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        enterAccessPassword(again, "1234");
        // The fixed idle gives the correct password's check time to end in the toast below.
        idle(4);
        assertEquals("Terminal liberado.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(), screen() instanceof Home);
        // The newest message row is the one sent on unlocking: the app's default daily text, for
        // terminal 5011.
        Map<String, Object> message = server.records("messages").get(server.records("messages").size() - 1);
        assertEquals(app().getString(R.string.default_daily_message), message.get("text"));
        assertEquals(5011, ((Number) message.get("terminal_id")).intValue());
        // Once unlocked, the Menu tab opens Menu without asking for the password again.
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        assertTrue(texts(), screen() instanceof com.ralbetro.Menu.Menu);
    }

    @Test
    public void aShutdownUpdateWipesTheTerminalAndClosesTheApp() {
        login("1002", "22334455");
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Transmitir");
        // A fixed idle is used here instead of waiting for the chain, and then the update must be
        // consumed, no terminal stored and the activity finishing.
        idle(6);
        assertNotNull(find("terminal_updates", 17).get("consumed_at"));
        assertNull(Terminal.getTerminal(false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUpdateTheTerminalCannotApplyEndsTheSyncAtHomeUnconsumed() {
        login();
        server.records("terminal_updates").clear();
        // The feed is reduced to this one update, wrapped in a HashMap because Map.of is immutable
        // and consumed rows receive a consumed_at.
        server.records("terminal_updates").add(new HashMap<>(Map.of("id", 90, "terminal_id", 1001, "entity_type", "ChangeServer")));
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Transmitir");
        idleUntilChainEnds();
        assertTrue(texts(), screen() instanceof Home);
        // The sync returns to Home, but the row keeps no consumed_at.
        assertNull(find("terminal_updates", 90).get("consumed_at"));
    }

    /**
     * System.nanoTime of the last sync with the looper, where 0 means not yet started; JUnit 4
     * creates a new test instance for each test, so it starts at 0 in each one.
     */
    private long inStepSince;

    /**
     * Lets the app run about a tenth of a second with its looper kept in step with real time:
     * ClockService's clock ticks on a real-time timer, and Home compares it once a second. The
     * looper runs for as long as real time took since the last call, however busy the machine.
     */
    private void idleInRealTime() {
        // On the first call the reference is now, so the first round idles only the roughly 100 ms
        // slept.
        if (inStepSince == 0) {
            inStepSince = System.nanoTime();
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        long now = System.nanoTime();
        // Advances the looper by exactly the real time elapsed; for example, if the sleep and the
        // round took 130 ms, the looper moves 130 ms, so its timers never drift from wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - inStepSince));
        inStepSince = now;
        idle(0);
    }

    private String text(int id) {
        // Expects the id to be a TextView in the current activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Map<String, Object> find(String table, int id) {
        for (Map<String, Object> row : server.records(table)) {
            // Ids are compared through Number.intValue because rows hold them as Integer or Long.
            if (((Number) row.get("id")).intValue() == id) {
                return row;
            }
        }
        // The failure message names the table and the id that matched no row.
        throw new AssertionError(table + " " + id);
    }

    private void enterAccessPassword(AlertDialog prompt, String password) {
        ((EditText) prompt.findViewById(R.id.editTextPouleId)).setText(password);
        // The positive button triggers the check, and idle(1) lets its result appear.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
    }
}
