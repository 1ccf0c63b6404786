/*
 * Shows a summary of the current terminal's settings on screen and prints the same data on a
 * thermal printer. onCreateView fills each label from Terminal.getCurrentTerminal(), ClockService
 * and Utils, wires the Back key and a bottom navigation bar, then stores the instance in the
 * static THIS. The bar's print item passes THIS to PrinterService.showPrintOptions.
 * printInThermalPrinter writes the same fields as printer lines, in the same order, and then opens
 * Home. The Back key and the quit item each replace the container with a new Home.
 */
package com.ralbetro.Printers;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class PrintTerminalSettings extends Fragment implements FragmentScreen, PrintingFragment {

    /**
     * This field is static, so every instance shares it. It is assigned at the end of onCreateView
     * and read by the navigation listener, so it always points at the fragment whose view was
     * created most recently.
     */
    public static PrintingFragment THIS;

    public PrintTerminalSettings() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_printer_config_terminal, container, false);
        // The view takes focus so that the key listener below receives the hardware Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Back is consumed. It replaces the container with a fresh
                // Home instead of popping the back stack. Key-up events and other keys return
                // false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,new Home()).commit();
                    return true;
                }
                return false;
            }
        });

        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_preview));

        ((TextView)view.findViewById(R.id.textView_nome)).setText("Nome: " + Terminal.getCurrentTerminal().getResellerName());
        ((TextView)view.findViewById(R.id.textView_emitido)).setText("Data: " + ClockService.getFormattedClock());
        // The multisale ID is read from Terminal.getTerminal(false) rather than from the current
        // terminal, and its label is made visible only on this branch.
        if(Terminal.getCurrentTerminal().isMultisaleTerminal()) {
            TextView view_multisale_id = view.findViewById(R.id.textView_multisale_id);
            view_multisale_id.setText("Multirevenda ID: " + Terminal.getTerminal(false).getIdTerminal());
            view_multisale_id.setVisibility(View.VISIBLE);
        }

        ((TextView) view.findViewById(R.id.textView_terminal_id)).setText("Terminal ID: " + Terminal.getCurrentTerminal().getIdTerminal());
        ((TextView) view.findViewById(R.id.textView_reseller_id)).setText("Revendedor ID: " + Terminal.getCurrentTerminal().getIdReseller());
        ((TextView) view.findViewById(R.id.textView_seller_id)).setText("Vendedor ID: " + Terminal.getCurrentTerminal().getIdSeller());

        ((TextView) view.findViewById(R.id.textView_prize_day)).setText("Prêmio expira em: " + Terminal.getCurrentTerminal().getLimitDaysToReleasePrize() + (Terminal.getCurrentTerminal().getLimitDaysToReleasePrize() > 1 ? " dias" : " dia"));

        TextView limit_credit = view.findViewById(R.id.textView_credit_limit);
        // When isResellerBetter is true, the credit limit label is GONE, so it takes no layout
        // space. The available line below is then labelled "Saldo" instead of "Crédito", and its
        // amount is still creditLimit minus balance.
        if (Terminal.getCurrentTerminal().isResellerBetter()){
            limit_credit.setVisibility(View.GONE);
        } else {
            limit_credit.setVisibility(View.VISIBLE);
            limit_credit.setText(Utils.labelConcatMoneyValue("Limite de Crédito: " , Terminal.getCurrentTerminal().getCreditLimit(), 0));
        }
        ((TextView) view.findViewById(R.id.textView_available_credit_limit)).setText(Utils.labelConcatMoneyValue((Terminal.getCurrentTerminal().isResellerBetter() ? "Saldo" : "Crédito") + " Disponível: " , Terminal.getCurrentTerminal().getCreditLimit() - Terminal.getCurrentTerminal().getBalance(), 0));

        ((TextView) view.findViewById(R.id.textView_model)).setText("Modelo POS: " + "Android " + Build.VERSION.RELEASE);
        ((TextView) view.findViewById(R.id.textView_status)).setText("Situação POS: " + Terminal.getCurrentTerminal().getStringStatus());
        ((TextView) view.findViewById(R.id.textView_version)).setText("Versão APP: " + Utils.getAplicationVersion(getContext()));
        ((TextView) view.findViewById(R.id.textView_date_last_sinc)).setText("Ultima Att: " + ClockService.getFormattedDateAndTime(Terminal.getCurrentTerminal().getLastUpdate()));

        // showNavigationScreen, from FragmentScreen, returns the bottom bar chosen by
        // R.id.navigation_binary_print. The print/quit listener is attached to that bar.
        showNavigationScreen(container, R.id.navigation_binary_print).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // THIS is set only after every label is filled, so a print request always sees a fully
        // built screen.
        THIS = this;
        return view;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Any menu id other than print or quit returns false, so the bar does not treat that
            // item as selected.
            switch (item.getItemId()) {
                case R.id.navigation_print: {
                    PrinterService.showPrintOptions(THIS, null);
                    return true;
                }
                case R.id.navigation_print_quit: {
                    Log.e("Cancel","");
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,new Home()).commit();
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void printInThermalPrinter() {

        // The printed lines follow the screen's order, but the labels are spelled without accents
        // ("Premio", "Credito", "Disponivel", "Situacao", "Versao"). When a label's wording
        // changes, update both copies.
        Printer.PrintText(getContext(), true, 1, 2, "Config. Terminal");
        Printer.PrintLine(getContext(), true);

        Printer.PrintText(getContext(), true, 2, 3, ("Nome: " + Terminal.getCurrentTerminal().getResellerName()));
        Printer.PrintText(getContext(), true, 2, 3, ("Data: " + ClockService.getFormattedClock()));
        Printer.PrintLine(getContext(), true);
        // The multisale line is printed only for multisale terminals, matching the visibility rule
        // used on screen.
        if(Terminal.getCurrentTerminal().isMultisaleTerminal()) {
            Printer.PrintText(getContext(), true, 2, 3, (("Multirevenda ID: " + Terminal.getTerminal(false).getIdTerminal())));
        }

        Printer.PrintText(getContext(), true, 2, 3, (("Terminal ID: " + Terminal.getCurrentTerminal().getIdTerminal())));
        Printer.PrintText(getContext(), true, 2, 3, (("Revendedor ID: " + Terminal.getCurrentTerminal().getIdReseller())));
        Printer.PrintText(getContext(), true, 2, 3, (("Vendedor ID: " + Terminal.getCurrentTerminal().getIdSeller())));
        // The unit is singular unless the day count is above 1. For example, 1 prints "1 dia", 3
        // prints "3 dias", and 0 prints "0 dia".
        Printer.PrintText(getContext(), true, 2, 3, ("Premio expira em: " + Terminal.getCurrentTerminal().getLimitDaysToReleasePrize() + (Terminal.getCurrentTerminal().getLimitDaysToReleasePrize() > 1 ? " dias" : " dia")));
        Printer.PrintLine(getContext(), true);

        // The credit limit line is skipped for the same isResellerBetter case in which the screen
        // hides it.
        if(!Terminal.getCurrentTerminal().isResellerBetter()) {
            Printer.PrintText(getContext(), true, 2, 3, (Utils.labelConcatMoneyValue("Limite de Credito: ", Terminal.getCurrentTerminal().getCreditLimit(), 0)));
        }
        // The available amount is creditLimit minus balance. For example, a limit of 500 and a
        // balance of 120 print "Credito Disponivel: " with 380.
        Printer.PrintText(getContext(), true, 2, 3, (Utils.labelConcatMoneyValue((Terminal.getCurrentTerminal().isResellerBetter() ? "Saldo" : "Credito") + " Disponivel: ", Terminal.getCurrentTerminal().getCreditLimit() - Terminal.getCurrentTerminal().getBalance(), 0)));
        Printer.PrintLine(getContext(), true);

        Printer.PrintText(getContext(), true, 2, 3, (("Modelo POS: " + "Android " + Build.VERSION.RELEASE)));
        Printer.PrintText(getContext(), true, 2, 3, ("Situacao POS: " + Terminal.getCurrentTerminal().getStringStatus()));
        Printer.PrintText(getContext(), true, 2, 3, ("Versao APP: " + Utils.getAplicationVersion(getContext())));
        Printer.PrintText(getContext(), true, 2, 3, ("Ultima Att: " + ClockService.getFormattedDateAndTime(Terminal.getCurrentTerminal().getLastUpdate())));
        Printer.PrintCr(getContext());

        // After printing, the fragment returns to Home without adding to the back stack, the same
        // way Back does.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,new Home()).commit();
    }

    /**
     * This fragment always answers false to sharedBlock.
     */
    @Override
    public boolean sharedBlock() {
        return false;
    }
}
