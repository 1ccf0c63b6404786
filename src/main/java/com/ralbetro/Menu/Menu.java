/*
 * Builds the terminal's main menu. onCreateView lists ItemSimple entries, each with a fixed action
 * code, based on the current Terminal's flags. It gives them to MenuItemSimpleAdapter with this
 * fragment as the MenuSimple callback. A tap reaches Menu_Actions, which on a multisale terminal
 * first asks which terminal to use, and then Actions maps the code to a screen in container_home.
 * Withdrawal requests go through readTransferValue and verifyTranferValue, which share the value
 * and dialog fields. onStop and onResume use Utils.flagStopMenu to send the user to Home.
 */
package com.ralbetro.Menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Bet.BetInputPouleId;
import com.ralbetro.Downloaders.DownloadBet;
import com.ralbetro.Downloaders.DownloadBets;
import com.ralbetro.Downloaders.DownloadCashBoxDealer;
import com.ralbetro.Downloaders.DownloadModalityValues;
import com.ralbetro.Downloaders.DownloadResellerBetters;
import com.ralbetro.Downloaders.DownloadResellers;
import com.ralbetro.Downloaders.DownloadTerminalUpdates;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.Bet;
import com.ralbetro.Objects.GuessException;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.Printers.PrintGuessException;
import com.ralbetro.Printers.PrintTerminalSettings;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.ShowAlertLimit;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class Menu extends Fragment implements MenuSimple, FragmentScreen {

    /**
     * Itens do menu
     */
    List<ItemSimple> list;


    /**
     * A new Bet is created in each onCreateView. Actions case 5 reads only its lottery group id,
     * to choose the arguments for MenuScheduleForDate.
     */
    Bet bet;
    /**
     * Holds the most recent dialog built here, either the withdrawal input, the report choice or
     * the terminal picker. Each new dialog replaces it, and verifyTranferValue and the picker
     * listener dismiss whatever it points to at that moment.
     */
    AlertDialog dialog;

    /**
     * Opens the withdrawal input dialog, with the available credit shown in its title. The Enter
     * key and OK send the typed text to verifyTranferValue. Total sends null with the full
     * available credit, so the whole balance is requested without typing.
     */
    private void readTransferValue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Valor da Saque (" + Utils.labelConcatMoneyValue("Disp.", Terminal.getTerminal(false).getAvailableCredit(), 0) + ")");

        LayoutInflater factory = LayoutInflater.from(getContext());
        final View textEntryView = factory.inflate(R.layout.dialog_input_number, (ViewGroup) getView(), false);
        final EditText input = (EditText) textEntryView.findViewById(R.id.editTextPouleId);
        textEntryView.findViewById(R.id.editTextPouleId).requestFocus();
        input.setHint("Valor");
        input.addTextChangedListener(new TextWatcher() {

            // Stops the watcher from running twice. input.setText below fires onTextChanged again;
            // the nested call sees the flag, clears it and returns without reformatting.
            private boolean mUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mUpdating) {
                    mUpdating = false;
                    return;
                }

                // Text of up to 10 characters is reformatted whole. Longer text is cut to its
                // first 11 characters before its digits are read, so a character typed past the
                // eleventh position is dropped.
                if (s.length() <= 10) {
                    mUpdating = true;
                    // The digits are read as cents: typing 1, 2, 5 leaves the digits 125, which
                    // are shown as moneyValue(1.25). If no digits remain, for example after
                    // deleting everything, parseDouble throws and the catch shows moneyValue(0).
                    String numberEntered = s.toString().replaceAll("[^0-9]", "");
                    String formated = "";
                    try {
                        formated = Utils.moneyValue(Double.parseDouble(numberEntered) / 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        formated = Utils.moneyValue(0);
                    }
                    input.setText(formated);
                    // Moves the cursor to the end so that each new digit is added on the right of
                    // the amount.
                    input.setSelection(input.getText().length());
                } else {
                    mUpdating = true;
                    String numberEntered = s.subSequence(0, 11).toString().replaceAll("[^0-9]", "");
                    String formated = "";
                    try {
                        formated = Utils.moneyValue(Double.parseDouble(numberEntered) / 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        formated = Utils.moneyValue(0);
                    }
                    input.setText(formated);
                    input.setSelection(input.getText().length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up so the dialog does not also react
                // to it. Submitting only on ACTION_DOWN means one press submits once.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        verifyTranferValue(input.getText().toString(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        builder.setView(textEntryView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                verifyTranferValue(input.getText().toString(), 0);
            }
        });
        builder.setNeutralButton("Total", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Passing null text makes verifyTranferValue use saldo, here the terminal's whole
                // available credit.
                verifyTranferValue(null, Terminal.getTerminal(false).getAvailableCredit());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog = builder.create();
        // Asks for the soft keyboard to open together with the dialog, so the user can type the
        // amount at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * The withdrawal amount in currency units from the last verifyTranferValue call. It is kept as
     * a field because the CONFIRMA listener reads it after the method has returned.
     */
    double value;

    /**
     * Parses the text the same way as the watcher. For input "15,00" the digits are "1500", and
     * 1500 / 100 gives 15.0. A value of zero or less, or one above the absolute available credit,
     * shows a toast and reopens the input dialog. A valid value is confirmed first and then passed
     * to DownloadCashBoxDealer.
     */
    private void verifyTranferValue(String value_input, double saldo) {
        // Closes the input dialog before any branch below opens a new one.
        dialog.dismiss();
        if (value_input == null) {
            value = saldo;
        } else {
            String numberEntered = value_input.replaceAll("[^0-9]", "");
            try {
                value = Double.parseDouble(numberEntered) / 100;
            } catch (Exception e) {
                e.printStackTrace();
                value = 0;
            }
        }
        Log.e("Haver", Terminal.getTerminal(false).getAvailableCredit() + "");
        Log.e("Valor da Transferencia", value + "");

        // Also catches empty or unreadable input, which the parse above turned into 0.
        if (value <= 0) {
            Toast.makeText(getContext(), "O valor tem que ser maior de R$ 0,01", Toast.LENGTH_SHORT).show();
            readTransferValue();
        } else if (value > Math.abs(Terminal.getTerminal(false).getAvailableCredit())) {
            Toast.makeText(getContext(), Utils.labelConcatMoneyValue("O valor disponível para saque é", Math.abs(Terminal.getTerminal(false).getAvailableCredit()), 0), Toast.LENGTH_SHORT).show();
            readTransferValue();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirmar")
                    .setMessage("Confirma o saque no valor de " + Utils.labelConcatMoneyValue("", value, 0) + "!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("CONFIRMA", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Replaces the menu without adding to the back stack, so Back does not
                            // return to this menu from the withdrawal screen.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadCashBoxDealer(value)).commit();
                        }
                    })
                    .setNeutralButton("CANCELA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // CANCELA reopens the input dialog instead of leaving the withdrawal
                            // flow.
                            readTransferValue();
                        }
                    })
                    .show();
        }
    }

    /**
     * Função que verifica os parametros de acesso para cupom de relatório de vendas
     */
    private void reprintBetOrReportSale() {

        // The branches are checked in order. Reprint-only-last-bet takes priority over the other
        // flags and goes to MenuReportBySchedule. Reprint without summary goes to DownloadBets.
        // Summary without reprint goes to the schedule report unless the summary limit blocks it.
        // The remaining cases, both flags or neither, offer a choice dialog.
        if (Terminal.getCurrentTerminal().isReprintOnlyLastBet()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_home, new MenuReportBySchedule())
                    .addToBackStack(null).commit();
        } else if (Terminal.getCurrentTerminal().isReprintBets() && !Terminal.getCurrentTerminal().isAllowBetSummary()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_home, new DownloadBets())
                    .addToBackStack(null).commit();
        } else if (!Terminal.getCurrentTerminal().isReprintBets() && Terminal.getCurrentTerminal().isAllowBetSummary()) {
            // When the summary limit is reached, ShowAlertLimit is added on top of the current
            // screen instead of replacing it, and nothing is added to the back stack.
            if (Terminal.getCurrentTerminal().checkLimitedBlock(Utils.LIMIT_BET_SUMMARY)) {
                ShowAlertLimit showAlertLimit = ShowAlertLimit.newInstance("", ClockService.getClock(), Utils.LIMIT_BET_SUMMARY);
                getFragmentManager().beginTransaction().add(R.id.container_home, showAlertLimit).commit();
            } else {
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuReportBySchedule()).addToBackStack(null).commit();
            }
        } else {
            ArrayList<String> list = new ArrayList<>();
            list.add("Relatório de Vendas");
            list.add("Imprimir Relatório de Vendas");
            list.trimToSize();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Relatorio Diario");
            // -1 leaves no item checked at first. Options 0 and 1 match the two strings added
            // above, in that order.
            builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int option) {
                    switch (option) {
                        case 0: {
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.container_home, new DownloadBets())
                                    .addToBackStack(null).commit();
                            break;
                        }
                        case 1: {
                            // The printed summary checks the same LIMIT_BET_SUMMARY block as the
                            // direct summary branch above.
                            if (Terminal.getCurrentTerminal().checkLimitedBlock(Utils.LIMIT_BET_SUMMARY)) {
                                ShowAlertLimit showAlertLimit = ShowAlertLimit.newInstance("", ClockService.getClock(), Utils.LIMIT_BET_SUMMARY);
                                getFragmentManager().beginTransaction().add(R.id.container_home, showAlertLimit).commit();
                            } else {
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.container_home, new MenuReportBySchedule())
                                        .addToBackStack(null).commit();
                            }
                            break;
                        }
                    }
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds the list on each view creation, so a change to the Terminal flags shows up the
        // next time the menu opens. Action codes are fixed per item and do not follow list
        // position; for example, "Consultar Prêmio" has code 17 but can be the second or third
        // entry. Actions switches on these codes.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ListView options                             = (ListView) view.findViewById(R.id.options);
        bet = new Bet();
        Log.e("Menu", "onCreateView");
        // Clears the stop flag so a newly built menu does not jump to Home in onResume.
        Utils.flagStopMenu = false;
        Utils.setAplicationTitle(getActivity(), "Menu");
        list = new ArrayList<ItemSimple>();


        // A multisale terminal gets no "Transmitir" entry.
        if(!Terminal.getTerminal(false).isMultisaleTerminal()){
            list.add(new ItemSimple("Transmitir", 0));
        }
        // When isKept is false, only "Informações Terminal" and "Configurações" are added.
        if (Terminal.getTerminal(false).isKept()) {
            if (!Terminal.getTerminal(false).isBlock_prize_release()) {
                list.add(new ItemSimple("Liberar Prêmio", 1));
            }
            if (Terminal.getCurrentTerminal().isAllowPrizeCheck()) {
                list.add(new ItemSimple("Consultar Prêmio", 17));
            }
            list.add(new ItemSimple("Resultado", 2));

            list.add(new ItemSimple("Extrato", 3));

            list.add(new ItemSimple("Repetir Aposta", 4));

            if (!Terminal.getTerminal(false).isBlockingBetScheduling()) {
                list.add(new ItemSimple("Agendar Aposta", 5));
            }

            if (Terminal.getCurrentTerminal().isCancelBets()) {
                list.add(new ItemSimple("Cancelar Aposta", 12));
            }

            if (Terminal.getCurrentTerminal().isReprintOnlyLastBet()) {
                list.add(new ItemSimple("Reimprimir Última Aposta", 18));
            }

            if (Terminal.getCurrentTerminal().isReprintBets() || Terminal.getCurrentTerminal().isAllowBetSummary()) {
                list.add(new ItemSimple("Relatório de Vendas", 13));
            }

            if (Terminal.getTerminal(false).isRegisterResellerBetters()) {
                list.add(new ItemSimple("Apostadores", 14));
            }

            // Reseller-better terminals get withdrawal, only when credit is above zero, and PIX
            // deposit, only when the QR code text is not empty. Other terminals that are not
            // multisale get "Cobrador" and "Enviar Mensagem" instead.
            if (Terminal.getTerminal(false).isResellerBetter()) {

                if (Terminal.getTerminal(false).getAvailableCredit() > 0) {
                    list.add(new ItemSimple("Solicitar Saque", 15));
                }

                if (!Terminal.getTerminal(false).getPixQrcode().isEmpty()) {
                    list.add(new ItemSimple("Depositar por PIX", 16));
                }

            } else if (!Terminal.getTerminal(false).isMultisaleTerminal()) {

                list.add(new ItemSimple("Cobrador", 6));
                list.add(new ItemSimple("Enviar Mensagem", 7));
            }

            list.add(new ItemSimple("Cotação", 8));

            // Loads every stored GuessException record, only to decide whether to show entry 9.
            List<GuessException> listLoadGuessException =
                    SugarRecord.listAll(GuessException.class);

            if (listLoadGuessException.size() > 0) {
                list.add(new ItemSimple("Palpites Cotados", 9));
            }
        }
        list.add(new ItemSimple("Informações Terminal", 10));

        list.add(new ItemSimple("Configurações", 11));

        // Shows the main navigation bar, looking it up in container, the parent group, instead of
        // this fragment's own view.
        showNavigationScreen(container, R.id.navigation);

        // Passing this as the MenuSimple callback routes each tap to Menu_Actions.
        options.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));

        // The inflated layout is not attached yet, so getRootView returns the inflated view
        // itself.
        return view.getRootView();
    }

    /**
     * Maps each action code set in onCreateView to its screen in container_home. Codes 2, 3, 6, 7
     * and 16 add to the back stack, so Back returns to the menu; the other direct replacements do
     * not. Codes 13 and 15 open dialogs instead of going straight to a screen.
     */
    public void Actions(int option) {
        switch (option) {
            case 0: {
                // This is the only case that uses the activity's support fragment manager; the
                // other cases use getFragmentManager.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadTerminalUpdates()).commit();
                break;
            }
            case 1: {
                // BetInputPouleId is used for codes 1, 4, 12 and 17, each with its own title and
                // integer: 2 here, 1 for repeat, 0 for cancel and 3 for prize check.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_home,
                                new BetInputPouleId("Liberar Prêmio", 2))
                        .commit();
                break;
            }
            case 2:/*Results Of Lotteries*/
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuDraws()).addToBackStack(null).commit();
                break;
            case 3:/*Extract*/
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCashBox(Terminal.getCurrentTerminal().getIdReseller())).addToBackStack(null).commit();
                break;
            case 4:/*Repeat Bet*/
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_home, new BetInputPouleId("Repitir Aposta", 1))
                        .commit();
                break;
            case 5: /*Schedule Bet*/
                // The arguments for MenuScheduleForDate depend on the lottery group of the new
                // bet. SENINHA gets (true, 1); LOTINHA, QUINABR and LOTOMANIA get (true, 0); any
                // other group gets (false, 0).
                if(bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_SENINHA){
                    getFragmentManager().beginTransaction().replace(R.id.container_home,
                            new MenuScheduleForDate("", true, 1)).commit();
                }else if(bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_LOTINHA
                         || bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_QUINABR
                        || bet.getIdLotteryGroup() == Utils.GRUPO_DE_LOTERIA_LOTOMANIA){
                    getFragmentManager().beginTransaction().replace(R.id.container_home,
                            new MenuScheduleForDate("", true, 0)).commit();
                } else {
                    getFragmentManager().beginTransaction().replace(R.id.container_home,
                            new MenuScheduleForDate("", false, 0)).commit();
                }
                break;
            case 6: /*Collector*/
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).addToBackStack(null).commit();
                break;
            case 7:
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuSendMessage()).addToBackStack(null).commit();
                break;
            case 8: /*Quotation*/
                getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadModalityValues()).commit();
                break;
            case 9: /*Guess Exceptions*/
                getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintGuessException()).commit();
                break;
            case 10: /*Terminal Informations*/
                getFragmentManager().beginTransaction().replace(R.id.container_home, new PrintTerminalSettings()).commit();
                break;
            case 11: /* Settings*/
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuSettings()).commit();
                break;
            case 12: /* Cancel Bet*/
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_home,
                                new BetInputPouleId("Cancelar Aposta", 0))
                        .commit();
                break;
            case 13:
                // Opens a report screen or dialog based on the terminal's reprint and summary
                // flags.
                reprintBetOrReportSale();
                break;
            case 14: /* Reseller Betters*/

                getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadResellerBetters()).commit();

                break;
            case 15: /* Request Withdrawal*/

                // Entry 15 is listed only when the available credit is above zero, and the amount
                // entered is checked against that credit again.
                readTransferValue();

                break;
            case 16: /* Pix deposit*/

                // The PIX deposit entry opens the same MenuCollector screen as code 6.
                getFragmentManager().beginTransaction().replace(R.id.container_home, new MenuCollector()).addToBackStack(null).commit();

                break;

            case 17:
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_home,
                                new BetInputPouleId("Consultar Prêmio", 3))
                        .commit();

                break;

            case 18:
                // Unlike codes 1, 4, 12 and 17, this code goes straight to DownloadBet without
                // asking for an id first.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_home,
                                new DownloadBet("", 2, null, true, null))
                        .commit();
                break;
        }
    }

    /**
     * On a multisale terminal every tap first shows a picker. Picking the current terminal runs
     * the tapped action. Picking "Alterar Terminal" deletes the stored terminal, clears the tables
     * and opens DownloadResellers. Other terminals run Actions directly.
     */
    @Override
    public void Menu_Actions(final int option) {
        if (Terminal.getTerminal(false).isMultisaleTerminal()) {
            ArrayList<String> list = new ArrayList<>();
            list.add("Terminal " + Terminal.getTerminal(true).getIdTerminal());
            list.add("Alterar Terminal");
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list);
            AlertDialog.Builder selectTerminalDialog = new AlertDialog.Builder(getContext());
            selectTerminalDialog.setTitle("Multirevenda");
            selectTerminalDialog.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int option_dialog) {
                    // Menu.this is needed because the listener's own dialog parameter hides the
                    // field. The field points to the picker built below, since it is set before
                    // the picker is shown.
                    Menu.this.dialog.dismiss();
                    if (option_dialog == 1) {
                        // The terminal record is deleted and the tables are cleared before
                        // DownloadResellers is shown.
                        SugarRecord.delete(Terminal.getTerminal(true));
                        Utils.clearAllTables(false);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.container_home, new DownloadResellers())
                                .addToBackStack(null).commit();
                    } else {
                        // Runs the menu code that was tapped, taken from the outer option, not the
                        // picker index option_dialog.
                        Actions(option);
                    }
                }
            });
            dialog = selectTerminalDialog.create();
            dialog.show();
        } else {
            Actions(option);
        }
    }

    @Override
    public void onResume() {
        // If the menu was stopped while the terminal had daily blocking, coming back replaces it
        // with Home. The flag is cleared first, so the switch happens only once.
        if (Utils.flagStopMenu) {
            Utils.flagStopMenu = false;
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();

        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {

        // Sets the flag that onResume reads. Only a terminal with daily blocking is sent to Home
        // when the menu comes back.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking()) {
            Utils.flagStopMenu = true;
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
