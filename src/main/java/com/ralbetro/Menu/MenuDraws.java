/*
 * Lets the user pick a draw date, either today or one of the six previous days or a date typed
 * into a __/__/20__ mask, then choose results for selected lottery schedules or for all schedules
 * available that day, and opens DownloadDraw for them. The static THIS reference is handed to
 * MenuSelectionSchedules, and getSchedulesSelecteds also serves the all-lotteries path. The dialog
 * field must hold the typed-date dialog while its listeners run, and Utils.flagStopMenu drives the
 * redirect to Home as in the other menus.
 */
package com.ralbetro.Menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Downloaders.DownloadDraw;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Interface.SelectedSchedules;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuDraws extends Fragment implements MenuSimple, SelectedSchedules, FragmentScreen {
    AlertDialog dialog;
    private static AlertDialog alerta;
    List<ItemSimple> list;
    /**
     * Set in onCreateView and passed to MenuSelectionSchedules as the SelectedSchedules instance
     * for the selection path.
     */
    public static SelectedSchedules THIS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ListView options = view.findViewById(R.id.options);
        Utils.flagStopMenu = false;
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_draw));
        THIS = this;
        showNavigationScreen(container, R.id.navigation);

        list = new ArrayList<>();
        // Same seven day-offset ids, 0 to -6, plus id 1 for a typed date, as read back by
        // Menu_Actions.
        for (int i = 0; i > -7; i--)
            list.add(new ItemSimple(ClockService.getFormattedDateIncrementDays(i), i));
        list.add(new ItemSimple("Outra data", 1));
        options.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));
        return view;
    }

    @Override
    public void Menu_Actions(int position) {
        if (position == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.dialog_input_number, (ViewGroup) getView(), false);
            builder.setTitle("Digite a data desejada:");
            EditText input = v.findViewById(R.id.editTextPouleId);
            // Starts from a fixed mask with the cursor at 0; each typed digit replaces the next
            // underscore, so the text keeps its length and the century stays 20.
            input.setText("__/__/20__");
            input.requestFocus();
            input.setSelection(0);
            input.addTextChangedListener(new TextWatcher() {
                // True only between the watcher's own setText and the callback that setText
                // triggers, so that nested callback can be told apart from user edits.
                private boolean mUpdating;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (input.getText().toString().contains("_"))
                        if (mUpdating) {
                            // Reached when the change came from the watcher's own setText, which
                            // replaces the whole text and so also reports before > 0; testing the
                            // flag first keeps it from being taken as a deletion. It only moves
                            // the cursor to the first underscore, skipping the slashes.
                            mUpdating = false;
                            input.setSelection(input.getText().toString().indexOf('_'));
                        } else
                            if (before > 0) {
                                // Any deletion cancels the dialog and reopens a fresh mask, so
                                // editing always restarts from __/__/20__.
                                dialog.cancel();
                                Menu_Actions(1);
                            }else {
                                mUpdating = true;
                                // Trace: typing 1 at the cursor gives 1__/__/20__; removing the
                                // first underscore yields 1_/__/20__, and the nested callback
                                // moves the cursor to index 1. After a second digit, 12/__/20__
                                // puts the cursor at 3, past the slash.
                                String text = input.getText().toString().substring(0, input.getText().toString().indexOf('_')) + input.getText().toString().substring(input.getText().toString().indexOf('_')+1);
                                input.setText(text);
                            }
                    else
                        if (!Utils.verifyInputDate(getContext(), input.getText().toString(), true, false)) {
                            // No underscore left means every digit is typed; an invalid date
                            // cancels and reopens the dialog, and a valid one parks the cursor at
                            // the end.
                            dialog.cancel();
                            Menu_Actions(1);
                        } else
                            input.setSelection(input.getText().length());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            input.setOnKeyListener((v1, keyCode, event) -> {
                // 66 and 67 are the Android KeyEvent codes for Enter and Delete; Enter submits
                // like the OK button, Delete restarts the mask, and both consume the key.
                if (keyCode == 66) {
                    dialog.cancel();
                    if (!Utils.verifyInputDate(getContext(), input.getText().toString(), true, false))
                        Menu_Actions(1);
                    else
                        searchAllOrSelect(getFormattedDate(input.getText().toString()));
                    return true;
                } else if (keyCode == 67) {
                    dialog.cancel();
                    Menu_Actions(1);
                    return true;
                } else
                    return false;
            });
            builder.setView(v);
            builder.setPositiveButton(android.R.string.ok,
                    (dialog, which) -> {
                        dialog.cancel();
                        if (!Utils.verifyInputDate(getContext(), input.getText().toString(), true, false))
                            Menu_Actions(1);
                        else
                            searchAllOrSelect(getFormattedDate(input.getText().toString()));
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    (dialog, which) -> dialog.cancel());
            // Assigned before show, the earliest point at which the watcher and key listener can
            // fire, so their dialog.cancel() calls find it set.
            dialog = builder.create();
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            );
            dialog.show();
        } else {
            Date date = ClockService.getDateIncrementDays(position);
            // Past days go through getDateChangeTime with false, as typed dates do in
            // getFormattedDate; today's date is used as ClockService returns it.
            if (position != 0)
                date = ClockService.getDateChangeTime(date, false);
            Log.e("Dia da Semana", String.valueOf(date));
            if (date != null)
                searchAllOrSelect(date);
            else
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        }
    }

    private Date getFormattedDate(String date) {
        return ClockService.getDateChangeTime(ClockService.getFormattedDrawDate(date), false);
    }

    /**
     * Fetches the schedules available on the date before showing anything; with none, only a toast
     * appears and no dialog opens.
     */
    private void searchAllOrSelect(Date date) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<ScheduleOverride> scheduleOverrideList = ScheduleOverride.getAllSchedulesAvailable(date, -1, false, true, false);
        Log.e("Date", ClockService.getFormattedDateAndTime(date));

        if (scheduleOverrideList.isEmpty())
            Toast.makeText(getContext(), "Nenhum resultado disponível!", Toast.LENGTH_SHORT).show();
        else{
            list.add("Selecionar Loteria");
            list.add("Todas Loterias");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("RESULTADO");
            builder.setSingleChoiceItems(adapter, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Selecting a lottery keeps this menu on the back stack and
                                    // hands MenuSelectionSchedules the full available list
                                    // together with THIS; the all-lotteries path skips that
                                    // screen.
                                    getFragmentManager().beginTransaction().replace(R.id.container_home,
                                            new MenuSelectionSchedules(date,
                                                    scheduleOverrideList,
                                                    THIS,
                                                    false, false)).addToBackStack(null).commit();
                                    break;
                                case 1:
                                    getSchedulesSelecteds(date, scheduleOverrideList);
                                    break;
                                default:
                                    break;
                            }
                            alerta.dismiss();
                        }
                    });
            alerta = builder.create();
            alerta.show();
        }
    }

    @Override
    public void getSchedulesSelecteds(Date d, ArrayList<ScheduleOverride> scheduleOverrideList) {
        ArrayList<Integer> temp = new ArrayList<>();
        for (ScheduleOverride sc:
             scheduleOverrideList) {
            temp.add(sc.getIdLotterySchedule());
        }
        Log.e("lottery_schedules_ids", temp.toString());
        // Turns the ids into a comma list for DownloadDraw: [3, 7, 12] prints as "[3, 7, 12]",
        // then loses its brackets and spaces to become "3,7,12"; an empty list becomes an empty
        // string. Unlike the selection path, this replace adds nothing to the back stack.
        getFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadDraw(d, temp.toString().replace("[", "").replace("]", "").replace(" ", ""))).commit();
    }

    @Override
    public void onResume() {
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
        // As in the other menus, a daily block noted here makes the next onResume send the user to
        // Home.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking())
            Utils.flagStopMenu = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
