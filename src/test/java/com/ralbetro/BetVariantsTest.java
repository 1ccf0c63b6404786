/*
 * Runs each bet variant with the steps BetSteps provides, in the app's order: start the bet, add
 * guesses, set the value, finishBet, then confirmAndPrint. It then checks the bet the server
 * recorded game by game through games(bet, field), and the receipt through assertPrinted. A
 * configuration the app must see, such as use_mode in terminal_configs, is changed on the server's
 * records before login. The last test stops and restarts the server to exercise the resend of a
 * bet whose post failed.
 */
package com.ralbetro;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.orm.SugarRecord;
import com.ralbetro.Gamble.InputGiftGuess;
import com.ralbetro.Objects.BetPending;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/**
 * The bet variants, each from the bet tab to the stand-in and the printer.
 */
public class BetVariantsTest extends BetSteps {

    @Test
    public void aGiftGuessIsAskedSentAndPrinted() throws Exception {
        login();
        pairPrinter();
        startBetOnLkNoite();
        milhar("5678");
        // 100 cents is R$ 1,00 on the one lottery.
        value("100");
        // R$ 1,00 a lottery reaches Dezena's gift value (0,50): finishing asks for the gift guess
        finishBet();
        assertTrue(texts(), screen() instanceof InputGiftGuess);
        type(R.id.editTextGiftGuess, "3");                   // one digit is no Dezena: asked again
        next();
        assertTrue(texts(), screen() instanceof InputGiftGuess);
        // Two digits make a Dezena, so the gift guess is taken.
        type(R.id.editTextGiftGuess, "37");
        next();
        Map<String, Object> bet = confirmAndPrint();

        // The gift is sent as a second game flagged gift, after the paid Milhar game.
        assertEquals(asList(false, true), games(bet, "gift"));
        assertEquals(asList(101L, 103L), games(bet, "modality_override_id"));
        assertEquals(asList(asList("5678"), asList("37")), games(bet, "guesses"));
        assertPrinted((String) bet.get("poule_id"), "Milhar", "5678", "Dezena Brinde", "37", "Total: R$ 1,00");
    }

    @Test
    public void anInstantBetIsPostedAsInstantWithItsResultsAndPrize() throws Exception {
        login();
        pairPrinter();
        startBet(1);                                         // its only schedule is taken at once
        milhar("5678");
        value("100");
        finishBet();                                         // no gift on an instant bet
        Map<String, Object> bet = confirmAndPrint();

        // The kind field marks the bet instant, and a single schedule is sent.
        assertEquals("InstantBet", bet.get("kind"));
        assertEquals(asList(213L), bet.get("lottery_schedule_override_ids"));
        assertEquals(asList(asList("5678")), games(bet, "guesses"));
        // After the total, the instant receipt prints the draw, where 5678 shows again, and the
        // prize it won.
        assertPrinted((String) bet.get("poule_id"), "Instant", "5678", "Total: R$ 1,00", "Resultado", "5678",
                "Premios", "Palpite: 5678", "Vlr. Premio:  R$ 4.000,00", "Premio Total: R$ 4.000,00");
    }

    @Test
    public void generatedGamesAreAddedFromTheLastGame() throws Exception {
        login();
        pairPrinter();
        startBetOnLkNoite();
        milhar("5678");
        value("20");
        // Button_valid leads to the Gerar choices, which build a new game from the last game's
        // guess.
        tap(R.id.button_valid);
        tapText("Gerar Grupo");                              // 5678 is of group 20
        tapText("Prêmio 1ao5");
        value("10");
        tap(R.id.button_valid);
        // The Centena takes the last three digits of 5678, which gives 678.
        tapText("Gerar Centena");
        tapText("Prêmio 1");
        value("10");
        // 0,20 + 0,10 + 0,10 = 0,40 over three games on one lottery.
        assertTrue(texts(), texts().contains("1 Loteria\n3 Jogos\nValor Total R$ 0,40"));
        finishBet();
        Map<String, Object> bet = confirmAndPrint();

        assertEquals(asList(101L, 106L, 102L), games(bet, "modality_override_id"));
        // Only the generated games are flagged print_as_vale.
        assertEquals(asList(false, true, true), games(bet, "print_as_vale"));
        assertEquals(asList(asList("5678"), asList("20"), asList("678")), games(bet, "guesses"));
        assertPrinted("Milhar", "5678", "Grupo", "Premio 1ao5", "20", "Centena", "678", "Total: R$ 0,40");
    }

    @Test
    public void inMultiplicationModeTheServerDividesAndMultipliesTheValues() throws Exception {
        // Set on the server before login, so that the terminal starts with this use_mode.
        server.records("terminal_configs").get(0).put("use_mode", 5);
        login();
        pairPrinter();
        startBetOnLkNoite();
        milhar("5678", "0042");
        type(R.id.editText_input_value, "20");
        tap(R.id.button_divisor);                            // R$ 0,20 over two guesses
        assertTrue(texts(), texts().contains("R$ 0,10"));
        next();
        tap(R.id.button_more_games);
        grupo("07", "16");
        type(R.id.editText_input_value, "10");
        tap(R.id.button_multiply);                           // R$ 0,10 for each of two guesses
        assertTrue(texts(), texts().contains("R$ 0,20"));
        next();
        finishBet();
        Map<String, Object> bet = confirmAndPrint();

        // Both games end at 0,10 per guess and 0,20 a game, one reached by dividing and the other
        // by multiplying.
        assertEquals(asList(0.1, 0.1), games(bet, "value_per_guess"));
        assertEquals(asList(0.2, 0.2), games(bet, "value"));
        assertEquals(asList(true, true), games(bet, "multiplication_mode"));
        // The receipt's spacing is matched exactly.
        assertPrinted("Milhar", "5678, 0042", "1 a R$ 0,10            = R$ 0,20", "Grupo", "07, 16",
                "1ao5 a R$ 0,10         = R$ 0,20", "Total: R$ 0,40");
    }

    @Test
    public void aBetWhosePostFailedIsResentAsCancelledAtTheNextSync() throws Exception {
        login();
        startBetOnLkNoite();
        grupo("07");
        value("20");
        finishBet();
        server.stop();                                       // down when the bet is confirmed
        // This second finish is the confirmation, and it fails because the server is down.
        finishBet();
        assertEquals("Erro ao cadastrar aposta, tente novamente!", ShadowToast.getTextOfLatestToast());
        List<BetPending> pending = SugarRecord.listAll(BetPending.class);
        // The failed bet is kept locally as a single BetPending row.
        assertEquals(1, pending.size());
        tapBarOnTick(R.id.navigation_binary, R.id.navigation_cancel);   // the user gives the bet up
        tapText("CANCELAR");
        assertTrue(screen() instanceof Home);

        // A fresh server comes up on the same port, with its clock set and terminal_updates
        // emptied before the sync.
        server = StandInServer.start(8095);
        server.setClock(LocalDate.now().atTime(10, 5));
        server.records("terminal_updates").clear();
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        // Transmitir sends the pending bet.
        tapText("Transmitir");
        idleUntilChainEnds();
        List<Map<String, Object>> bets = server.records("bets");
        Map<String, Object> bet = bets.get(bets.size() - 1);
        assertEquals(pending.get(0).getPouleId(), bet.get("poule_id"));
        // The bet arrives under the same poule, discarded at the moment it was finished, and the
        // local pending row is deleted.
        assertEquals(bet.get("build_finished_at"), bet.get("discarded_at"));
        assertEquals(asList(asList("07")), games(bet, "guesses"));
        assertEquals(0, SugarRecord.count(BetPending.class));
    }
}
