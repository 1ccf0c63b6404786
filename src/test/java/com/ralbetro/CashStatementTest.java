/*
 * Opens the cash statement from the menu for a chosen day and style, detailed or summarised, and
 * checks its lines on screen and then in print. The calendar test finds day cells by the
 * accessibility label the date picker gives each one. It taps them through their AdapterView so
 * that the month's item handling runs. The closing balance of the first test is the opening
 * balance of the second.
 */
package com.ralbetro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.icu.text.DateFormat;
import android.icu.util.TimeZone;
import android.view.View;
import android.widget.AdapterView;

import com.ralbetro.Printers.PrintCashBox;
import com.ralbetro.Services.ClockService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The cash statement (menu 3), from the stand-in's bets, prizes and collects, shown and printed.
 */
public class CashStatementTest extends AppHost {

    private void openStatement() {
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Extrato");
    }

    /**
     * Each expected line is a substring match, so its line breaks and spacing must match exactly.
     */
    private void assertShownAndPrinted(String[] shown, String[] printed) {
        assertTrue(texts(), screen() instanceof PrintCashBox);
        String screen = texts();
        for (String line : shown) {
            assertTrue(line + "\n" + screen, screen.contains(line));
        }
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
        for (String line : printed) {
            assertTrue(line + "\n" + printedText(), printedText().contains(line));
        }
    }

    /** The day's cell in the open date picker, found by the label it gives to accessibility. */
    private View dayCell(LocalDate day) {
        // Within the current year the label leaves out the year, and in other years it includes
        // it, so the skeleton is picked by year.
        DateFormat format = DateFormat.getInstanceForSkeleton(
                day.getYear() == LocalDate.now().getYear() ? DateFormat.ABBR_MONTH_WEEKDAY_DAY : DateFormat.YEAR_ABBR_MONTH_WEEKDAY_DAY, Locale.getDefault());
        // Formatting midnight UTC in GMT keeps the label on the same day whatever the device zone.
        format.setTimeZone(TimeZone.GMT_ZONE);
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
                format.format(Date.from(day.atStartOfDay(ZoneOffset.UTC).toInstant())), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Takes the first match, as each label is expected to name one cell.
        return found.get(0);
    }

    private void tapDay(LocalDate day) {
        View cell = dayCell(day);
        AdapterView<?> month = (AdapterView<?>) cell.getParent();
        int position = month.getPositionForView(cell);
        // Clicking through the AdapterView with the cell's position and id runs the month's item
        // listener, which a click on the view alone would not.
        month.performItemClick(cell, position, month.getItemIdAtPosition(position));
        idle(1);
    }

    @Test
    public void yesterdaysDetailedStatementIsShownAndPrinted() throws Exception {
        login();
        pairPrinter();
        openStatement();
        tapText(ClockService.getFormattedDateIncrementDays(-1));
        tapText("Detalhado");
        idle(4);
        // Bets 10011123 (PT 11h, R$ 4) and 10012456 (LK Noite, R$ 5, prize R$ 60 released), 20% commission
        assertShownAndPrinted(
                new String[]{"Referente a: " + ClockService.getFormattedDate(ClockService.getDateIncrementDays(-1)),
                        "PT 11h\nQtde. Apostas: 1\nTotal Apostas: R$ 4,00\n", "LK Noite\nQtde. Apostas: 1\nTotal Apostas: R$ 5,00\nTotal Prêmios: R$ 60,00\n",
                        "Deve Anterior:  \n R$ 150,00\n", "Total do Dia:\n R$ 9,00\n", "Comissão Total:\n R$ 1,80\n",
                        "Prêmios:\n R$ 60,00\n", "Líquido do Dia:\n R$ -52,80\n", "Deve Atual:\n R$ 97,20\n", "Número Poule: 10012456\n"},
                new String[]{"Extrato", "Total Apostas: R$ 4,00\n", "Total Premios: R$ 60,00\n", "Deve Anterior:         R$ 150,00\n",
                        "Total do Dia:            R$ 9,00\n", "Comissao Total:          R$ 1,80\n", "Valor Premios:          R$ 60,00\n",
                        "Liquido do Dia:        R$ -52,80\n", "Deve Atual:             R$ 97,20\n", "Numero Poule: 10012456\n"});
    }

    @Test
    public void anotherDateIsPickedInTheCalendarWithNoFutureDay() throws Exception {
        login();
        pairPrinter();
        openStatement();
        tapText("Outra data");
        LocalDate today = LocalDate.now();
        // Tomorrow's cell is disabled, so no future day can be picked.
        assertFalse(dayCell(today.plusDays(1)).isEnabled());
        // A single day is a range that starts and ends on it
        tapDay(today);
        tapDay(today);
        tapText("Save");
        tapText("Resumido");
        idle(4);
        // Bet 10013789 (R$ 10) and the collector's R$ 50 of this morning, after yesterday's R$ 97,20
        assertShownAndPrinted(
                new String[]{"Referente a: " + ClockService.getFormattedDate(ClockService.getDateIncrementDays(0)),
                        "Deve Anterior:  \n R$ 97,20\n", "Total do Dia:\n R$ 10,00\n", "Recebido:\n R$ 50,00\n", "Deve Atual:\n R$ 55,20\n"},
                new String[]{"Referente a: " + ClockService.getFormattedDate(ClockService.getDateIncrementDays(0)),
                        "Total do Dia:           R$ 10,00\n", "Recebido:               R$ 50,00\n", "Deve Atual:             R$ 55,20\n"});
    }
}
