/*
 * Drives three dashboard menu items through one helper: it opens the item, checks the screen class
 * and the on-screen text, then prints and checks the printed text. The test logs in and pairs a
 * printer first, so the print button prints rather than offering to share. The three items then
 * run one after another in the same session. Printed lines are plain ASCII forms of the on-screen
 * ones, so each item gets its own array of expected printed lines.
 */
package com.ralbetro;

import static org.junit.Assert.assertTrue;

import com.ralbetro.Printers.PrintGuessException;
import com.ralbetro.Printers.PrintModalityValues;
import com.ralbetro.Printers.PrintTerminalSettings;
import com.ralbetro.Services.ClockService;

import org.junit.Test;

/**
 * The quotation (menu 8), the quoted guesses (menu 9) and the terminal information
 * (menu 10), each shown and printed.
 */
public class QuotationTest extends AppHost {

    /** Opens the menu item, checks its screen and what it shows, prints it and checks the printout. */
    private void showAndPrint(String item, Class<?> screen, String[] shown, String[] printed) {
        // Every call starts from the dashboard tab, so the helper works whatever screen the
        // previous call left open.
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText(item);
        idle(2);
        // The failure message is the screen's whole text, which shows where navigation actually
        // ended up.
        assertTrue(texts(), screen.isInstance(screen()));
        String text = texts();
        for (String line : shown) {
            // An expected fragment may span several lines, so contains on the joined text also
            // checks their order and line breaks.
            assertTrue(line + "\n" + text, text.contains(line));
        }
        // Printer output builds up as one text across the test. Keeping its length here lets the
        // substring below hold only this item's printout, so a line printed for an earlier item
        // cannot satisfy the check.
        int before = printedText().length();
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
        String out = printedText().substring(before);
        for (String line : printed) {
            assertTrue(line + "\n" + out, out.contains(line));
        }
    }

    @Test
    public void quotationQuotedGuessesAndTerminalInformationAreShownAndPrinted() throws Exception {
        login();
        pairPrinter();
        // Screen lines keep accents and ordinal signs, while the printed ones drop them and
        // shorten labels: "Premio 1ºa5º:" on screen becomes "Premio 1a5:" in print.
        showAndPrint("Cotação", PrintModalityValues.class,
                new String[]{"Milhar\nPremio 1º:         R$ 4.000,00\nPremio 1ºa5º:  R$ 800,00\n",
                        "Milhar Combinada\nPremio 1º:         R$ 4.000,00\nPremio 1ºa5º:  R$ 800,00\nModalidade combinada",
                        "Duque de Dezena\nPremio 1ºa5º:  R$ 300,00\n", "Quininha\nQtd. de Palpite: 13\nPrêmio: R$ 5.000,00\n",
                        "Qtd. de Palpite: 15\nPrêmio: R$ 2.500,00\n", "Dezena Brinde\nPremio: R$ 30,00\nGanha jogando  R$ 0,50"},
                new String[]{"Cotacao\n", "Milhar\n", "Premio 1:    R$ 4.000,00\n", "Premio 1a5: R$ 800,00\n", "premio dividido pelas combinacoes",
                        "Qtd. de Palpite: 13\n", "  Premio: R$ 5.000,00\n", "Dezena Brinde\n", "Ganha jogando  R$ 0,50 ou mais por horario\n",
                        "Premio R$ 30,00\n"});
        showAndPrint("Palpites Cotados", PrintGuessException.class,
                new String[]{"Palpite: 1234\nHorario: Todos Horários\nModalidades: Milhar, Milhar _até_\n",
                        "Palpite: 09\nHorario: LK Noite\nModalidades: Grupo\nPorcentagem: 50.0\n"},
                new String[]{"Palpites Cotados\n", "Palpite: 1234\n", "Todos os horarios\n", "Palpite: 09\n", "Horario: LK Noite\n",
                        "Modalidades: Grupo\n", "Porcentagem: 50.0\n"});
        // The credit left is the limit less the balance the stand-in computes (R$ 55,20 owed today)
        String today = ClockService.getFormattedDate(ClockService.getDateIncrementDays(0));
        // A limit of 5.000,00 less 55,20 gives the 4.944,80 checked both on screen and in print.
        // The last update date is today's, read from the same ClockService the app uses.
        showAndPrint("Informações Terminal", PrintTerminalSettings.class,
                new String[]{"Terminal ID: 1001\nRevendedor ID: 42\nVendedor ID: 7\nPrêmio expira em: 30 dias\n",
                        "Limite de Crédito:  R$ 5.000,00\nCrédito Disponível:  R$ 4.944,80\n", "Situação POS: Ativo\nVersão APP: Versao do APK 3.0.2\nUltima Att: " + today},
                new String[]{"Terminal ID: 1001\n", "Revendedor ID: 42\n", "Credito Disponivel:  R$ 4.944,80\n", "Situacao POS: Ativo\n",
                        "Versao APP: Versao do APK 3.0.2\n", "Ultima Att: " + today});
    }
}
