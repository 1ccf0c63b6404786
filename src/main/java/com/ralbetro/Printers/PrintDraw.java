/*
 * Shows a preview of draw results for the current terminal and prints them on the thermal printer.
 * The constructor only stores the items. onCreateView builds the preview, binds the items through
 * PrinterListViewAdapter and wires the back key and bottom navigation, and only then sets the
 * static THIS, so THIS stays null until a PrintDraw view has been created. printInThermalPrinter
 * writes a header, then each item as either a separator line or a result label, plus any contest
 * number. A label's layout depends on the terminal's large-print setting. A finished printout does
 * not return to Home; it calls showPrintOptions again.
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
import com.ralbetro.Adapters.Itens.ItemDraw;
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

public class PrintDraw extends Fragment implements FragmentScreen, PrintingFragment{

    /**
     * Items for both preview and printout; printInThermalPrinter casts each to ItemDraw, so
     * another Item type here throws ClassCastException while printing.
     */
    List<Item> list;

    public PrintDraw(List<Item> list) {
        this.list = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_printer_draw, container, false);

        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only key-down events are handled: back swaps in Home and consumes the event,
                // while every other key or action returns false.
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

        ListView lvTickets = root.findViewById(R.id.listview_resultados);
        // Requires a non-null container, since its context builds the adapter.
        lvTickets.setAdapter(new PrinterListViewAdapter(container.getContext(), list));

        showNavigationScreen(container, R.id.navigation_binary_print).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // THIS is static and set here rather than in the constructor, so it names the most
        // recently displayed PrintDraw. Both the navigation print item and the end of printing
        // pass THIS, which is not necessarily this instance.
        THIS = this;
        return root;
    }

    @Override
    public void printInThermalPrinter() {
        Printer.PrintText(getContext(), true, 1, 2, "Resultados");
        Printer.PrintLine(getContext(), true);
        Printer.PrintText(getContext(), true, 2, 1, Terminal.getTerminal(false).getIssuer());
        Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());

        for(Item item : list) {
            ItemDraw itemDraw = (ItemDraw) item;
            // A dashed label stands for a separator line
            if(itemDraw.getLabel().equals("-----------------------------------------")) {
                Printer.PrintLine(getContext(), true);
                continue;
            }
            String resultText = itemDraw.getLabel();
            // In large print, labels go out with 2 as the fourth argument instead of 3. A label
            // containing Super 5 prints that name on one line and the text from index 9 onward on
            // a second line, which requires the label to have at least nine characters.
            if(Terminal.getTerminal(false).isPrintDrawLarge()) {
                if (resultText.contains("Super 5")) {
                    Printer.PrintText(getContext(), true, 1,
                            2, Utils.removeSpecialCharacters("Super 5"));

                    Printer.PrintText(getContext(), true, 1,
                            2, Utils.removeSpecialCharacters(resultText.substring(9)));
                } else if (resultText.split("-").length == 6) {
                    // Long labels are split over two lines in large print
                    Printer.PrintText(getContext(), true, 1,
                            2, Utils.removeSpecialCharacters(resultText.substring(0, 8)));

                    // Together with the line above, a label such as 01-02-03-04-05-06 (six
                    // dash-separated parts) prints as 01-02-03 and then 04-05-06; the dash at
                    // index 8 is skipped. split drops trailing empty strings, so a label ending in
                    // a dash counts one part fewer.
                    Printer.PrintText(getContext(), true, 1,
                            2, Utils.removeSpecialCharacters(resultText.substring(9)));
                } else {
                    // Other labels in large print stay on one line, with the third argument 1 when
                    // the item asks for centered alignment and 2 otherwise.
                    Printer.PrintText(getContext(), true, itemDraw.getAlignCenter() ? 1 : 2,
                            2, Utils.removeSpecialCharacters(resultText));
                }

            } else {
                Printer.PrintText(getContext(), true, itemDraw.getAlignCenter() ? 1 : 2,
                        3, Utils.removeSpecialCharacters(resultText));
            }

            // The contest number follows its label, using 3 as the fourth argument in large print
            // and 1 otherwise.
            if(itemDraw.isContestNumber()) {
                Printer.PrintText(getContext(), true, 1, Terminal.getTerminal(false).isPrintDrawLarge() ?
                                3 : 1,
                        itemDraw.getStringContestNumber());
            }
        }

        Printer.PrintCr(getContext());

        // If no PrintDraw view was ever created, THIS is still null and showPrintOptions receives
        // null here.
        PrinterService.showPrintOptions(THIS,null);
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
