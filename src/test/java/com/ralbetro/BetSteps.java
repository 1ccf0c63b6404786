package com.ralbetro;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.ralbetro.Printers.PrintBet;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The steps of a bet the bet-variant tests share. */
public abstract class BetSteps extends AppHost {

    /** Opens the bet tab and taps the bet-type button at the given index (0 original, 1 instant). */
    protected void startBet(int button) throws InterruptedException {
        tapBar(R.id.navigation, R.id.navigation_notifications);
        tapBetType(button);
    }

    protected void tapBetType(int button) throws InterruptedException {
        ((ViewGroup) activity.findViewById(R.id.lnl_type_bet)).getChildAt(button).performClick();
        idleThroughStartBet();
    }

    /** The original lottery's bet on LK Noite. */
    protected void startBetOnLkNoite() throws InterruptedException {
        startBet(0);
        tapText("LK Noite");
        next();
    }

    /** From the bet tab's types: Grupo 07 on LK Noite, R$ 0,20, confirmed (sent). */
    protected void betOnLkNoite() throws InterruptedException {
        tapBetType(0);
        tapText("LK Noite");
        next();
        tapText("Grupo");
        tapText("Prêmio 1");
        tap(R.id.btn_group_07);
        next();
        value("20");
        finishBet();
        finishBet();
    }

    protected void next() {
        tapBar(R.id.navigation_binary, R.id.navigation_next);
    }

    /** Taps next on ValidOrMoreGames or the receipt awaiting confirmation, as their clock moves. */
    protected void finishBet() throws InterruptedException {
        tapBarOnTick(R.id.navigation_binary, R.id.navigation_next);
    }

    /** A Milhar game on Prêmio 1 with the given guesses, up to its value. */
    protected void milhar(String... guesses) {
        tapText("Milhar");
        tapText("Milhar");
        tapText("Prêmio 1");
        for (String guess : guesses) {
            type(R.id.editText_input_guess, guess);
        }
        next();
    }

    /** A Grupo game on Prêmio 1ao5 with the given groups, up to its value. */
    protected void grupo(String... groups) {
        tapText("Grupo");
        tapText("Prêmio 1ao5");
        for (String group : groups) {
            tap(activity.getResources().getIdentifier("btn_group_" + group, "id", activity.getPackageName()));
        }
        next();
    }

    /** Types the value (in cents) and goes on. */
    protected void value(String cents) {
        type(R.id.editText_input_value, cents);
        next();
    }

    /** Confirms the receipt awaiting confirmation, prints it and returns the bet the stand-in got. */
    protected Map<String, Object> confirmAndPrint() throws InterruptedException {
        assertTrue(texts(), screen() instanceof PrintBet && texts().contains("Aguardando Confirmação"));
        finishBet();
        tapText("Imprimir");
        for (int i = 0; i < 20 && !printedText().contains("BOA SORTE!"); i++) {
            idle(1);
        }
        List<Map<String, Object>> bets = server.records("bets");
        return bets.get(bets.size() - 1);
    }

    protected void assertPrinted(String... parts) {
        String printed = printedText();
        int at = 0;
        for (String part : parts) {
            at = printed.indexOf(part, at);
            assertTrue(part + " not printed in order:\n" + printed, at >= 0);
        }
    }

    /** A field of each game of the stored bet. */
    @SuppressWarnings("unchecked")
    protected static List<Object> games(Map<String, Object> bet, String key) {
        return ((List<Map<String, Object>>) bet.get("bet_games")).stream().map(game -> game.get(key)).collect(Collectors.toList());
    }

    /** Presses OK on the open dialog. */
    protected void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
    }
}
