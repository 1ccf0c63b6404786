/*
 * Drives the collector menus: a collector's payment and passage with their receipts and statement,
 * a better's PIX deposit with its QR code, and the refusal of an empty identification or a wrong
 * password. Collector walks the menu entry, the action, the identification and, when one is given,
 * the password. Amount then types the value and confirms, so a collector call must come first.
 * Checks read the screens and the server's collects, whose index 0 is present before each test, so
 * each test's own collects start at index 1.
 */
package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ralbetro.Collect.CollectInputCollectorId;
import com.ralbetro.Collect.CollectInputCollectorPassword;
import com.ralbetro.Collect.CollectInputValue;
import com.ralbetro.Menu.MenuCollector;
import com.ralbetro.Printers.PrintCollectorCollects;
import com.ralbetro.Printers.PrintReceiptCollect;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * The collector's movements with their receipts and statement, and the PIX deposit.
 */
public class CollectorTest extends AppHost {

    /** Menu, the given entry, then the collector's action, identification and password. */
    private void collector(String menuItem, String action, String identification, String password) {
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText(menuItem);
        tapText(action);
        type(R.id.edit_text_input, identification);
        tap(R.id.button_next);
        // Null skips the password, either for the PIX flow or when a test types it itself.
        if (password != null) {
            type(R.id.edit_text_input, password);
            tap(R.id.button_next);
        }
    }

    /** Types the amount and answers SIM. */
    private void amount(String digits) {
        type(R.id.edit_text_input, digits);
        tap(R.id.button_next);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Six idle steps pass before the result screen is checked.
        idle(6);
    }

    private void print() {
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
    }

    @Test
    public void paymentAndPassagePrintAndTheStatementListsThem() throws Exception {
        login();
        pairPrinter();
        collector("Cobrador", "Pagamento", "7001", "54321");
        // 2000 cents is R$ 20,00, stored as 20.0.
        amount("2000");
        assertTrue(texts(), screen() instanceof PrintReceiptCollect && texts().contains("Cobrador: Carlos Cobrador"));
        print();
        tapText("NÃO");
        assertTrue(printedText(), printedText().contains("Pagamento") && printedText().contains("Cobrador: Carlos Cobrador")
                && printedText().contains("Valor: R$ 20,00") && printedText().contains("Ass. Revendedor"));
        Map<String, Object> payment = server.records("collects").get(1);
        assertEquals("delivery_kind", payment.get("kind"));
        assertEquals(20.0, payment.get("value"));
        assertEquals(7001L, payment.get("collector_id"));

        collector("Cobrador", "Registrar Passagem", "7001", "54321");
        // The passage reason is picked from a list and stored as its notes.
        tapText("Não estava");
        idle(6);
        assertTrue(texts(), texts().contains("Registro de Passagem") && texts().contains("Não estava"));
        assertEquals("passing_kind", server.records("collects").get(2).get("kind"));
        assertEquals("Não estava", server.records("collects").get(2).get("notes"));

        clearPrinted();
        collector("Cobrador", "Extrato Cobrador", "7001", "54321");
        idle(6);
        // The data file's receipt of 50,00 this morning, less today's payment of 20,00
        assertTrue(texts(), screen() instanceof PrintCollectorCollects && texts().contains("Pagamento")
                && texts().contains("Não estava") && texts().contains("Total:  R$ 30,00"));
        print();
        // The print uses the unaccented Nao.
        assertTrue(printedText(), printedText().contains("Extrato Cobrador") && printedText().contains("Nao estava")
                && printedText().contains("Total:  R$ 30,00"));
        assertTrue(screen() instanceof Home);
    }

    @Test
    public void aBetterDepositsByPixWithTheQrCode() {
        login("5011", "50115011");
        // Here the input carries the amount: 1000 cents shows as R$ 10,00 and appears again in the
        // notes.
        collector("Depositar por PIX", "Transferencia Pix", "1000", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
        assertTrue(texts(), texts().contains("Valor:  R$ 10,00"));
        ImageView qrCode = activity.findViewById(R.id.imageView_qrcode);
        // A bitmap in the ImageView shows that a QR image was drawn.
        assertNotNull(((BitmapDrawable) qrCode.getDrawable()).getBitmap());
        tap(R.id.button_ok);
        idle(4);
        assertTrue(texts(), screen() instanceof PrintReceiptCollect && texts().contains("Via Pix"));
        Map<String, Object> pix = server.records("collects").get(1);
        assertEquals("pix_kind", pix.get("kind"));
        assertEquals(501L, pix.get("reseller_id"));
        assertEquals("Enviei um pix no valor de R$ 10,00", pix.get("notes"));
    }

    @Test
    public void anEmptyIdentificationOrAWrongPasswordGoesNoFurther() {
        login();
        collector("Cobrador", "Recebimento", "", null);
        // The empty identification is refused at once, and the flow stays on the identification
        // screen.
        assertEquals("Identificação muito curto!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof CollectInputCollectorId);

        collector("Cobrador", "Recebimento", "7001", "99999");
        // The wrong password is refused only after the amount is sent, and no collect is stored
        // beyond the one already there.
        amount("1000");
        assertEquals("Cobrador ou senha inválidos.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof MenuCollector);
        List<Map<String, Object>> collects = server.records("collects");
        assertEquals(1, collects.size());

        collector("Cobrador", "Extrato Cobrador", "7001", "99999");
        idle(6);
        // The statement checks the password itself and returns to the menu.
        assertEquals("Senha incorreta!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof MenuCollector);
    }

    @Test
    public void cancellingAsTheAmountScreenOpensGoesBackToThePassword() {
        login();
        collector("Cobrador", "Pagamento", "7001", null);
        type(R.id.edit_text_input, "54321");
        // Clicked directly and followed by a single main-looper idle, to stop just as the amount
        // screen shows.
        activity.findViewById(R.id.button_next).performClick();
        // The amount screen shows, and is cancelled before its keyboard comes up
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(), screen() instanceof CollectInputValue);
        activity.findViewById(R.id.button_cancel).performClick();
        idle(2);
        // Cancel returns to the password screen, not to the identification screen.
        assertTrue(texts(), screen() instanceof CollectInputCollectorPassword);
    }
}
