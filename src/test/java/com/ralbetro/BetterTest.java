/*
 * Covers the reseller's handling of betters from the Apostadores menu. It registers a better,
 * requests and views terminal passwords, adds balance with a printed transfer receipt checked in
 * two statements, and inactivates, activates and deletes. Betters drives the list, dialog reaches
 * the latest AlertDialog, and terminal finds a server terminal by id. With these, the screen texts
 * are compared with the password or kept flag that the server actually stored.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbetro.Menu.MenuResellerBetter;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Printers.PrintCashBox;
import com.ralbetro.Printers.PrintReceiptTransferring;
import com.ralbetro.Services.ClockService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The reseller's betters (list, register, passwords, balance, statement, terminal, delete).
 */
public class BetterTest extends AppHost {

    /**
     * Only the most recent dialog is reached, so each call must come after the dialog in question
     * has opened.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Menu, Apostadores, then the better's row when given. */
    private void betters(String row) {
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Apostadores");
        // Null stops at the list, as registering and searching need.
        if (row != null) {
            tapText(row);
        }
    }

    private Map<String, Object> terminal(long id) {
        for (Map<String, Object> term : server.records("terminals")) {
            // Long.valueOf is needed because a Long never equals another boxed number type, and
            // the records hold their ids as Long.
            if (Long.valueOf(id).equals(term.get("id"))) {
                return term;
            }
        }
        // Fails with the id when no server terminal has it.
        throw new AssertionError("no terminal " + id);
    }

    @Test
    public void aBetterIsRegisteredAndGetsANewPassword() {
        login();
        betters(null);
        tapText("Cadastrar Novo");
        ((EditText) dialog().findViewById(R.id.editText)).setText("Caio Apostador");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the server to create the terminal before its password is read.
        idle(4);
        // Read from the server record so that the screen is checked against the password actually
        // generated.
        Object password = terminal(5022).get("init_password");
        assertTrue(texts(), screen() instanceof ShowTerminalBetter && texts().contains("Identificação: 5022")
                && texts().contains("Senha: " + password));
        tapBar(R.id.navigation_binary_share, R.id.navigation_share_quit);
        tapText("5022 - Caio Apostador");

        // Bruno's terminal has no password yet
        betters(null);
        // The search filters the list, and a better whose name does not match is gone after one
        // idle step.
        type(R.id.search, "Bruno");
        idle(1);
        assertFalse(texts(), texts().contains("Ana Apostadora"));
        tapText("5021 - Bruno Apostador");
        // Requests a password for a terminal that has none, then shows it.
        tapText("Solicitar Senha");
        password = terminal(5021).get("init_password");
        assertTrue(texts(), texts().contains("Identificação: 5021") && texts().contains("Senha: " + password));
        betters("5021 - Bruno Apostador");
        // Viewing it later gives back the same stored password.
        tapText("Visualizar Senha");
        assertTrue(texts(), texts().contains("Senha: " + password));

        // A configuration change that the activity leaves to the system (font size, language)
        // recreates it, and it starts again instead of rebuilding this screen
        controller.recreate();
        activity = controller.get();
        idleUntilChainEnds();
        assertTrue(texts(), screen() instanceof ShowMessage);
    }

    @Test
    public void balanceIsAddedWithAReceiptAndShownInTheBettersAndTheResellersStatements() throws Exception {
        login();
        pairPrinter();
        betters("5011 - Ana Apostadora");
        tapText("Adicionar Saldo");
        // Confirming with no amount is refused.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("O valor tem que ser maior de 0,01", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.editTextPouleId)).setText("3000");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        // A second positive answer confirms the transfer.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(4);
        assertTrue(texts(), screen() instanceof PrintReceiptTransferring && texts().contains("Para: Ana Apostadora"));
        Map<String, Object> transfer = server.records("cash_transfers").get(0);
        assertEquals(420L, transfer.get("sender_id"));
        assertEquals(5010L, transfer.get("receiver_id"));
        assertEquals(30.0, transfer.get("value"));
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
        assertTrue(printedText(), printedText().contains("De:   Revenda Centro") && printedText().contains("Para: Ana Apostadora")
                && printedText().contains("Valor: R$ 30,00"));

        // Her statement is hers: her name, her deposit on its own row, and the terminal's own
        // balance stays
        double balance = Terminal.getTerminal(false).getBalance();
        betters("5011 - Ana Apostadora");
        tapText("Extrato");
        // Today's date button is found by its formatted text.
        tapText(ClockService.getFormattedDateIncrementDays(0));
        tapText("Resumido");
        idle(4);
        assertTrue(texts(), screen() instanceof PrintCashBox && texts().contains("Nome: Ana Apostadora"));
        // Viewing a better's statement must leave the terminal's own stored balance as it was.
        assertEquals(balance, Terminal.getTerminal(false).getBalance(), 0.001);
        assertDepositShownAndPrinted();

        // The reseller's own detailed statement shows and prints the same deposit on its own row
        clearPrinted();
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Extrato");
        tapText(ClockService.getFormattedDateIncrementDays(0));
        tapText("Detalhado");
        idle(4);
        assertTrue(texts(), screen() instanceof PrintCashBox && texts().contains("Nome: Revenda Centro"));
        assertDepositShownAndPrinted();
    }

    /** The open statement's R$ 30,00 deposit and no withdrawal, on screen and then in print. */
    private void assertDepositShownAndPrinted() {
        // Screen values start with a space, and the printed lines pad with spaces and end in a
        // newline, so both are matched exactly.
        assertEquals(" R$ 30,00", ((TextView) activity.findViewById(R.id.textView_deposito_valor)).getText().toString());
        assertEquals(" R$ 0,00", ((TextView) activity.findViewById(R.id.textView_saque_valor)).getText().toString());
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
        assertTrue(printedText(), printedText().contains("Depositos:              R$ 30,00\n"));
        assertTrue(printedText(), printedText().contains("Saques:                  R$ 0,00\n"));
    }

    @Test
    public void theTerminalIsInactivatedAndActivatedAndTheBetterDeleted() {
        login();
        betters("5011 - Ana Apostadora");
        tapText("Inativar Terminal");
        idle(2);
        // On the server, inactivation shows as kept false.
        assertEquals(false, terminal(5011).get("kept"));
        assertTrue(texts(), screen() instanceof MenuResellerBetter && texts().contains("Ativar Terminal"));
        betters("5011 - Ana Apostadora");
        tapText("Ativar Terminal");
        idle(2);
        assertEquals(true, terminal(5011).get("kept"));
        tapText("Deletar Apostador");
        idle(4);
        assertFalse(texts(), texts().contains("Ana Apostadora"));
        assertTrue(texts(), texts().contains("5021 - Bruno Apostador"));
        // Deleting leaves the reseller record at index 3 with kept false.
        assertEquals(false, server.records("resellers").get(3).get("kept"));
    }
}
