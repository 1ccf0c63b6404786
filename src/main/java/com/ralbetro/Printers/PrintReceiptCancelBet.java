/*
 * Shows a preview of a bet-cancellation receipt and prints the same data on the thermal printer:
 * issuer, current clock, bet id and cancellation date. onCreateView fills the preview, hooks the
 * back key and the bottom navigation, and stores this instance in the static THIS so the print
 * menu item can hand it to PrinterService.showPrintOptions. printInThermalPrinter writes the
 * receipt and then replaces container_home with a new Home. backScreen asks for confirmation
 * before leaving without printing.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.orm.SugarRecord;
import com.ralbetro.BlueToothPrinter.Printer;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.PrintingFragment;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;

public class PrintReceiptCancelBet extends Fragment implements FragmentScreen, PrintingFragment {

    /**
     * Static, so it points to the most recently created view of this class. It is set at the end
     * of onCreateView and read by the print menu item, so printing depends on onCreateView having
     * run.
     */
    public static PrintingFragment THIS;
    String betPouleId;
    /**
     * Cancellation moment, shown and printed through ClockService.getFormattedDateAndTime; the
     * "Emitido" line instead uses the clock at render or print time.
     */
    Date date;

    public PrintReceiptCancelBet(final String betPouleId, Date date){
        this.betPouleId = betPouleId;
        this.date = date;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_printer_receipt_cancel_bet,
                container,false);

        // The view must be focusable and focused, otherwise the key listener below never receives
        // the hardware back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only a back key-down is consumed, and it opens the exit dialog; every other key
                // or action returns false and is left to default handling.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )    {
                        backScreen();
                        return true;
                    }
                }
                return false;
            }
        } );

        Utils.setAplicationTitle(getActivity(),getActivity().getString(R.string.app_title_preview));

        ((TextView) rootView.findViewById(R.id.textView_issuer)).setText(Terminal.getCurrentTerminal().getIssuer());
        ((TextView) rootView.findViewById(R.id.textView_emitido)).setText("Emitido: " + ClockService.getFormattedClock());
        ((TextView) rootView.findViewById(R.id.textView_betPouleId)).setText("APOSTA: " + betPouleId);
        ((TextView) rootView.findViewById(R.id.textView_discartedAt)).setText(ClockService.getFormattedDateAndTime(date));

        // showNavigationScreen comes from FragmentScreen and is given the binary print menu; the
        // returned bar gets this fragment's item listener.
        BottomNavigationView navigation = showNavigationScreen(container,R.id.navigation_binary_print);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        THIS = this;
        return rootView;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_print:
                    PrinterService.showPrintOptions(THIS,null);
                    return true;
                case R.id.navigation_print_quit:
                    backScreen();
                    return true;
            }
            return false;
        }
    };

    @Override
    public void printInThermalPrinter() {

        ArrayList<GuessException> printException = (ArrayList<GuessException>) SugarRecord.listAll(GuessException.class);

        // Printed order is title, bet id, issuer and emission clock, then the cancellation date,
        // with separator lines between groups and PrintCr at the end.
        Printer.PrintText(getContext(), true, 1, 2, "Cancelamento");
        Printer.PrintLine(getContext(), true);

        Printer.PrintText(getContext(), true, 1, 3, "APOSTA: " + betPouleId);
        Printer.PrintLine(getContext(), true);

        // The issuer comes from Terminal.getTerminal(false) here, while the preview reads it from
        // Terminal.getCurrentTerminal().
        Printer.PrintText(getContext(), true, 2, 1, Terminal.getTerminal(false).getIssuer());
        Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());
        Printer.PrintLine(getContext(), true);

        Printer.PrintText(getContext(), true, 1, 3, "Cancelado em:");
        Printer.PrintText(getContext(), true, 1, 3, ClockService.getFormattedDateAndTime(date));

        Printer.PrintCr(getContext());

        // After the last print call the screen returns to Home with no confirmation step.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,new Home()).commit();
    }

    public void backScreen() {
        Log.e("Cancel","");
        // "SAIR" replaces the container with Home without printing; "VOLTAR" has no listener, so
        // it only closes the dialog and keeps the preview.
        final AlertDialog.Builder dialogExit = new AlertDialog.Builder(getActivity())
                .setTitle("COMPROVANTE DE CANCELAMENTO")
                .setMessage("Deseja sair sem emitir o comprovante?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("SAIR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,new Home()).commit();
                    }
                })
                .setNegativeButton("VOLTAR",null);
        dialogExit.show();
    }

    @Override
    public boolean sharedBlock() {
        return false;
    }
}
