package com.ralbetro;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

import java.util.Map;

/**
 * The CEF-type lotteries through their own bet-type buttons, and the limited bet.
 */
public class CefBetTest extends BetSteps {

    /** Taps the bet-type button of a CEF lottery and takes the given limit choice. */
    void startCefBet(int button, boolean limited) throws InterruptedException {
        tapBar(R.id.navigation, R.id.navigation_notifications);
        ((ViewGroup) activity.findViewById(R.id.lnl_type_bet)).getChildAt(button).performClick();
        idle(2);
        tap(limited ? R.id.btn_limit_bet : R.id.btn_not_limit_bet);
        ok();
        idleThroughStartBet();
    }

    /** Taps the numbers of the grid; the last one asks to confirm the guess, which is done. */
    void pickNumbers(String... numbers) {
        for (String number : numbers) {
            activity.findViewById(activity.getResources().getIdentifier("btn_number_" + number, "id", activity.getPackageName())).performClick();
        }
        idle(1);
        ok();
    }

    @Test
    public void eachCefLotteryIsBetThroughItsOwnButtonWithItsContestNumber() throws Exception {
        login();
        pairPrinter();
        // button, schedule, its override, modality and its override, guesses, today's contest (lottery 4/5/24/37)
        Object[][] lotteries = {{2, "Seninha", 214L, "Seninha", 117L, 14, "2802"}, {3, "QuinaBR", 215L, "Quininha", 109L, 13, "6402"},
                {4, "Lotinha", 216L, "Lotinha", 120L, 16, "3102"}, {5, "Lotomania", 217L, "Supermania", 150L, 20, "2602"}};
        for (Object[] lottery : lotteries) {
            startCefBet((Integer) lottery[0], false);
            tapText(lottery[3] + " com " + lottery[5] + " palpites");
            String[] numbers = new String[(Integer) lottery[5]];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = String.format("%02d", i + 1);
            }
            pickNumbers(numbers);
            next();
            value("10");
            finishBet();
            Map<String, Object> bet = confirmAndPrint();

            assertEquals(asList(lottery[2]), bet.get("lottery_schedule_override_ids"));
            assertEquals(asList(lottery[4]), games(bet, "modality_override_id"));
            assertEquals(asList(asList(String.join("-", numbers))), games(bet, "guesses"));
            assertPrinted((String) bet.get("poule_id"), (String) lottery[1], "Concurso: " + lottery[6], "BOA SORTE!");
            clearPrinted();
        }
    }

    @Test
    public void aLimitedBetHoldsOneGuessAndTheCancelLimitWarnsThenBlocks() throws Exception {
        server.records("terminal_configs").get(0).put("limit_cancel", 1);
        login();
        pairPrinter();
        startCefBet(2, true);
        tapText("Seninha com 14 palpites");
        pickNumbers("05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "56", "57", "58");
        next();
        value("50");
        // one game of one guess: no summary to add games from, the receipt comes at once
        Map<String, Object> bet = confirmAndPrint();
        String poule = (String) bet.get("poule_id");
        assertEquals(asList(asList("05-10-15-20-25-30-35-40-45-50-55-56-57-58")), games(bet, "guesses"));
        assertEquals(0.5, (Double) bet.get("value"), 1e-9);
        assertPrinted(poule, "Seninha", "Concurso: 2802", "Total: R$ 0,50");

        // The terminal may cancel one bet a day: the last one is warned of, then none is allowed
        enterPoule("Cancelar Aposta", poule);
        assertTrue(texts(), texts().contains("Se a aposta " + poule + " for cancelada com sucesso você não poderá mais cancelar apostas hoje!"));
        tapText("Prosseguir");
        assertTrue(texts(), texts().contains("APOSTA: " + poule));
        assertNotNull(bet.get("discarded_at"));
        enterPoule("Cancelar Aposta", "10013789");
        assertTrue(texts(), texts().contains("Limite diário de cancelamento atingido!") && !texts().contains("Prosseguir"));
        tapText("Cancelar");
        assertTrue(screen() instanceof Home);
        assertEquals(1, server.records("bet_discards").size());
    }
}
