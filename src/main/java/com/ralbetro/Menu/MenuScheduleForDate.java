/*
 * Offers dates on which to schedule a bet and hands the chosen day, as a count of days from now,
 * to the next screen. In the limited mode it offers only the days in the coming week that have a
 * draw for the lottery groups selected by isSen. Otherwise it offers today (only when a bet is
 * given) and the next five days. A last row opens a dialog where a date is typed into a fixed mask
 * and checked by Utils.verifyInputDate; the dialog reopens blank whenever a character is deleted
 * or the date fails the check. StartBet picks the next screen by whether a bet was given.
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
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Downloaders.DownloadBalance;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.ShowSelectBetType;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuScheduleForDate extends Fragment implements MenuSimple, FragmentScreen {

    /**
     * Date rows; each identifier is a day offset from today, or -1 for typing another date.
     */
    List<ItemSimple> list;
    /**
     * An empty string sends the chosen day to ShowSelectBetType; any other value goes with it to
     * DownloadBalance.
     */
    String bet;
    /**
     * When true, only dates with a scheduled draw for the chosen groups are listed.
     */
    boolean notEveryDay;
    /**
     * Chooses the groups checked in limited mode: 1 checks one group and 0 checks three others.
     * Any other value lists no dates, leaving only the typed-date row.
     */
    int isSen;
    AlertDialog dialog;

    public MenuScheduleForDate(String bet, boolean notEveryDay, int isSen){
        super();
        this.bet = bet;
        this.notEveryDay = notEveryDay;
        this.isSen = isSen;
    }

    public MenuScheduleForDate() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("onCreate", "ONCREAT");
        View myView = inflater.inflate(R.layout.fragment_menu,container,false);
        ListView mListView = myView.findViewById(R.id.options);
        Utils.flagStopMenu = false;
        Utils.setAplicationTitle(getActivity(), "Agendar");
        showNavigationScreen(container, R.id.navigation);
        list = new ArrayList<>();

        if (notEveryDay){
            // Offsets 0 to 6 cover today and the next six days; each day with a matching schedule
            // becomes a row labelled with its formatted date.
            if (isSen == 1)
                for (int i = 0; i < 7; i++){
                    if(ScheduleOverride.existScheduleType(ClockService.getDateIncrementDays(i), Utils.GRUPO_DE_LOTERIA_SENINHA, false)){
                        list.add(new ItemSimple(ClockService.getFormattedDateIncrementDays(i), i));
                    }
                }
            else if (isSen == 0)
                for (int i = 0; i < 7; i++){
                    // A day is listed if any of the three groups has a schedule on it.
                    if(ScheduleOverride.existScheduleType(ClockService.getDateIncrementDays(i), Utils.GRUPO_DE_LOTERIA_QUINABR, false) || ScheduleOverride.existScheduleType(ClockService.getDateIncrementDays(i), Utils.GRUPO_DE_LOTERIA_LOTINHA, false) || ScheduleOverride.existScheduleType(ClockService.getDateIncrementDays(i), Utils.GRUPO_DE_LOTERIA_LOTOMANIA, false)){
                        list.add(new ItemSimple(ClockService.getFormattedDateIncrementDays(i), i));
                    }
                }
        }
        else {
            // Today is offered only when a bet is already given; offsets 1 to 5 are always listed.
            if (!bet.isEmpty()){
                list.add(new ItemSimple(ClockService.getFormattedDateIncrementDays(0), 0));
            }
            for (int i = 1; i < 6; i++){
                Log.e("i", String.valueOf(i));
                list.add(new ItemSimple(ClockService.getFormattedDateIncrementDays(i), i));
            }
        }
        // Always last, so typing a date stays possible even when no day qualified.
        list.add(new ItemSimple("Outra data", -1));
        mListView.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));
        return myView;
    }

    /**
     * Turns the formatted date into a day count with getAmountsDays and replaces the screen,
     * without adding it to the back stack.
     */
    public void StartBet(String date){
        if (bet.isEmpty()){
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_home, new ShowSelectBetType(getAmountsDays(date), bet))
                    .commit();
        }else {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_home, new DownloadBalance(getAmountsDays(date), bet, false, false, -1, false))
                    .commit();
        }
    }

    @Override
    public void Menu_Actions(int menuItemIdentifier) {
        // Opens the typed-date dialog. Each failed or erased attempt cancels it and calls this
        // method again with -1, so the user gets a new dialog with a blank mask.
        if (menuItemIdentifier == -1){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_number, (ViewGroup) getView(), false);
            builder.setTitle("Digite a data desejada:");
            final EditText input = viewInflated.findViewById(R.id.editTextPouleId);
            // Each underscore is replaced by a typed digit, while the slashes and the leading 20
            // of the year stay fixed.
            input.setText("__/__/20__");
            input.requestFocus();
            input.setSelection(0);
            input.addTextChangedListener(new TextWatcher() {
                // True while the text is changed by this watcher's own setText, so that nested
                // change only moves the cursor and is not taken as typing.
                private boolean mUpdating;
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (input.getText().toString().contains("_")) {
                        if (mUpdating) {
                            mUpdating = false;
                            input.setSelection(input.getText().toString().indexOf('_'));
                        } else {
                            // A deletion inside the mask resets the dialog instead of restoring an
                            // underscore.
                            if (before > 0) {
                                dialog.cancel();
                                Menu_Actions(-1);
                            } else {
                                mUpdating = true;
                                // The typed character lands before the first underscore, so
                                // removing that underscore keeps the mask length. Example: typing
                                // 1 into "__/__/20__" gives "1__/__/20__", this makes it
                                // "1_/__/20__", and the nested call puts the cursor at index 1.
                                // Typing 2 then gives "12/__/20__" with the cursor past the slash.
                                String str = input.getText().toString().substring(0, input.getText().toString().indexOf('_')).concat(input.getText().toString().substring(input.getText().toString().indexOf('_') + 1));
                                input.setText(str);
                            }
                        }
                    } else {
                        // Once every underscore is filled, the date is checked: a bad date
                        // restarts the dialog, and a good one leaves the cursor at the end, ready
                        // for Enter or OK.
                        if( !Utils.verifyInputDate(getContext(), input.getText().toString(), false, false)) {
                            dialog.cancel();
                            Menu_Actions(-1); //recirculação
                        }
                        else
                            input.setSelection(input.getText().length());
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void afterTextChanged(Editable s) { }
            });
            // Enter runs the same check as the OK button. The delete key resets the dialog, just
            // as a deletion seen by the watcher does.
            input.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    dialog.cancel();
                    if (!Utils.verifyInputDate(getContext(), input.getText().toString(), false, false))
                        Menu_Actions(-1); //recirculação
                    else
                        StartBet(input.getText().toString());
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    dialog.cancel();
                    Menu_Actions(-1);
                    return true;
                }
                return false;
            });
            builder.setView(viewInflated);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    if (!Utils.verifyInputDate(getContext(), input.getText().toString(), false, false))
                        Menu_Actions(-1); //recirculação
                    else
                        StartBet(input.getText().toString());
                }
            });
            // Cancel only closes the dialog, and the date list stays shown.
            builder.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.cancel());
            dialog = builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }
        else{
            Log.e("code", String.valueOf(menuItemIdentifier));
            // A listed row's identifier is its day offset. The date goes through getDateChangeTime
            // and is formatted, so both paths pass StartBet a string of the same form, which
            // getAmountsDays turns back into a day count.
            Date date = ClockService.getDateIncrementDays(menuItemIdentifier);
            Log.e("date", String.valueOf(date));
            StartBet(ClockService.getFormattedDate(ClockService.getDateChangeTime(date, true)));
        }
    }

    /**
     * Parses the formatted date and counts the days to it from the current clock time, which is
     * adjusted by getDateChangeTime in the same way as the listed dates.
     */
    private int getAmountsDays(String date){
        Date scheduleDate = ClockService.getFormattedDrawDate(date);
        Date actualDate = ClockService.getDateChangeTime(ClockService.getClock(), true);
        return ClockService.getDifferenceInDays(actualDate, scheduleDate);
    }

    @Override
    public void onResume() {
        // onStop sets this flag when the terminal is blocked for the day; it is cleared here so
        // Home replaces the screen only once.
        if (Utils.flagStopMenu) {
            Utils.flagStopMenu = false;
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container_home, new Home()).commit();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // The flag is static, so it is read by whichever menu screen resumes next.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking())
            Utils.flagStopMenu = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
