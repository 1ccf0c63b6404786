/*
 * Schedules a bet for a later day through both ways of choosing the date. The first test picks the
 * day after tomorrow from the list, bets a group on LK Noite through the BetSteps helpers, and
 * checks the bet's draw date, override ids and receipt. The second types dates with typeDate. A
 * past date and a date 30 days ahead are each refused with a toast, and 3 days ahead opens the bet
 * type choice.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.ralbetro.Services.ClockService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

/**
 * A bet scheduled for a later date (menu 5, "Agendar Aposta").
 */
public class ScheduleBetTest extends BetSteps {

    @Test
    public void aBetForTheDayAfterTomorrowIsSentAndPrintedWithThatDrawDate() throws Exception {
        login();
        pairPrinter();
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Agendar Aposta");
        // Tomorrow is offered with its own label, and the list is checked before the day after
        // tomorrow is picked.
        assertTrue(texts(), texts().contains("Amanha: " + ClockService.getFormattedDate(ClockService.getDateIncrementDays(1))));
        tapText(ClockService.getFormattedDateIncrementDays(2));
        tapBetType(0);
        assertFalse(texts(), texts().contains("PT 11h"));    // a schedule exception: not that day
        tapText("LK Noite");
        next();
        grupo("07");
        value("20");
        finishBet();
        Map<String, Object> bet = confirmAndPrint();

        String day = ClockService.getFormattedDate(ClockService.getDateIncrementDays(2));
        // The draw date must be the chosen day, two days ahead, not today.
        assertEquals(LocalDate.now().plusDays(2), bet.get("draw_date"));
        assertEquals(Arrays.asList(212L), bet.get("lottery_schedule_override_ids"));
        // The receipt states the day the bet is valid for, in the app's own date format.
        assertPrinted((String) bet.get("poule_id"), "Valido para: " + day, "LK Noite", "Grupo", "07", "Total: R$ 0,20");
    }

    @Test
    public void anotherDateMustLieAheadWithinThirtyDays() throws Exception {
        login();
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Agendar Aposta");
        tapText("Outra data");
        typeDate(-1);
        assertEquals("Data anterior a data atual", ShadowToast.getTextOfLatestToast());
        // 30 days ahead is already refused, and the toast names that same day as the limit.
        typeDate(30);
        assertEquals("Data limite para consulta é " + ClockService.getFormattedDate(ClockService.getDateIncrementDays(30)),
                ShadowToast.getTextOfLatestToast());
        typeDate(3);
        assertTrue(screen() instanceof ShowSelectBetType);
        tapBetType(0);
        // Three days ahead both schedules are offered, unlike the day picked in the first test.
        assertTrue(texts(), texts().contains("PT 11h") && texts().contains("LK Noite"));
    }

    /** Types the date the given days from today into the date dialog, and OK. */
    void typeDate(int days) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPouleId)).setText(ClockService.getFormattedDate(ClockService.getDateIncrementDays(days)));
        if (dialog.isShowing()) {                            // a wrong date has opened the dialog anew
            ok();
        }
    }
}
