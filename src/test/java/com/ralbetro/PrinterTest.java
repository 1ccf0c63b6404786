package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.ralbetro.Services.PrinterService;

import org.junit.Test;

/**
 * Pairing the Bluetooth printer and printing through it.
 */
public class PrinterTest extends AppHost {

    @Test
    public void thePairedPrinterPrintsTheTerminalInformation() throws Exception {
        login();
        pairPrinter();
        assertEquals(3, PrinterService.mService.getState());
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Informações Terminal");
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        // With the printer connected, the print-or-share dialog
        assertTrue(texts(), texts().startsWith("IMPRIMIR\nImprimir\nCompartilhar\n"));
        tapText("Imprimir");
        String printed = printedText();
        // The title centred (ESC a 1) in bold double size (ESC ! 0x38), the ids in bold normal size
        assertTrue(printed, printed.contains("\u001Ba\u0001\u001B!8Config. Terminal\n"));
        assertTrue(printed, printed.contains("\u001Ba\u0000\u001B!\u0008Terminal ID: 1001\n"));
        // Then the feed of the terminal's indentation, 5 tens of dots by default (ESC J 50)
        assertTrue(printed, printed.endsWith("\u001BJ2"));
        // Back on Home, the printer icon shows
        assertTrue(screen() instanceof Home);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iconeImpressora).getVisibility());
    }

    @Test
    public void cancellingThePickerLetsTheAppAskAgain() throws Exception {
        login();
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Configurações");
        tapText("Ativar Impressora Bluetooth");
        chooseDevice(waitForPicker(), -1);
        assertFalse(PrinterService.impressoraConecting);
        assertFalse(PrinterService.impressoraConect);
        // The next poll opens the picker again
        waitForPicker();
    }
}
