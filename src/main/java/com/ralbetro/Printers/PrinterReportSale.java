/*
 * Displays a sales report for one date from a list of items and a total supplied by the caller,
 * and prints it on a thermal printer. The constructor stores the date, the item list and the sum,
 * and both onCreateView and printInThermalPrinter read them. onCreateView fills the header, binds
 * the list to a PrinterListViewAdapter, shows the total, and wires the Back key and the bottom
 * bar. It also calls addUsed on the current terminal and sets the static THIS that the print menu
 * item uses. printInThermalPrinter turns each item into a printer line based on its value and
 * text, then opens Home.
 */
package com.ralbetro.Printers;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Adapters.Itens.ItemReportSale;
import com.ralbetro.Adapters.PrinterListViewAdapter;
import com.ralbetro.BlueToothPrinter.Printer;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.PrintingFragment;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

import java.util.Date;
import java.util.List;

public class PrinterReportSale extends Fragment implements FragmentScreen, PrintingFragment {

    Date date;
    List<Item> list;
    double sum;

    /**
     * The list must hold only ItemReportSale objects, because printInThermalPrinter casts every
     * element to that type. The sum is shown and printed as given and is not recomputed from the
     * list.
     */
    public PrinterReportSale(Date date, List<Item> list, double sum){
        this.date = date;
        this.list = list;
        this.sum = sum;
    }

    /**
     * This field is static and therefore shared across instances. onCreateView sets it last, and
     * the print menu item hands it to PrinterService.
     */
    public static PrintingFragment THIS;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_print_report_sale, container, false);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home,new Home()).commit();
                    return true;
                }
                return false;
            }
        });

        Utils.setAplicationTitle(getActivity(), "Relatório de Vendas");

        ((TextView)view.findViewById(R.id.textView_issuer)).setText(Terminal.getCurrentTerminal().getIssuer());
        ((TextView)view.findViewById(R.id.textView_emitido)).setText("Emitido: " + ClockService.getFormattedClock());
        ((TextView)view.findViewById(R.id.textView_data)).setText(ClockService.getFormattedDate(date));

        ListView listView = view.findViewById(R.id.listview_report_sale);
        // The adapter receives the same list object that printing walks, so the screen and the
        // printout come from identical items.
        listView.setAdapter(new PrinterListViewAdapter(container.getContext(), list));
        ((TextView)view.findViewById(R.id.textView_label_total)).setText("Total: " + Utils.labelConcatMoneyValue("", sum, 0));


        showNavigationScreen(container, R.id.navigation_binary_print).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // addUsed runs on every onCreateView, so a view that is created again calls it again with
        // Utils.LIMIT_BET_SUMMARY.
        Terminal.getCurrentTerminal().addUsed(Utils.LIMIT_BET_SUMMARY);


        THIS = this;
        return view;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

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

        Printer.PrintText(getContext(), true, 1, 2, "Relatorio de vendas");
        Printer.PrintLine(getContext(), true);
        // The printed issuer comes from Terminal.getTerminal(false), while the screen reads it
        // from Terminal.getCurrentTerminal().
        Printer.PrintText(getContext(), true, 2, 1,  Terminal.getTerminal(false).getIssuer());
        Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());
        Printer.PrintLine(getContext(), true);
        Printer.PrintText(getContext(), true, 1, 3,  "" + ClockService.getFormattedDate(date));
        Printer.PrintLine(getContext(), true);

        // The checks for each item run in a fixed order. A positive value always wins, so a
        // dash-text item with a value above 0 prints as a label/value row. Only items with no
        // positive value reach the separator and plain-text cases.
        for (int i = 0; i < list.size(); i++) {
            ItemReportSale item = (ItemReportSale) list.get(i);
            Log.e("i ", " " + i);
            // For example, an item ("Vendas", 150.0) prints as a left label with the value on the
            // right. A centred item with 32 dashes prints PrintLine(false), one with 64 dashes
            // prints PrintLine(true), and any other item, such as a 0-value heading, prints as
            // plain text.
            if (item.getValue() > 0) {
                Printer.PrintText(getContext(), true, 2, 1, Utils.getLabelLeftValueRigth(item.getText(), item.getValue(), ""));
            } else if (item.isAlignCenter() && item.getText().equals("--------------------------------")) {
                Printer.PrintLine(getContext(), false);
            }else if (item.isAlignCenter() && item.getText().equals("----------------------------------------------------------------")) {
                Printer.PrintLine(getContext(), true);
            } else {
                Printer.PrintText(getContext(), true, 1, 1, item.getText());
            }
        }
        Printer.PrintLine(getContext(), true);
        // The total printed here is the constructor's sum, formatted by the same helper as the
        // screen's total label.
        Printer.PrintText(getContext(), true, 1, 3,  "Total: " + Utils.labelConcatMoneyValue("", sum, 0));
        Printer.PrintCr(getContext());

        // Unlike Back and quit, finishing a print opens Home("") and adds the transaction to the
        // back stack, so Back from that Home can return to this report.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home("")).addToBackStack(null).commit();
    }

    /**
     * This fragment always answers false to sharedBlock, as the terminal settings screen also
     * does.
     */
    @Override
    public boolean sharedBlock() {
        return false;
    }
}
