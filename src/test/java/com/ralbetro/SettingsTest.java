/*
 * Exercises the settings list through the UI, then checks the stored Terminal record. Each toggle
 * is verified both by the label it switches to and by the field it sets. settings opens the list,
 * items reads every title from the list, and password fills the password dialog and confirms. The
 * tests cover the toggles, the print indentation dialog, reloading files, formatting with password
 * checks, downloading the logo and decoding a QR code read from the clipboard.
 */
package com.ralbetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.orm.SugarRecord;
import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Objects.Bet;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The settings menu (menu 11).
 */
public class SettingsTest extends BetSteps {

    private void settings() {
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Configurações");
    }

    /** Every item of the settings list, those below the screen too. */
    private String items() {
        // Reading the list's items includes rows scrolled off the screen, which a search of the
        // visible views would miss.
        ListView list = activity.findViewById(R.id.options);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(((ItemSimple) list.getItemAtPosition(i)).getTitle()).append('\n');
        }
        return out.toString();
    }

    /** Types into the open password dialog and presses OK. */
    private void password(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPouleId)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // More idle rounds than elsewhere, since the password may start a file reload or a format
        // before the next screen appears.
        idle(20);
    }

    @Test
    public void everyToggleIsStoredAndShownOnTheScreenItReturnsTo() throws Exception {
        // A better's terminal has the access lock; turned off, the password is shown
        login("5011", "50115011");
        settings();
        tapText("Ativar Bloqueio de Acesso");
        assertTrue(Terminal.getCurrentTerminal().isRequestAccessPassword());
        settings();
        tapText("Desativar Bloqueio de Acesso");
        // Turning the lock off shows the access password in a toast. The same 1234 unlocks the
        // file reload in a later test.
        assertEquals("Sua senha de acesso é:1234", ShadowToast.getTextOfLatestToast());
        assertFalse(Terminal.getCurrentTerminal().isRequestAccessPassword());

        // Formatted, the terminal becomes the reseller's own 1001
        settings();
        tapText("Formatar Terminal");
        // 87878787 is the password for formatting; a wrong one is refused in the file-download
        // test.
        password("87878787");
        type(R.id.editLogin, "1001");
        type(R.id.editPassword, "12345678");
        tap(R.id.btn_confirmar);
        // Waits for the new login's chained work to finish before the printer is paired.
        idleUntilChainEnds();
        pairPrinter();
        settings();
        // After formatting and pairing, the printer entries head the list.
        assertTrue(items(), items().startsWith("Desativar Impressora Bluetooth\nConfigurar Recuo Impressão\n"));
        tapText("Ativar Impressão Resultado Maior");
        settings();
        tapText("Ativar Impressão para POS Gertec");
        assertEquals("Impressora configurada para POS Gertec", ShadowToast.getTextOfLatestToast());
        settings();
        tapText("Ativar Impressão para POS Arny");
        // With Gertec already on, turning Arny on returns to Home, which names both printers
        // joined by a bar.
        assertTrue(texts(), screen() instanceof Home && texts().contains("Gertec|Arny"));
        // Turned off again at once: with it on, the app exits whenever its screen stops
        settings();
        tapText("Desativar Impressão para POS Arny");
        assertTrue(texts(), screen() instanceof Home && texts().contains("Gertec") && !texts().contains("Arny"));
        settings();
        tapText("Ativar Aviso de Repetição");
        settings();
        tapText("Exibir Crédito");
        // With credit shown, the title starts with the app version and the credit limit.
        assertTrue(activity.getTitle().toString(), activity.getTitle().toString().startsWith("v3.0.2 - Limite -  R$ "));
        settings();
        tapText("Exibir Nome no Bilhete");
        tapText("Ativar Separação de Palpites CEF");
        // The switch recreates the screen, which starts again in the dark theme and asks for the
        // printer again
        tapText("Ativar Tema Escuro ☾");
        // Switching the theme creates a new activity. The reference is replaced so the helpers
        // that follow act on the new screen.
        assertNotSame(activity, controller.get());
        activity = controller.get();
        idleUntilChainEnds();
        // The night bits of uiMode show that the dark theme took effect.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // Its sync brought the terminal's pending message first
        assertTrue(texts(), screen() instanceof ShowMessage);
        tapBar(R.id.navigation_binary, R.id.navigation_next);
        idleUntilChainEnds();
        assertTrue(texts(), screen() instanceof Home);
        // The recreated screen asks for the printer again, so one is chosen before returning to
        // settings.
        choosePrinter();
        settings();
        // Every label has flipped to its opposite action, which shows each toggle took. Only the
        // part before "Atualizar" is compared.
        assertEquals("Desativar Impressora Bluetooth\nConfigurar Recuo Impressão\nDesativar Impressão Resultado Maior\n"
                + "Desativar Impressão para POS Gertec\nAtivar Impressão para POS Arny\nDesativar Aviso de Repetição\n"
                + "Ativar Tema Claro ☼\nEsconder Crédito\nEsconder Nome no Bilhete\nDesativar Separação de Palpites CEF\n", items().substring(0, items().indexOf("Atualizar")));

        // The record is read with SugarRecord straight from its table, so the flags checked are
        // the ones stored.
        Terminal stored = SugarRecord.listAll(Terminal.class).get(0);
        assertTrue(stored.isPrintDrawLarge() && stored.isGertec_printer() && !stored.isArny_printer() && stored.isRepeatWarning()
                && stored.isVisibilityAvailableCredit() && stored.isVisibilityResellerNameInBet()
                && stored.isAddSeparatorInGuessesCEF() && stored.isDark_theme());

        // With the repeat warning, Home offers to repeat the bet just printed
        tapBar(R.id.navigation, R.id.navigation_notifications);
        betOnLkNoite();
        tapText("Imprimir");
        assertTrue(texts(), screen() instanceof Home && texts().contains("Deseja repetir seu ultimo jogo ?"));
    }

    @Test
    public void printIndentationIsPreviewedAndKeptOnlyOnOk() throws Exception {
        login();
        pairPrinter();
        settings();
        tapText("Configurar Recuo Impressão");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(3);
        idle(2);
        assertTrue(printedText(), printedText().contains("Recuo 30"));
        // Cancel keeps the stored indentation at 50 even though 30 was previewed.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(2);
        assertEquals(50, Terminal.getTerminal(false).getIndentationEndOfPrint());

        tapText("Configurar Recuo Impressão");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopened, the spinner starts at the stored value.
        assertEquals("50", ((Spinner) dialog.findViewById(R.id.spinner)).getSelectedItem());
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(8);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
        assertTrue(printedText(), printedText().contains("Recuo 80"));
        assertEquals(80, Terminal.getTerminal(false).getIndentationEndOfPrint());
        assertTrue(screen() instanceof Home);
    }

    @Test
    public void filesAreDownloadedAgainAndTheTerminalFormattedWithTheirPasswords() {
        login();
        // With one server record removed, the count only drops from 2 to 1 if the files were
        // really deleted and downloaded again. A wrong password leaves it at 2.
        server.records("guess_exceptions").remove(1);
        settings();
        tapText("Deletar e Baixar Arquivos");
        password("9999");
        assertEquals("Senha de acesso incorreta!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SugarRecord.count(GuessException.class));
        settings();
        tapText("Deletar e Baixar Arquivos");
        password("1234");
        assertTrue(texts(), screen() instanceof Home);
        assertEquals(1, SugarRecord.count(GuessException.class));
        assertEquals(7, SugarRecord.count(ScheduleOverride.class));

        settings();
        tapText("Formatar Terminal");
        password("1111");
        assertEquals("Senha de acesso incorreta!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SugarRecord.count(Terminal.class));
        settings();
        tapText("Formatar Terminal");
        password("87878787");
        assertTrue(texts(), screen() instanceof Login);
        // Formatting empties the terminal, override and exception tables together and returns to
        // the login screen.
        assertEquals(0, SugarRecord.count(Terminal.class) + SugarRecord.count(ScheduleOverride.class) + SugarRecord.count(GuessException.class));
    }

    @Test
    public void downloadLogoFetchesTheSellersNewLogoThatTheReceiptPrints() throws Exception {
        login();
        pairPrinter();
        // The logo file is deleted first, so a file found afterwards can only come from the
        // download.
        File logo = new File(Utils.getFileNameLogo(app()));
        assertTrue(logo.delete());
        // The changed URL on the seller record is what the download must pick up and store on the
        // terminal.
        server.records("sellers").get(0).put("poule_logo_url", "/files/logo.png?v=2");
        settings();
        tapText("Baixar Logo");
        idleUntilChainEnds();
        assertTrue(screen() instanceof Home);
        assertTrue(Terminal.getTerminal(false).getUrlLogo().endsWith("/files/logo.png?v=2"));
        try (InputStream served = new URL(Terminal.getTerminal(false).getUrlLogo()).openStream()) {
            // The saved file must match the served bytes exactly.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(logo.toPath()));
        }
        tapBar(R.id.navigation, R.id.navigation_notifications);
        betOnLkNoite();
        tapText("Imprimir");
        // The receipt begins with the logo, a raster image 380 dots (48 bytes) wide
        byte[] receipt = printedBytes();
        assertArrayEquals(new byte[]{0x1B, 'a', 1, 0x1D, 'v', '0', 0, 48, 0}, Arrays.copyOf(receipt, 9));
    }

    @Test
    public void decryptQrCodeShowsTheFieldsOfABetsQrCode() {
        login();
        // The QR code's content as the app builds it for a bet's receipt
        Bet bet = new Bet(ClockService.getClock(), false);
        bet.setBuildFinish();
        bet.setCreatedAt(ClockService.getClock());
        bet.setSistemId(77);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The decoder reads its input from the clipboard, so the QR text is placed there.
        clipboard.setPrimaryClip(ClipData.newPlainText("qr", bet.getQrCodeValues()));
        settings();
        tapText("Descriptografar QrCode");
        assertTrue(texts(), screen() instanceof ShowDecryptMessage);
        assertTrue(texts(), texts().contains("Id Terminal: 1001\nAposta Id: 77\nPoule: " + bet.getPouleId() + "\n"));
        // The authentication code is shown zero-padded to five digits; 42 would appear as 00042.
        assertTrue(texts(), texts().contains(String.format("Autenticação: %05d\n", bet.getAuthCode())));

        // Harmless mistakes: other text, then nothing on the clipboard
        clipboard.setPrimaryClip(ClipData.newPlainText("qr", "10013789"));
        settings();
        tapText("Descriptografar QrCode");
        // Text that decrypts but is not JSON gives one message and an empty clipboard gives
        // another; both end on Home.
        assertEquals("Erro na em trasformar a descriptografia em json!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Home);
        clipboard.clearPrimaryClip();
        settings();
        tapText("Descriptografar QrCode");
        assertEquals("Erro na descriptografia!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Home);
    }
}
