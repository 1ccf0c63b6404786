/*
 * Tests of checking and releasing prizes by poule against the server's bets and prizes. They
 * follow a bet from pending through a printed release receipt to already released. They also cover
 * a bet with two prizes released apart and a bet with none. print() goes through the print bar and
 * picks Imprimir.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Release a prize (menu 1) and check a prize (menu 17), against the data file's bets.
 */
public class PrizeTest extends AppHost {

    void print() {
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aPrizeIsCheckedReleasedWithItsReceiptAndThenShownAsReleased() throws Exception {
        // The reseller asks for the bet's authentication on a release
        ((Map<String, Object>) server.records("resellers").get(0).get("reseller_config")).put("request_auth_on_release_prize", true);
        login();
        pairPrinter();

        enterPoule("Consultar Prêmio", "10011123");
        assertTrue(texts(), texts().contains("Prêmio Pendente De Liberação\n10011123"));
        assertTrue(texts(), texts().contains("Palpite: 4321\nModalidade: Milhar\nHorário: PT 11h"));
        print();
        assertTrue(printedText(), printedText().contains("Premio Pendente De Liberacao"));

        enterPoule("Liberar Prêmio", "10011123");
        assertTrue(texts(), texts().contains("Número de autenticação:"));
        // The authentication number asked for because of the setting above.
        type(R.id.edit_text_input, "31415");
        tap(R.id.button_next);
        assertTrue(texts(), texts().contains("Aposta Premiada\n10011123"));
        print();
        // The receipt is read from its first "Aposta Premiada" onward, so the earlier consultation
        // printout is not searched; printed lines have no accents.
        String receipt = printedText().substring(printedText().indexOf("Aposta Premiada"));
        for (String line : new String[]{"10011123", "Palpite: 4321", "Modalidade: Milhar", "Horario: PT 11h",
                "Colocacao: 1 Premio", "Vlr. Apostado: R$ 2,00", "Vlr. Premio:  R$ 8.000,00", "TOTAL: R$ 8.000,00"}) {
            assertTrue(line + " in\n" + receipt, receipt.contains(line));
        }
        // The new release is the second row, so the table already held one.
        Map<String, Object> release = server.records("prize_releases").get(1);
        assertEquals(9001L, release.get("bet_id"));
        assertEquals(8000.0, release.get("value"));
        assertEquals("released", server.records("prizes").get(0).get("status"));

        enterPoule("Liberar Prêmio", "10011123");
        type(R.id.edit_text_input, "31415");
        tap(R.id.button_next);
        assertTrue(texts(), texts().contains("Os prêmios dessa aposta já foram liberados!"));
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        assertTrue(texts(), texts().contains("PRÊMIO JÁ LIBERADO"));
        assertTrue(texts(), texts().contains("Palpite: 4321"));
        // Trying to release again adds no row.
        assertEquals(2, server.records("prize_releases").size());

        enterPoule("Consultar Prêmio", "10011123");
        // Once released, the check finds nothing pending.
        assertEquals("No momento, não há prêmio pendente de liberação!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyReleaseOfABetIsShownAndABetWithoutPrizeIsSaidSo() {
        login();
        // A later draw gives the already released bet 10012456 a second prize, released apart
        List<Map<String, Object>> prizes = server.records("prizes");
        // A copy of prize row 1, made the prize of a later draw. null is put separately because
        // Map.of refuses null values.
        Map<String, Object> second = new LinkedHashMap<>(prizes.get(1));
        second.putAll(Map.of("id", 3L, "winning_guess", "54", "status", "waiting_release"));
        second.put("prize_release_id", null);
        prizes.add(second);
        enterPoule("Liberar Prêmio", "10012456");
        assertTrue(texts(), texts().contains("Palpite: 54"));

        // The second attempt lists both releases, with guesses 45 and 54.
        enterPoule("Liberar Prêmio", "10012456");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        assertTrue(texts(), texts().contains("PRÊMIO JÁ LIBERADO"));
        assertTrue(texts(), texts().contains("Palpite: 45"));
        assertTrue(texts(), texts().contains("Palpite: 54"));

        enterPoule("Liberar Prêmio", "10013789");
        // A bet with no prize is reported as not awarded.
        assertTrue(texts(), texts().contains("Aposta NÃO premiada!\n10013789"));
    }
}
