/*
 * Shows and prints a receipt for a money transfer from one named party to another, with its
 * amount. onCreateView fills the layout and wires the back key and the bottom print/quit bar.
 * Printing goes through PrinterService.showPrintOptions with the static THIS, assigned at the end
 * of onCreateView. printInThermalPrinter writes the header, issuer, time, both names and the
 * value, then replaces the screen with Home. backScreen always asks before leaving without a
 * receipt.
 */
package com.ralbetro.Printers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.BlueToothPrinter.Printer;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.PrintingFragment;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

public class PrintReceiptTransferring extends Fragment implements FragmentScreen, PrintingFragment {


    /**
     * Names are passed through removeSpecialCharacters only for the printer; the screen shows them
     * as given.
     */
    String senderName;
    String receiveName;
    double value;

    /**
     * Handed to PrinterService by the print menu, so it must be set by onCreateView before
     * printing is offered.
     */
    public static PrintingFragment THIS;

    public PrintReceiptTransferring(String senderName, String receiveName, double value) {

        this.senderName     = senderName;
        this.receiveName     = receiveName;
        this.value           = value;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_receipt_transferring, container, false);

        // The root view takes focus so the key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {


            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the back key's ACTION_DOWN is consumed; all other events return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        backScreen();
                        return true;
                    }

                }
                return false;
            }
        });

        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_preview));

        ((TextView) view.findViewById(R.id.textView_issuer)).setText(Terminal.getCurrentTerminal().getIssuer());
        ((TextView) view.findViewById(R.id.textView_emitido)).setText("Emitido: " + ClockService.getFormattedClock());

        ((TextView) view.findViewById(R.id.textView_sender_name)).setText("De:   " + senderName);
        ((TextView) view.findViewById(R.id.textView_received_name)).setText("Para: " + receiveName);


        TextView textView_value = view.findViewById(R.id.textView_value);
        textView_value.setText(Utils.labelConcatMoneyValue("Valor:", value, 0));

        // The bottom bar's print and quit items are handled by the listener field below.
        BottomNavigationView navView = showNavigationScreen(container, R.id.navigation_binary_print);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Assigned after the view is filled, so the print action targets a populated receipt.
        THIS = this;

        return view;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Unknown item ids return false and are not shown as selected.
            switch (item.getItemId()) {
                case R.id.navigation_print:
                    PrinterService.showPrintOptions(THIS, null);
                    return true;
                case R.id.navigation_print_quit:
                    backScreen();
                    return true;
            }
            return false;
        }
    };

    @Override
    public boolean sharedBlock() {
        return false;
    }

    /**
     * Print in the default printer
     */
    @Override
    public void printInThermalPrinter() {

        // Printed sections run as header, issuer and time, both names, then the value, each block
        // split by PrintLine.
        Printer.PrintText(getContext(), true, 1, 2, "Registro de Transferencia");

        Printer.PrintLine(getContext(), true);


        Printer.PrintText(getContext(), true, 2, 1, Terminal.getTerminal(false).getIssuer());
        Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());

        Printer.PrintLine(getContext(), true);

        Printer.PrintText(getContext(), true, 2, 3, "De:   " + Utils.removeSpecialCharacters(senderName));
        Printer.PrintText(getContext(), true, 2, 3, "Para: " + Utils.removeSpecialCharacters(receiveName));

        Printer.PrintLine(getContext(), true);

        Printer.PrintText(getContext(), true, 1, 3, Utils.labelConcatMoneyValue("Valor:", value, 0));

        Printer.PrintCr(getContext());

        // Printing returns to Home without confirmation, since the receipt has been issued.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();

    }

    /**
     * Pede confirmação e retorna para a tela inicial sem emitir o comprovante
     */
    public void backScreen() {

        Log.e("Cancel", "");

            // Always confirms before leaving; "VOLTAR" has no listener, so it just closes the
            // dialog and stays on the receipt.
            new AlertDialog.Builder(getActivity())
                    .setTitle("COMPROVANTE DE TRANSFERENCIA")
                    .setMessage("Deseja sair sem emitir o comprovante?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("SAIR",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();

                                }
                            })
                    .setNegativeButton("VOLTAR", null).show();

        }


}
