/*
 * Checks the withdrawal request of a better who logs in as terminal 5011. The amount dialog
 * rejects more than her R$ 100,00 credit and rejects an empty amount, and neither attempt posts a
 * transfer. Its neutral button takes the whole credit. Confirming shows the transfer receipt,
 * stores one cash transfer of 100.0, and removes Solicitar Saque from the menu.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.ralbetro.Printers.PrintReceiptTransferring;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * A reseller better's withdrawal request.
 */
public class WithdrawalTest extends AppHost {

    /**
     * Reuses the latest dialog, so it must be called while the amount dialog is showing; digits go
     * in without a separator, so "10001" exceeds the R$ 100,00 available.
     */
    private void amount(String digits, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPouleId)).setText(digits);
        dialog.getButton(button).performClick();
        idle(1);
    }

    @Test
    public void aBetterWithdrawsHerWholeCredit() {
        // Ana owes her reseller -100,00: that is her credit
        login("5011", "50115011");
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Solicitar Saque");
        assertTrue(texts(), texts().contains("Valor da Saque (Disp. R$ 100,00)"));
        amount("10001", AlertDialog.BUTTON_POSITIVE);
        assertEquals("O valor disponível para saque é R$ 100,00", ShadowToast.getTextOfLatestToast());
        amount("", AlertDialog.BUTTON_POSITIVE);
        assertEquals("O valor tem que ser maior de R$ 0,01", ShadowToast.getTextOfLatestToast());
        // Both rejected amounts were turned down before reaching the server, so no transfer record
        // exists yet.
        assertTrue(server.records("cash_transfers").isEmpty());
        // An empty field with the neutral button asks for the full credit, which the confirmation
        // text shows as R$ 100,00.
        amount("", AlertDialog.BUTTON_NEUTRAL);
        assertTrue(texts(), texts().contains("Confirma o saque no valor de  R$ 100,00!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(6);
        assertTrue(texts(), screen() instanceof PrintReceiptTransferring && texts().contains("De:   Ana Apostadora")
                && texts().contains("Para: Revenda Centro") && texts().contains("Valor: R$ 100,00"));
        Map<String, Object> transfer = server.records("cash_transfers").get(0);
        // The transfer runs from the better's side (5010) to her reseller's (420) and carries the
        // whole credit as a double.
        assertEquals(5010L, transfer.get("sender_id"));
        assertEquals(420L, transfer.get("receiver_id"));
        assertEquals(100.0, transfer.get("value"));
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        // Once the credit is withdrawn, the dashboard no longer lists the withdrawal option.
        assertFalse(texts(), texts().contains("Solicitar Saque"));
    }
}
