/*
 * Tests of the menu entries that take a poule number: repeating a bet, reprinting the last bet and
 * cancelling a bet. They run against the bets in the server's data and compare the printer output
 * and server rows with what the screens show. printedSince isolates what one action printed.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.ralbetro.Bet.BetInputPouleId;
import com.ralbetro.Services.ClockService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Repeat a bet (menu 4), reprint the last bet (menu 18) and cancel a bet (menu 12).
 */
public class PouleTest extends AppHost {

    /** What the printer got since the given length, as text. */
    String printedSince(int from) {
        // The printer text only grows, so the length recorded before an action, taken as a
        // substring start, leaves just that action's output.
        return printedText().substring(from);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aBetIsRepeatedForAnotherScheduleReprintedAndCancelled() throws Exception {
        // Set before login, so the downloaded terminal config carries it.
        server.records("terminal_configs").get(0).put("reprint_only_last_bet", true);
        login();
        pairPrinter();
        // Today's date in the app's format is used for both the day button and the cancel receipt.
        String today = ClockService.getFormattedDate(ClockService.getClock());

        // Today's bet 10013789 (LK Noite, Grupo 07 and 16) again, for PT 11h
        enterPoule("Repetir Aposta", "10013789");
        // The first row of the options list holds the choice for today.
        TextView day = ((ListView) activity.findViewById(R.id.options)).getChildAt(0).findViewById(R.id.button_choose_or_random);
        assertEquals("Hoje: " + today, day.getText().toString());
        day.performClick();
        idleThroughStartBet();
        tapText("PT 11h");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        tap(R.id.imageButtonNextRandom);                       // the gift guess the repeat earns
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        // The summary lists both guesses, 07 and 16, at R$ 5,00 each.
        assertTrue(texts(), texts().contains("PT 11h\nGrupo\nPremio 1ao5\n07, 16\n2 palpites a R$ 5,00 cada"));
        tapBarOnTick(R.id.navigation_binary, R.id.navigation_next);
        tapText("Imprimir");
        List<Map<String, Object>> bets = server.records("bets");
        // The data file holds three bets, so the repeated one is the fourth, at index 3.
        assertEquals(4, bets.size());
        Map<String, Object> repeated = bets.get(3);
        String pouleId = (String) repeated.get("poule_id");
        // Numbers in the server's bet rows are Longs, hence 211L and 106L.
        assertEquals(List.of(211L), repeated.get("lottery_schedule_override_ids"));
        Map<String, Object> game = (Map<String, Object>) ((List<Object>) repeated.get("bet_games")).get(0);
        assertEquals(106L, game.get("modality_override_id"));
        assertEquals(List.of("07", "16"), game.get("guesses"));
        assertTrue(printedText(), printedText().contains(pouleId) && printedText().contains("07, 16"));

        int from = printedText().length();
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Reimprimir Última Aposta");
        // The reprint screen shows the new poule and is marked SEGUNDA VIA.
        assertTrue(texts(), texts().contains(pouleId + "\n") && texts().contains("SEGUNDA VIA"));
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
        assertTrue(printedSince(from), printedSince(from).contains(pouleId) && printedSince(from).contains("SEGUNDA VIA"));

        from = printedText().length();
        enterPoule("Cancelar Aposta", pouleId);
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
        String receipt = printedSince(from);
        assertTrue(receipt, receipt.contains("Cancelamento") && receipt.contains("APOSTA: " + pouleId));
        // Only the hour and the tens of minutes are matched, so any time from 10:00 to 10:09
        // passes.
        assertTrue(receipt, receipt.contains("Cancelado em:") && receipt.contains(today + " 10:0"));
        // repeated is the server's own row, so the cancellation shows up on it.
        assertNotNull(repeated.get("discarded_at"));
        assertEquals(pouleId, server.records("bet_discards").get(0).get("bet_poule_id"));
    }

    @Test
    public void mistakenPouleIdsAreToldAndChangeNothing() {
        login();
        // Seven digits are refused as too short, and the screen stays on the input.
        enterPoule("Repetir Aposta", "1001378");
        assertEquals("Número de poule muito curto!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof BetInputPouleId);
        // An eight-digit poule with no bet gives a toast and a return to Home.
        type(R.id.edit_text_input, "10099999");
        tap(R.id.button_next);
        assertEquals("Aposta não existe!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Home);

        enterPoule("Cancelar Aposta", "10013789");
        assertTrue(texts(), texts().contains("APOSTA: 10013789"));
        // A second cancel of the same bet is refused, leaving one discard and the three bets.
        enterPoule("Cancelar Aposta", "10013789");
        assertEquals("A aposta 10013789, não pode ser cancelada!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.records("bet_discards").size());
        assertEquals(3, server.records("bets").size());
    }
}
