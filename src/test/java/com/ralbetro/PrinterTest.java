package com.ralbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbetro.Services.PrinterService;

import org.junit.Test;

/**
 * Job 17: pairing the Bluetooth printer and printing through it.
 */
public class PrinterTest extends AppHost {

    @Test
    public void thePairedPrinterPrintsTheTerminalInformation() throws Exception {
        login();
        pairPrinter();
        assertTrue(PrinterService.impressoraConect);
        assertEquals(3, PrinterService.mService.getState());
        tapBar(R.id.navigation, R.id.navigation_dashboard);
        tapText("Informações Terminal");
        tapBar(R.id.navigation_binary_print, R.id.navigation_print);
        tapText("Imprimir");
        assertTrue(printedText(), printedText().contains("1001"));
    }
}
