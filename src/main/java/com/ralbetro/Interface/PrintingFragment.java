/*
 * Asks a screen to print to a thermal printer and to report sharedBlock.
 */
package com.ralbetro.Interface;

public interface PrintingFragment {
    void printInThermalPrinter();

    boolean sharedBlock();
}
