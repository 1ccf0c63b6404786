/*
 * Walks the sales report menu three times. The first pass lists today's bets and reprints one. The
 * second prints today's report for one chosen schedule, and the third prints yesterday's report
 * for all schedules. openReport and print are the shared navigation steps, and each report check
 * reads only the printer text added after the offset taken before it.
 */
package com.ralbetro;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.ralbetro.Services.ClockService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sales report (menu 13): the day's bets with a reprint, and the per-schedule report.
 */
public class ReportTest extends AppHost {

    void openReport(String choice) {
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Relatório de Vendas");
        tapText(choice);
    }

    void print() {
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
    }

    @Test
    public void theDaysBetsAreListedAndReprintedAndTheReportsPrintTheirTotals() throws Exception {
        login();
        pairPrinter();
        String today = ClockService.getFormattedDate(ClockService.getClock());
        String yesterday = ClockService.getFormattedDate(ClockService.getDateIncrementDays(-1));

        // The terminal may both reprint and summarize: the user picks the list
        openReport("Relatório de Vendas");
        assertTrue(texts(), texts().contains("10013789 - R$ 10,00"));
        // 10011123 is one of yesterday's bets (see the last section), so it must not appear in
        // today's list.
        assertTrue(texts(), !texts().contains("10011123"));
        tapText("10013789 - R$ 10,00");
        tapText("Reimprimir");
        print();
        String receipt = printedText();
        // The reprint must carry the poule id, the second-copy mark and the bet's content.
        assertTrue(receipt, receipt.contains("10013789") && receipt.contains("SEGUNDA VIA") && receipt.contains("07, 16"));

        // Today's report for the schedules chosen
        int from = printedText().length();
        openReport("Imprimir Relatório de Vendas");
        tapText("Hoje: " + today);
        tapText("Selecionar Loteria");
        tapText("LK Noite");
        // Next leads from the schedule choice to a preview that groups bets under each schedule's
        // name and a dashed rule.
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        assertTrue(texts(), texts().contains("LK Noite\n--------------------------------\n10013789\n R$ 10,00"));
        print();
        receipt = printedText().substring(from);
        assertTrue(receipt, receipt.contains("Relatorio de vendas") && receipt.contains(today) && receipt.contains("Total:  R$ 10,00"));

        // Another date, every schedule: yesterday's two bets
        from = printedText().length();
        openReport("Imprimir Relatório de Vendas");
        tapText("Outra data");
        // The other-date dialog's field gets the formatted date directly, and its positive button
        // confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPouleId)).setText(yesterday);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
        tapText("Todas Loterias");
        assertTrue(texts(), texts().contains("PT 11h\n--------------------------------\n10011123\n R$ 4,00"));
        assertTrue(texts(), texts().contains("LK Noite\n--------------------------------\n10012456\n R$ 5,00"));
        print();
        receipt = printedText().substring(from);
        // Yesterday's total adds both schedules: 4,00 + 5,00 = 9,00.
        assertTrue(receipt, receipt.contains(yesterday) && receipt.contains("10011123") && receipt.contains("Total:  R$ 9,00"));
    }
}
