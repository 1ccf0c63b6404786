/*
 * Drives the bet tab from end to end through the activity that AppHost hosts. Each test logs in
 * and opens the original lottery's bet through startBet, so startBet must follow login. It then
 * picks schedules, modalities, prizes, guesses and values with the navigation bar. Afterwards it
 * checks toasts and screen texts, or, once the bet is confirmed, the bet record held by the server
 * and the text sent to the paired printer. Only the first test pairs a printer, since only it
 * prints.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.ralbetro.Gamble.InputGuesses;
import com.ralbetro.Gamble.InputValue;
import com.ralbetro.Printers.PrintBet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A bet placed from the bet tab, sent to the stand-in and printed.
 */
public class BetTest extends AppHost {

    /** Opens the bet tab and the original lottery's bet (the first of the bet-type buttons). */
    private ViewGroup startBet() throws InterruptedException {
        // The bet tab is tapped before lnl_type_bet is looked up, so the lookup runs on the tab
        // now shown.
        tapBar(R.id.navigation, R.id.navigation_notifications);
        ViewGroup types = activity.findViewById(R.id.lnl_type_bet);
        // Child 0 is the first of the seven bet-type buttons counted below.
        types.getChildAt(0).performClick();
        idleThroughStartBet();
        // Returned so that a caller can count or inspect the bet-type buttons.
        return types;
    }

    @Test
    public void twoGamesOnTwoSchedulesAreSentAndPrinted() throws Exception {
        login();
        pairPrinter();
        ViewGroup types = startBet();
        // Original lottery, instant, Seninha, QuinaBR, Lotinha, Lotomania, then repeat
        assertEquals(7, types.getChildCount());
        // Two schedules are picked, which later show as two override ids and as 2 Loterias in the
        // summary.
        tapText("PT 11h");
        tapText("LK Noite");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        // R$ 0,40 a lottery stays under the gift value of Dezena (0,50): no gift guess is asked
        tapText("Milhar");                                   // modality group
        tapText("Milhar");                                   // modality
        tapText("Prêmio 1");
        // Each typed guess is added on its own, and 5678 and 0042 are kept in the order typed.
        type(R.id.editText_input_guess, "5678");
        type(R.id.editText_input_guess, "0042");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        // 10 is read as cents, R$ 0,10 per guess, so this game costs 0,10 × 2 guesses × 2
        // lotteries = 0,40.
        type(R.id.editText_input_value, "10");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        // Adds a second game to the same bet instead of finishing it.
        tap(R.id.button_more_games);
        tapText("Grupo");                                    // its only modality is taken at once
        tapText("Prêmio 1ao5");
        tap(R.id.btn_group_07);
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        // R$ 0,20 for the one group guess gives 0,20 × 1 × 2 = 0,40, so the bet totals 0,80.
        type(R.id.editText_input_value, "20");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        // The summary is matched whole, line breaks included.
        assertTrue(texts(), texts().contains("2 Loterias\n2 Jogos\nValor Total R$ 0,80"));
        // The first finish only shows the receipt awaiting confirmation, and the second tap
        // confirms it.
        tapBarOnTick(R.id.navigation_binary, R.id.navigation_next);   // finish: the receipt to confirm
        assertTrue(texts(), screen() instanceof PrintBet && texts().contains("Aguardando Confirmação"));
        tapBarOnTick(R.id.navigation_binary, R.id.navigation_next);   // confirm: SenderBet posts it
        tapText("Imprimir");
        // Polls for up to 20 idle steps until the receipt's closing line reaches the printer, so
        // later checks can read a complete print.
        for (int i = 0; i < 20 && !printedText().contains("BOA SORTE!"); i++) {
            idle(1);
        }

        List<Map<String, Object>> bets = server.records("bets");
        // The newest record, taken from the end of the list, is the bet just posted.
        Map<String, Object> bet = bets.get(bets.size() - 1);
        String poule = (String) bet.get("poule_id");
        assertTrue(poule, poule.startsWith("1001"));
        // The schedules are listed in the order they were picked.
        assertEquals(Arrays.asList(211L, 212L), bet.get("lottery_schedule_override_ids"));
        // The worked total of 0,80, compared with a tolerance because it is a double.
        assertEquals(0.8, (Double) bet.get("value"), 1e-9);
        List<?> games = (List<?>) bet.get("bet_games");
        assertEquals(2, games.size());
        Map<?, ?> milhar = (Map<?, ?>) games.get(0), grupo = (Map<?, ?>) games.get(1);
        assertEquals(Arrays.asList("5678", "0042"), milhar.get("guesses"));
        assertEquals(101L, milhar.get("modality_override_id"));
        // The min_seca and max_molhada values match the prizes chosen, Prêmio 1 and Prêmio 1ao5.
        assertEquals(1L, milhar.get("min_seca"));
        assertEquals(0.1, (Double) milhar.get("value_per_guess"), 1e-9);
        assertEquals(Arrays.asList("07"), grupo.get("guesses"));
        assertEquals(106L, grupo.get("modality_override_id"));
        assertEquals(5L, grupo.get("max_molhada"));
        assertEquals(0.2, (Double) grupo.get("value_per_guess"), 1e-9);

        String printed = printedText();
        int at = 0;
        for (String part : new String[]{poule, "PT 11h", "LK Noite", "Milhar", "Premio 1", "5678, 0042",
                "2 palpites a R$ 0,10 cada", "Grupo", "Premio 1ao5", "07", "1 palpite a R$ 0,20", "Total: R$ 0,80"}) {
            // Each part is searched from where the previous one was found, so the receipt must
            // hold the parts in this order. The print uses the unaccented Premio.
            at = printed.indexOf(part, at);
            assertTrue(part + " not printed in order:\n" + printed, at >= 0);
        }
        assertTrue(texts(), screen() instanceof Home);
    }

