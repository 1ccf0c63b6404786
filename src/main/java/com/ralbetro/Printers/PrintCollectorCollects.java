/*
 * Shows a preview of a collector's statement (collector name, terminal issuer, issue time, the
 * collection items and a total) and prints the same content on the thermal printer. The
 * constructor takes the name, the items and the total; the total is shown and printed as given and
 * is never recomputed from the items. onCreateView builds the preview and wires the back key and
 * the bottom navigation. printInThermalPrinter writes the printout and then replaces the
 * container_home content with a new Home, the same exit the back key and the quit item use.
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
import com.ralbetro.Adapters.Itens.ItemCollect;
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

import java.util.List;

public class PrintCollectorCollects extends Fragment implements FragmentScreen, PrintingFragment {
    /**
     * Items for both the list view and the printout; printInThermalPrinter casts each one to
     * ItemCollect, so any other Item type here throws ClassCastException while printing.
     */
    List<Item> list;
    /**
     * Total shown as "Total: " on screen and again at the foot of the printout, formatted by
     * Utils.labelConcatMoneyValue with 0 as the last argument in both places.
     */
    double amount;
    String collectorName;

    public PrintCollectorCollects(String collectorName, List<Item> list, double amount) {
        this.list = list;
        this.collectorName = collectorName;
        this.amount = amount;
        // THIS is static, so this line makes it point to the most recently constructed instance.
        // The print button hands its own instance to PrinterService.
        this.THIS = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_printer_collector_collects, container, false);

        // The root must be focusable and hold focus for its key listener to receive the hardware
        // back key.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only key-down events are handled: the back key's down event swaps in Home and is
                // consumed, while every other key or action returns false and keeps its default
                // handling.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        case KeyEvent.KEYCODE_BACK:
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        Utils.setAplicationTitle(getActivity(),getActivity().getString(R.string.app_title_preview));

        TextView tvCollector = root.findViewById(R.id.textView_collector);
        tvCollector.setText("Cobrador: " + collectorName);

        TextView tvIssuer = root.findViewById(R.id.textView_issuer);
        tvIssuer.setText(Terminal.getCurrentTerminal().getIssuer());

        TextView tvPrinted = root.findViewById(R.id.textView_emitido);
        tvPrinted.setText("Emitido: " + ClockService.getFormattedClock());

        ListView lvTickets = root.findViewById(R.id.listview_collects);
        // container.getContext() needs a non-null container, although the parameter is marked
        // nullable.
        lvTickets.setAdapter(new PrinterListViewAdapter(container.getContext(), list));

        TextView tvTotal = root.findViewById(R.id.textView_amount);

        tvTotal.setText(Utils.labelConcatMoneyValue("Total: ", amount, 0));

        // showNavigationScreen returns the bottom navigation view for the print menu; the listener
        // below decides what its print and quit items do.
        showNavigationScreen(container, R.id.navigation_binary_print).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        return root;
    }

    @Override
    public void printInThermalPrinter() {
        Printer.PrintText(getContext(), true, 1, 2, "Extrato Cobrador");
        Printer.PrintLine(getContext(), true);
        Printer.PrintText(getContext(), true, 2, 3, "Cobrador: " + collectorName);
        // The printout reads the issuer through Terminal.getTerminal(false), while the preview
        // uses Terminal.getCurrentTerminal().
        Printer.PrintText(getContext(), true, 2, 1, Terminal.getTerminal(false).getIssuer());
        Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());
        Printer.PrintLine(getContext(), true);

        // Separators go only between items: with three items, PrintLine(false) runs before the
        // second and the third, never before the first. An empty list prints just the header, the
        // closing line and the total.
        boolean firstItem = true;
        for(Item item : list) {
            if(!firstItem) {
                Printer.PrintLine(getContext(), false);
            } else {
                firstItem = false;
            }

            ItemCollect itemCollect = (ItemCollect) item;

            Printer.PrintText(getContext(), true, 2, 3, "Revendedor: " + itemCollect.getReseller());
            Printer.PrintText(getContext(), true, 2, 3, "Date: " + ClockService.getFormattedDateAndTime(itemCollect.getDate()));

            Printer.PrintText(getContext(), true, 1, 3, itemCollect.getKind());

            // A positive value prints as a money line; zero or a negative value prints the item's
            // note instead, with special characters removed.
            if(itemCollect.getValue() > 0) {
                Printer.PrintText(getContext(), true, 1, 3,
                        Utils.labelConcatMoneyValue("Valor: ", itemCollect.getValue(), 0));
            } else {
                Printer.PrintText(getContext(), true, 1, 3,
                        Utils.removeSpecialCharacters(itemCollect.getNote()));
            }
        }
        Printer.PrintLine(getContext(), true);

        Printer.PrintText(getContext(), true, 1, 3,
                Utils.labelConcatMoneyValue("Total: ", amount, 0));
        Printer.PrintCr(getContext());

        // Printing ends by leaving the preview for a new Home, as the back key does.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
    }

    @Override
    public boolean sharedBlock() {
        return false;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Items other than print and quit return false, so that selection is not accepted.
            switch (item.getItemId()) {
                case R.id.navigation_print:
                    // Uses the instance owning this listener, not the static THIS.
                    PrinterService.showPrintOptions(PrintCollectorCollects.this,null);
                    return true;
                case R.id.navigation_print_quit:
                    Log.e("Cancel","");
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                    return true;
            }
            return false;
        }
    };

    public static PrintingFragment THIS = null;
}
