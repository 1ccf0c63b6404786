/*
 * Shows and prints the guess exceptions stored locally through SugarRecord, listing for each
 * enabled record its guess, schedule, modalities and percentage. The class takes no constructor
 * arguments. onCreateView loads every GuessException and builds ItemGuessExcepiton rows from the
 * enabled ones. printInThermalPrinter loads the records again, so the printout reflects storage at
 * print time rather than the preview. The static THIS is set when the view is created and is what
 * the print navigation item passes to PrinterService.showPrintOptions. Back, the quit item and a
 * finished printout all replace container_home with a new Home.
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
import com.orm.SugarRecord;
import com.ralbetro.Adapters.Itens.ItemGuessExcepiton;
import com.ralbetro.Adapters.PrinterListViewAdapter;
import com.ralbetro.BlueToothPrinter.Printer;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.PrintingFragment;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class PrintGuessException extends Fragment implements FragmentScreen, PrintingFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_printer_guess_exception, container, false);

        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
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

        // listAll returns every stored record, disabled ones included; the cast throws
        // ClassCastException if the returned List is not an ArrayList.
        ArrayList<GuessException> list = (ArrayList<GuessException>) SugarRecord.listAll(GuessException.class);

        List<Item> itemList = new ArrayList<>();

        TextView tvTopo = root.findViewById(R.id.textView_topo);
        // The heading counts all records, disabled ones included. For example, two records with
        // one disabled still show the plural heading above a single row.
        tvTopo.setText(list.size() > 1 ? "Palpites Cotados": "Palpite Cotado");

        // The flag becomes true after the first enabled record, so the first shown item is false.
        boolean separete = false;
        for(GuessException ge : list) {
            if(ge.isEnable()) {
                // Each enabled record becomes one row. The schedule and modality labels are looked
                // up by their parent ids, and the last argument is the separator flag described
                // above.
                itemList.add(new ItemGuessExcepiton(ge.getGuess(), ScheduleOverride.getScheduleByIdLotteryScheduleFather(ge.getIdLotterySchedule())
                        , ModalityOverride.getLabelAllModalitiesByIdModalityFather(ge.getIdModality()),ge.getPercentage(), separete));
                separete = true;
            }
        }

        ListView lvTickets = root.findViewById(R.id.listview_guess_exceptions);
        // Requires a non-null container for the adapter's context.
        lvTickets.setAdapter(new PrinterListViewAdapter(container.getContext(), itemList));

        showNavigationScreen(container, R.id.navigation_binary_print).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // THIS is static, so once several views have been created it names the latest one.
        THIS = this;
        return root;
    }

    @Override
    public void printInThermalPrinter() {
        // The printout rereads storage and skips disabled records, as on screen.
        ArrayList<GuessException> list = GuessException.listAll();

        // The heading again counts all records, disabled ones included, matching the preview.
        Printer.PrintText(getContext(), true, 1, 2, list.size() > 1 ? "Palpites Cotados": "Palpite Cotado");
        Printer.PrintLine(getContext(), true);
        Printer.PrintText(getContext(), true, 2, 1, Terminal.getTerminal(false).getIssuer());
        Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());
        Printer.PrintLine(getContext(), true);

        // separate starts true, so the first enabled record gets no line and each later enabled
        // record is preceded by PrintLine(false). With records enabled, disabled, enabled, exactly
        // one separator prints, between the first and third.
        boolean separate = true;
        for(GuessException ge : list) {
            if(!ge.isEnable()) {
                continue;
            }
            if(!separate) {
                Printer.PrintLine(getContext(), false);
            } else {
                separate = false;
            }

            Printer.PrintText(getContext(), true, 2, 3, "Palpite: " + ge.getGuess());

            if(ge.getIdLotterySchedule() == -1) {
                Printer.PrintText(getContext(), true, 2, 3, "Todos os horarios");
            } else {
                Printer.PrintText(getContext(), true, 2, 3,
                        "Horario: " + Utils.removeSpecialCharacters(ScheduleOverride.getScheduleByIdLotteryScheduleFather(ge.getIdLotterySchedule())));

            }

            Printer.PrintText(getContext(), true, 2, 3,
                    "Modalidades: " + Utils.removeSpecialCharacters(ModalityOverride.getLabelAllModalitiesByIdModalityFather(ge.getIdModality())));

            // Only a percentage strictly between 0 and 100 is printed; 0, 100 and anything outside
            // that range add no line.
            if(ge.getPercentage() > 0 && ge.getPercentage() < 100) {
                Printer.PrintText(getContext(), true, 2, 3,
                        "Porcentagem: " + ge.getPercentage());

            }

        }

        Printer.PrintCr(getContext());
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
                    // Passes the static THIS, which is the most recently created view's fragment.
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
