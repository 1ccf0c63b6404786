/*
 * Shows and prints a prize table for modalities. Each modality has its name, optional gift and
 * combined-alert notices, its prize lines, and any exceptions with their own prize lists. The
 * constructor stores the items and sets the static THIS; onCreateView builds the preview through
 * PrinterListViewAdapter and wires the back key and bottom navigation. printInThermalPrinter walks
 * three nested levels (ItemModalityValues, their ItemModalityValuesExceptions, and those
 * exceptions' ItemModalityValuesExceptionsPrizes), casting at each level. It then replaces
 * container_home with a new Home.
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
import com.ralbetro.Adapters.Itens.ItemModalityValues;
import com.ralbetro.Adapters.Itens.ItemModalityValuesExceptions;
import com.ralbetro.Adapters.Itens.ItemModalityValuesExceptionsPrizes;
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

public class PrintModalityValues extends Fragment implements FragmentScreen, PrintingFragment {
    /**
     * Top-level entries must all be ItemModalityValues, because printing casts each one; the
     * nested lists are cast to their own item types the same way.
     */
    List<Item> list;
    public PrintModalityValues(List<Item> list) {
        this.list = list;
        // THIS is static, so this points it at the most recently constructed instance, which the
        // print navigation item then passes on.
        this.THIS = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_printer_modality_values, container, false);

        // The root must be focusable and hold focus for its key listener to see the hardware back
        // key.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only key-down events are handled: back swaps in Home and consumes the event,
                // while other keys or actions return false.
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

        TextView tvIssuer = root.findViewById(R.id.textView_issuer);
        tvIssuer.setText(Terminal.getCurrentTerminal().getIssuer());

        TextView tvPrinted = root.findViewById(R.id.textView_emitido);
        tvPrinted.setText("Emitido: " + ClockService.getFormattedClock());

        ListView lvTickets = root.findViewById(R.id.listview_modality_values);
        // Requires a non-null container, since its context builds the adapter.
        lvTickets.setAdapter(new PrinterListViewAdapter(container.getContext(), list));

        showNavigationScreen(container, R.id.navigation_binary_print).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        return root;
    }

    @Override
    public void printInThermalPrinter() {
        Printer.PrintText(getContext(), true, 1, 2, "Cotacao");
        Printer.PrintLine(getContext(), true);
        Printer.PrintText(getContext(), true, 2, 1, Terminal.getTerminal(false).getIssuer());
        Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());
        Printer.PrintLine(getContext(), true);

        // firtTime starts false and becomes true after the first modality, so PrintLine(true)
        // separates modalities but never precedes the first one.
        boolean firtTime = false;
        for(Item item : list) {
            ItemModalityValues itemModalityValues = (ItemModalityValues) item;
            if(firtTime) {
                Printer.PrintLine(getContext(), true);
            } else {
                firtTime = true;
            }
            Printer.PrintText(getContext(), true, 1, 3, itemModalityValues.getModalityName());

            // A gift modality prints a notice built from its Molhado value, formatted as money
            // with an empty label, in place of the separate Premio 1a5 line used below.
            if(itemModalityValues.isGiftModality()) {
                Printer.PrintText(getContext(), true, 1, 1,
                        Utils.removeSpecialCharacters("Ganha jogando " +
                                Utils.labelConcatMoneyValue("", itemModalityValues.getValuePerGuessMolhado(), 0) +
                                " ou mais por hor\u00e1rio"));
            }

            if(itemModalityValues.isShowCombinedAlert()) {
                Printer.PrintText(getContext(), true, 1, 1,
                        Utils.removeSpecialCharacters(getResources().getString(R.string.printer_label_modality_combined_alert)));
            }

            // Nothing prints when the Seco value is zero or negative. Label examples: with
            // getMinGruping() 4 the label is "Premio 1a4:"; with -1 it is "Premio 1:" followed by
            // three spaces; a gift modality uses just "Premio".
            if(itemModalityValues.getValuePerGuessSeco() > 0.0) {
                Printer.PrintText(getContext(), true, 2, 3,
                        Utils.labelConcatMoneyValue(itemModalityValues.isGiftModality() ? "Premio" :
                                "Premio 1"+(itemModalityValues.getMinGruping() != -1 ? "a" + itemModalityValues.getMinGruping() + ":" : ":   "), itemModalityValues.getValuePerGuessSeco(),
                                0));
            }

            // The 1a5 line needs a positive Molhado value and a non-gift modality, because a gift
            // modality already shows that value in its notice.
            if(itemModalityValues.getValuePerGuessMolhado() > 0.0 && !itemModalityValues.isGiftModality()) {
                Printer.PrintText(getContext(), true, 2, 3,
                        Utils.labelConcatMoneyValue("Premio 1a5:", itemModalityValues.getValuePerGuessMolhado(), 0));
            }

            // The isEmpty checks here and below need getExcepitions and getPrizes to return
            // non-null lists.
            if(!itemModalityValues.getExcepitions().isEmpty()) {
                for(Item exception : itemModalityValues.getExcepitions()) {
                    ItemModalityValuesExceptions itemModalityValuesExceptions = (ItemModalityValuesExceptions) exception;

                    // A guess count of -1 prints the heading "Premio por:" instead of a count
                    // line.
                    if(itemModalityValuesExceptions.getGuessCount() != -1) {
                        Printer.PrintText(getContext(), true, 2, 3,
                                "Qtd. de Palpite: " + itemModalityValuesExceptions.getGuessCount());
                    } else {
                        Printer.PrintText(getContext(), true, 2, 3,
                                "Premio por:");
                    }

                    if(!itemModalityValuesExceptions.getPrizes().isEmpty()) {
                        for(Item prize : itemModalityValuesExceptions.getPrizes()) {
                            ItemModalityValuesExceptionsPrizes itemModalityValuesExceptionsPrizes = (ItemModalityValuesExceptionsPrizes) prize;

                            // Each prize line is indented by two spaces under its exception
                            // heading, with special characters removed.
                            Printer.PrintText(getContext(), true, 2, 3,
                                    "  " + Utils.removeSpecialCharacters(itemModalityValuesExceptionsPrizes.getPrize()));
                        }
                    }
                }
            }

        }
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
            switch (item.getItemId()) {
                case R.id.navigation_print:
                    PrinterService.showPrintOptions(THIS,null);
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
