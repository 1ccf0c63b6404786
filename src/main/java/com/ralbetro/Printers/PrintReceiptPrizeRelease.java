/*
 * Shows a bet's prize receipt on screen and prints it to a thermal printer, in one of four modes
 * set by constructor flags: reprint of a prize already released, prize pending release,
 * non-winning bet, or a fresh release. onCreateView fills the layout with issuer, clock, bet id,
 * the item list and total, and wires the back key and a bottom print/quit bar. The print action
 * passes the static THIS, set at the end of onCreateView, to PrinterService.showPrintOptions.
 * printInThermalPrinter writes the same data as printer text and then replaces the screen with
 * Home. backScreen returns to Home, asking for confirmation unless this is a reprint.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralbetro.Adapters.Itens.ItemPrizeRelease;
import com.ralbetro.Adapters.PrinterListViewAdapter;
import com.ralbetro.BlueToothPrinter.Printer;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.PrintingFragment;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderPrizeRelease;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Services.PrinterService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class PrintReceiptPrizeRelease extends Fragment implements FragmentScreen, PrintingFragment {

    /**
     * Receipt rows; the printed detail casts each entry to ItemPrizeRelease, so callers must pass
     * that type whenever the detail section is printed.
     */
    List<Item> list;
    String betPouleId;
    String betReseller;
    String betSeller;
    double totalPrize;
    /**
     * Mode flags, tested everywhere in the order reprint, checkAwards, printNonWinningBets, so the
     * earliest true flag wins; all false means a fresh prize release.
     */
    boolean reprint,checkAwards,printNonWinningBets;

    /**
     * The print menu hands this static reference, not the listener's enclosing instance, to
     * PrinterService, so it must be assigned before that menu is used.
     */
    public static PrintingFragment THIS;

    /**
     * Only stores the values; nothing is rendered until onCreateView or printInThermalPrinter
     * runs.
     */
    public PrintReceiptPrizeRelease(String betPouleId, double totalPrize, List<Item> list, boolean reprint, boolean checkAwards, boolean printNonWinningBets, String betReseller, String betSeller) {
        this.betPouleId     = betPouleId;
        this.totalPrize     = totalPrize;
        this.list           = list;
        this.reprint        = reprint;
        this.checkAwards    = checkAwards;
        this.printNonWinningBets    = printNonWinningBets;
        this.betReseller    = betReseller;
        this.betSeller      = betSeller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_receipt_prize_release, container, false);

        // The root view needs focus so the key listener below receives the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {


            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the back key's ACTION_DOWN is consumed and routed to backScreen; every
                // other event returns false and is left to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        backScreen();
                        return true;
                    }

                }
                return false;
            }
        });

        // Title and heading depend on the mode; a reprint also makes textView13 and
        // textView_realised visible.
        if (reprint) {
            Utils.setAplicationTitle(getActivity(), "Reimpressão Liberação");
            ((TextView) view.findViewById(R.id.textView_title)).setText("PRÊMIO JÁ LIBERADO");
            view.findViewById(R.id.textView13).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textView_realised).setVisibility(View.VISIBLE);
        } else if (checkAwards) {

            Utils.setAplicationTitle(getActivity(), "Prêmio Não Liberados");
            ((TextView) view.findViewById(R.id.textView_title)).setText("Prêmio Pendente De Liberação");

            //Verify if allows release prize
            if (!Terminal.getTerminal(false).isBlock_prize_release()) {
                FloatingActionButton btnPrize = (FloatingActionButton) view.findViewById(R.id.prizebutton);
                btnPrize.setVisibility(View.VISIBLE);
                btnPrize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaces this screen with SenderPrizeRelease for the same bet id,
                        // passing an empty second argument.
                        getFragmentManager().beginTransaction().replace(R.id.container_home, new SenderPrizeRelease(betPouleId, "")).commit();
                    }
                });
            }
        } else if (printNonWinningBets) {

            Utils.setAplicationTitle(getActivity(), "Aposta Não Premiada");
            ((TextView) view.findViewById(R.id.textView_title)).setText("Aposta NÃO premiada!");
            // Non-winning mode may arrive with a null list; an empty list is substituted so the
            // adapter below always gets a list.
            if (list == null)
                list = new ArrayList<>();

        } else {

            Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_preview));

        }


        ((TextView) view.findViewById(R.id.textView_issuer)).setText(Terminal.getCurrentTerminal().getIssuer());
        ((TextView) view.findViewById(R.id.textView_emitido)).setText("Emitido: " + ClockService.getFormattedClock());
        ((TextView) view.findViewById(R.id.textView_betPouleId)).setText(betPouleId);
        // Test terminals show three extra labels on screen; the thermal printout carries no such
        // marker.
        if (Terminal.getTerminal(false).isTest()) {
            view.findViewById(R.id.textView_label_terminal_test1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textView_label_terminal_test2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.textView_label_terminal_test3).setVisibility(View.VISIBLE);
        }

        ListView listViewPrintable = view.findViewById(R.id.listview_prizes);
        listViewPrintable.setAdapter(new PrinterListViewAdapter(container.getContext(), list));

        // Non-winning bets have no prize, so the total view keeps the text from the layout.
        if (!printNonWinningBets) {
            TextView textView_value = view.findViewById(R.id.textView_Value);
            textView_value.setText(Utils.labelConcatMoneyValue("TOTAL:", totalPrize, 0));
        }

        TextView textView_bet_reseller = ((TextView) view.findViewById(R.id.textView_bet_reseller));
        TextView textView_reseller = ((TextView) view.findViewById(R.id.textView_reseller));
        TextView textView_bet_seller = ((TextView) view.findViewById(R.id.textView_bet_seller));
        TextView textView14 = ((TextView) view.findViewById(R.id.textView14));
        TextView textView11 = ((TextView) view.findViewById(R.id.textView11));
        TextView textView8 = ((TextView) view.findViewById(R.id.textView8));
        // Reseller lines are filled only for a fresh release on a terminal that releases other
        // resellers' bets; e.g. reprint=true hides them even with that setting on. Non-winning
        // mode hides textView14, textView11 and textView8 but leaves the three reseller views
        // visible with their layout text, while every other mode hides the three reseller views
        // plus textView14.
        if (Terminal.getTerminal(false).isReleaseBetsFromAnotherResellers() && !reprint && !checkAwards && !printNonWinningBets) {
            textView_bet_reseller.setText("Aposta de: " + betReseller);
            textView_reseller.setText("Liberado por: " + Terminal.getTerminal(false).getResellerName());
            textView_bet_seller.setText("Em: " + betSeller);
        } else {
            if (printNonWinningBets){
                textView14.setVisibility(View.GONE);
                textView11.setVisibility(View.GONE);
                textView8.setVisibility(View.GONE);
            } else {
                textView_bet_reseller.setVisibility(View.GONE);
                textView_reseller.setVisibility(View.GONE);
                textView_bet_seller.setVisibility(View.GONE);
                textView14.setVisibility(View.GONE);
            }
        }



        // The bottom bar offers print and quit, handled by the listener field below.
        BottomNavigationView navView = showNavigationScreen(container, R.id.navigation_binary_print);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Assigned last, so THIS points at this instance only after its view is fully populated.
        THIS = this;

        return view;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Unknown item ids return false, so the item is not shown as selected.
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

        // The header mirrors the on-screen title in the same mode order, written without accents.
        if (reprint) {
            Printer.PrintText(getContext(), true, 1, 2, "Premio Ja Liberado");
        } else if (checkAwards) {
            Printer.PrintText(getContext(), true, 1, 2, "Premio Pendente De Liberacao");
        } else if (printNonWinningBets) {
            Printer.PrintText(getContext(), true, 1, 2, "Aposta NAO Premiada");
        } else {
            Printer.PrintText(getContext(), true, 1, 2, "Aposta Premiada");
        }
        Printer.PrintLine(getContext(), true);

        Printer.PrintText(getContext(), true, 1, 2, betPouleId);

        Printer.PrintLine(getContext(), true);


        Printer.PrintText(getContext(), true, 2, 1, Terminal.getTerminal(false).getIssuer());
        Printer.PrintText(getContext(), true, 2, 1, "Emitido: " + ClockService.getFormattedClock());

        // Per-item detail is printed only for winning bets on terminals not set to short prize; in
        // short mode just the total is printed, under the label "PREMIO TOTAL:".
        if (!Terminal.getTerminal(false).isShortPrize() && !printNonWinningBets) {

            Printer.PrintLine(getContext(), true);

            for (Item item : list) {

                // A list element that is not an ItemPrizeRelease throws ClassCastException here,
                // stopping the printout partway.
                ItemPrizeRelease itemPrinter = (ItemPrizeRelease) item;
                Printer.PrintText(getContext(), true, 1, 3, "Palpite: " + itemPrinter.getGuess());
                Printer.PrintText(getContext(), true, 1, 3, "Modalidade: " + Utils.removeSpecialCharacters(itemPrinter.getModality()));
                // Schedule is skipped for instant bets, and the release time appears only when it
                // is set.
                if (!itemPrinter.isInstant())
                    Printer.PrintText(getContext(), true, 1, 3, "Horario: " + Utils.removeSpecialCharacters(itemPrinter.getSchedule()));
                if (itemPrinter.getReleasedAt() != null) {
                    Printer.PrintText(getContext(), true, 1, 3, "Liberado: " + Utils.removeSpecialCharacters(itemPrinter.getReleasedAt()));
                }
                Printer.PrintText(getContext(), true, 2, 3, "Colocacao: " + Utils.removeSpecialCharacters(itemPrinter.getPlacing()));
                Printer.PrintText(getContext(), true, 2, 3, "Vlr. Apostado: " + Utils.moneyValue(itemPrinter.getValue()));
                Printer.PrintText(getContext(), true, 2, 3, Utils.labelConcatMoneyValue("Vlr. Premio: ", itemPrinter.getValuePrize(), 0));
                // Items flagged for a separator get a PrintLine with false, unlike the section
                // dividers, which pass true.
                if (itemPrinter.isShowSeparator())
                    Printer.PrintLine(getContext(), false);

            }

        }

        if (!printNonWinningBets) {

            Printer.PrintLine(getContext(), true);

            Printer.PrintText(getContext(), true, 1, 3, Utils.labelConcatMoneyValue(Terminal.getTerminal(false).isShortPrize() ? "PREMIO TOTAL:" : "TOTAL:", totalPrize, 0));
        }

        // Same condition as the on-screen reseller lines, so printout and screen agree.
        if (Terminal.getTerminal(false).isReleaseBetsFromAnotherResellers() && !reprint && !checkAwards && !printNonWinningBets) {

            Printer.PrintLine(getContext(), true);

            Printer.PrintText(getContext(), true, 2, 3, Utils.removeSpecialCharacters("Aposta de: " + betReseller));
            Printer.PrintText(getContext(), true, 2, 3, Utils.removeSpecialCharacters("Liberado por: " + Terminal.getTerminal(false).getResellerName()));
            Printer.PrintText(getContext(), true, 2, 3, Utils.removeSpecialCharacters("Em: " + betSeller));
        }

        Printer.PrintCr(getContext());

        // After printing, the screen goes straight to Home with no confirmation, since the receipt
        // has been issued.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();

    }

    /**
     * Retorna para a tela inicial, pedindo confirmação quando o comprovante não foi emitido
     */
    public void backScreen() {

        // Logs with an empty message, so only the tag identifies the exit.
        Log.e("Cancel", "");

        // A reprint leaves at once; the other modes ask first, and "VOLTAR" has no listener, so it
        // only closes the dialog and keeps this screen.
        if (reprint) {

            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();

        } else if (checkAwards) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("CONSULTA DE PRÊMIO")
                    .setMessage("Deseja sair sem emitir o comprovante?")
                    .setIcon(R.drawable.warning)
                    .setPositiveButton("SAIR",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();

                                }
                            })
                    .setNegativeButton("VOLTAR", null).show();
        } else {
            // Fresh-release and non-winning modes share this dialog, titled for prize release.
            new AlertDialog.Builder(getActivity())
                    .setTitle("LIBERAÇÃO DE PRÊMIO")
                    .setMessage("Deseja sair sem emitir o comprovante?")
                    .setIcon(R.drawable.warning)
                    .setPositiveButton("SAIR",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();

                                }
                            })
                    .setNegativeButton("VOLTAR", null).show();
        }
    }


}