    @Test
    public void aRangeStartingOnAFullyQuotedGuessIsRefusedNamingIt() throws Exception {
        login();
        startBet();
        tapText("LK Noite");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        tapText("Milhar");
        tapText("Milhar _Até_");
        tapText("Prêmio 1");
        // Milhar 1234 is quoted at 100%, and a range holds both its ends
        type(R.id.editText_input_guess, "1234..1240");
        // The whole range is refused in one toast that names the quoted guess and its share, and
        // none of its guesses is counted.
        assertEquals("O intervalo contém os seguintes palpites cotados: 1234 com 100.0% do prêmio.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(), texts().contains("Quantidade de Palpites: 0"));
    }

    @Test
    public void quotedAndShortGuessesAndAValueUnderTheMinimumLeaveTheBetGoingOn() throws Exception {
        login();
        startBet();
        tapText("LK Noite");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        tapText("Grupo");
        tapText("Prêmio 1");
        // Grupo 09 is quoted at 50% on LK Noite: the user is asked, and plays it
        tap(R.id.btn_group_09);
        assertTrue(texts(), texts().contains("Palpite 09 está cotado parcialmente!"));
        // JOGAR keeps the partly quoted guess, so its 0,20 game stays in the bet.
        tapText("JOGAR");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        type(R.id.editText_input_value, "20");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        tap(R.id.button_more_games);
        tapText("Milhar");
        tapText("Milhar");
        tapText("Prêmio 1");

        // Milhar 1234 is quoted at 100%: refused
        type(R.id.editText_input_guess, "1234");
        assertEquals("Palpite 1234 cotado com 100.0% do prêmio.", ShadowToast.getTextOfLatestToast());
        // Three digits of a Milhar are no guess: going on is refused
        type(R.id.editText_input_guess, "567");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        assertEquals("Não é possivel continuar sem palpites!", ShadowToast.getTextOfLatestToast());
        // The refused three-digit entry is not counted, and the flow stays on InputGuesses.
        assertTrue(texts(), screen() instanceof InputGuesses && texts().contains("Quantidade de Palpites: 0"));
        type(R.id.editText_input_guess, "5678");
        type(R.id.editText_input_guess, "0042");
        tapBar(R.id.navigation_binary, R.id.navigation_next);

        // No value, then one cent for both guesses
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        assertEquals("Valor por palpite deve ser maior que R$ 0,01!", ShadowToast.getTextOfLatestToast());
        // For_all makes the typed value the game's total, split over its guesses.
        tap(R.id.radioButton_for_all);
        type(R.id.editText_input_value, "1");
        // One cent cannot be split over two guesses, so the typing itself is refused.
        assertEquals("Valor não pode ser divido pela quantidade de palpites!", ShadowToast.getTextOfLatestToast());
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        assertTrue(screen() instanceof InputValue);
        // Ten cents over two guesses is 0,05 each, which is accepted.
        type(R.id.editText_input_value, "10");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        // Grupo 0,20 + Milhar 0,05 × 2 = 0,30 on one lottery.
        assertTrue(texts(), texts().contains("1 Loteria\n2 Jogos\nValor Total R$ 0,30"));
    }
}
