package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.orm.SugarRecord;
import com.ralbetro.Gamble.StartBet;
import com.ralbetro.Menu.MenuSelectionReseller;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A multisale terminal chooses the terminal it sells for, keeps it, and changes it.
 */
public class MultisaleTest extends BetSteps {

    /** The requests the stand-in got so far, copied while it takes no other. */
    private List<Map<String, Object>> requests() {
        synchronized (server) {
            return new ArrayList<>(server.records("requests"));
        }
    }

    @Test
    public void theChosenTerminalIsDownloadedUsedKeptAndChanged() throws Exception {
        login("2001", "87654321");
        assertTrue(texts(), screen() instanceof Home && texts().contains("Multirevenda: 2001\nNão selecionado\n"));
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        assertTrue(screen() instanceof MenuSelectionReseller);
        assertTrue(texts(), texts().contains("1101 - Revenda Norte\n1201 - Revenda Sul\n"));

        int chosenAt = requests().size();
        tapText("1201 - Revenda Sul");
        idleUntilChainEnds();
        assertTrue(texts(), screen() instanceof Home && texts().contains("Multirevenda: 2001\n1201\n"));
        Terminal chosen = Terminal.getTerminal(true);
        assertEquals(1201, chosen.getIdTerminal());
        assertEquals(44, chosen.getIdReseller());
        assertEquals(411, SugarRecord.first(ScheduleOverride.class).getIdLotterySchedule());
        // The terminal and its download chain are asked for as the chosen terminal
        List<Map<String, Object>> chain = requests();
        chain = chain.subList(chosenAt, chain.size());
        assertTrue(chain.toString(), chain.stream().anyMatch(r -> r.get("path").equals("/api/terminals/1201.json"))
                && chain.stream().anyMatch(r -> r.get("path").equals("/api/lottery_schedule_overrides.json")));
        for (Map<String, Object> request : chain) {
            if (!request.get("path").equals("/api/time")) {          // the clock's, maybe asked before the choice
                assertEquals(request.toString(), "1201", request.get("t_id"));
                assertEquals(request.toString(), "SERIAL-1201", request.get("t_serial"));
            }
        }

        // A bet for it carries its id; the multisale terminal's count goes up first, as itself
        int betAt = requests().size();
        tapBar(R.id.navigation, R.id.navigation_notifications);
        tapText("Terminal 1201");
        betOnLkNoite();
        ShadowDialog.getLatestDialog().cancel();                 // no printer: the share options, left
        List<Map<String, Object>> bets = server.records("bets");
        assertEquals(1201L, bets.get(bets.size() - 1).get("terminal_id"));
        List<Object> sent = new ArrayList<>();
        List<Map<String, Object>> after = requests();
        for (Map<String, Object> request : after.subList(betAt, after.size())) {
            if (!request.get("method").equals("GET")) {
                sent.add(request.get("method") + " " + request.get("path") + " " + request.get("t_id"));
            }
        }
        assertEquals(List.of("PUT /api/multisale_terminals/2001.json 2001", "POST /api/normal_bets.json 1201"), sent);

        // The next start checks the multisale terminal, as itself
        int startAt = requests().size();
        launch();
        Map<String, Object> check = requests().stream().skip(startAt)
                .filter(r -> r.get("path").toString().contains("multisale_terminals")).findFirst().get();
        assertEquals("/api/multisale_terminals/2001.json", check.get("path"));
        assertEquals("2001", check.get("t_id"));
        assertTrue(texts(), screen() instanceof Home && texts().contains("Multirevenda: 2001\n1201\n"));

        // "Alterar Terminal" from the bet tab, then from the menu
        tapBar(R.id.navigation, R.id.navigation_notifications);
        tapText("Alterar Terminal");
        assertTrue(screen() instanceof MenuSelectionReseller);
        assertEquals(1, SugarRecord.count(Terminal.class));
        assertEquals(0, SugarRecord.count(ScheduleOverride.class));
        tapText("1101 - Revenda Norte");
        idleUntilChainEnds();
        assertTrue(texts(), texts().contains("Multirevenda: 2001\n1101\n"));
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Resultado");
        assertTrue(texts(), screen() instanceof com.ralbetro.Menu.Menu);   // nothing runs before the choice
        tapText("Alterar Terminal");
        assertTrue(screen() instanceof MenuSelectionReseller);
        assertEquals(1, SugarRecord.count(Terminal.class));
        assertEquals(0, SugarRecord.count(ScheduleOverride.class));

        // Blocked until its daily password, the bet tab asks for it before the choice
        tapText("1101 - Revenda Norte");
        idleUntilChainEnds();
        Terminal multisale = Terminal.getTerminal(false);
        multisale.setAskForDailyPassword(true);
        multisale.setDailyTerminalBlocking();
        tapBar(R.id.navigation, R.id.navigation_notifications);
        assertEquals("Senha Acesso", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void backAsTheBetStartsEndsTheApp() {
        login("2001", "87654321");
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("1201 - Revenda Sul");
        idleUntilChainEnds();
        tapBar(R.id.navigation, R.id.navigation_notifications);
        tapText("Terminal 1201");
        ((ViewGroup) activity.findViewById(R.id.lnl_type_bet)).getChildAt(0).performClick();
        for (int i = 0; !(screen() instanceof StartBet); i++) {
            assertTrue(texts(), i < 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Back within StartBet's second; the device then ends the activity before that second does
        activity.onBackPressed();
        controller.pause().stop().destroy();
        idle(3);
        assertTrue(activity.isDestroyed());
    }
}
