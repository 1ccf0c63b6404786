/*
 * Checks the draw results menu on screen and in the printer text, for today, yesterday and typed
 * dates. openResults and printResults are the navigation steps, and otherDate fills the date
 * dialog's mask. The first test covers the empty case for today and the full listing for
 * yesterday. The second covers a day without draws, then a selection of schedules printed with the
 * large-print setting switched on in settings beforehand.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ralbetro.Printers.PrintDraw;
import com.ralbetro.Services.ClockService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Draw results (menu 2), shown and printed.
 */
public class ResultsTest extends AppHost {

    private void openResults() {
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Resultado");
    }

    private void printResults() {
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
    }

    /** "Outra data": types the day's digits into the date mask, as a user does, and confirms. */
    private void otherDate(LocalDate day) {
        tapText("Outra data");
        // The pattern gives six digits, two each for day, month and year, with no separators.
        for (char c : day.format(DateTimeFormatter.ofPattern("ddMMyy")).toCharArray()) {
            // The field is looked up again for every digit, and each digit goes in at the cursor,
            // so the mask reformats after every keystroke as it would for a user.
            EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.editTextPouleId);
            input.getText().insert(input.getSelectionStart(), String.valueOf(c));
        }
        tapText("OK");
    }

    @Test
    public void theDrawsOfADayAreShownAndPrinted() throws Exception {
        login();
        pairPrinter();
        openResults();
        // At 10:00 no schedule of today has closed yet
        tapText(ClockService.getFormattedDateIncrementDays(0));
        // For today, a date with no closed schedule only raises a toast, and no results screen
        // opens.
        assertEquals("Nenhum resultado disponível!", ShadowToast.getTextOfLatestToast());

        tapText(ClockService.getFormattedDateIncrementDays(-1));
        tapText("Todas Loterias");
        idle(4);
        assertTrue(texts(), screen() instanceof PrintDraw);
        String shown = texts();
        // Screen lines use "º Prêmio" and accents, and the number lotteries' results, joined by
        // dashes, appear on the same screen.
        for (String line : new String[]{"PT 11h", "1º Prêmio:  4321  06  Cabra", "Soma:  25457", "7º Prêmio:  8160  15  Jacaré",
                "Concurso: 2801", "05-12-23-34-47-58", "07-19-33-52-78", "19-20-22-24-25", "75-82-88-93-99"}) {
            assertTrue(line + "\n" + shown, shown.contains(line));
        }
        printResults();
        String printed = printedText();
        // The printout drops accents and ordinal signs, and prints "Concurso:" with no space after
        // the colon.
        for (String line : new String[]{"Resultados", "PT 11h", "1 Premio:  4321  06  Cabra", "7 Premio:  8160  15  Jacare",
                "Concurso:2801", "05-12-23-34-47-58", "75-82-88-93-99"}) {
            assertTrue(line + "\n" + printed, printed.contains(line));
        }
    }

    @Test
    public void otherDatesChosenSchedulesAndTheLargePrint() throws Exception {
        login();
        pairPrinter();
        openResults();
        // A day without draws, all lotteries: several schedules were asked for
        otherDate(LocalDate.now().minusDays(3));
        tapText("Todas Loterias");
        idle(4);
        assertEquals("Resultados não estão disponíveis", ShadowToast.getTextOfLatestToast());
        // When nothing is available the screen must not move to the results view.
        assertFalse(screen() instanceof PrintDraw);

        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Configurações");
        // The large-print setting is turned on here, before the results are opened again, so that
        // it applies to the print below.
        tapText("Ativar Impressão Resultado Maior");
        openResults();
        otherDate(LocalDate.now().minusDays(1));
        tapText("Selecionar Loteria");
        tapText("PT 11h");
        tapText("Seninha");
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        idle(4);
        String shown = texts();
        assertTrue(shown, shown.contains("5º Prêmio:  1149  13  Galo") && shown.contains("05-12-23-34-47-58"));
        // Only the chosen schedules are listed; LK Noite and QuinaBR were left unselected.
        assertFalse(shown, shown.contains("LK Noite") || shown.contains("QuinaBR"));
        printResults();
        // Double size (ESC ! 0x38): placings cut to the 16 columns, the six numbers over two lines
        String printed = printedText();
        // Placings 1 and 5 of PT 11h end in a period once cut to the 16 columns, and the six
        // numbers print three per line.
        for (String line : new String[]{"\u001b!81 Premio: 4321.\n", "\u001b!85 Premio: 1149.\n", "\u001b!805-12-23\n", "\u001b!834-47-58\n"}) {
            assertTrue(line + "\n" + printed, printed.contains(line));
        }
    }
}
