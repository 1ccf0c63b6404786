/*
 * Shows a cash-box statement menu of today, the six previous days and another date, asks whether
 * the statement should be summarised or detailed, and opens a download screen for it. onCreateView
 * fills the list, Menu_Actions turns the chosen entry into a single date or a picked range, and
 * detailedOrSummaryStatement chooses between DownloadBalance and DownloadExtract. onStop and
 * onResume share Utils.flagStopMenu, so a daily terminal block seen on stop sends the user back to
 * Home on the next resume.
 */
package com.ralbetro.Menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Downloaders.DownloadBalance;
import com.ralbetro.Downloaders.DownloadExtract;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuCashBox extends Fragment implements MenuSimple, FragmentScreen {
    AlertDialog dialog;
    /**
     * Static so that the item listener built inside detailedOrSummaryStatement can dismiss the
     * dialog this field holds once the screen change is committed.
     */
    private static AlertDialog alerta;
    List<ItemSimple> list;
    /**
     * Compared with the current terminal's reseller id to decide whether today's statement also
     * updates the balance, and passed on to either download screen.
     */
    int idOwner;

    public MenuCashBox(int idOwner) {
        this.idOwner = idOwner;
    }

    /**
     * Android's no-argument constructor, which leaves idOwner at 0. TerminalScreen restores no
     * fragment, so nothing calls it.
     */
    public MenuCashBox() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ListView options = view.findViewById(R.id.options);
        // Cleared on every new view so that a stop recorded before this screen was built does not
        // bounce it back to Home in onResume.
        Utils.flagStopMenu = false;
        Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_cashbox));
        showNavigationScreen(container, R.id.navigation);
        list = new ArrayList<>();
        // Runs i = 0, -1, ..., -6, giving seven entries whose ids are day offsets from today;
        // Menu_Actions treats the position it receives as that offset.
        for (int i = 0; i > -7; i--)
            list.add(new ItemSimple(ClockService.getFormattedDateIncrementDays(i), i));
        // Id 1 can never be one of the day offsets, so Menu_Actions uses it to open the range
        // picker instead.
        list.add(new ItemSimple("Outra data", 1));
        options.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));
        return view;
    }

    @Override
    public void Menu_Actions(int position) {
        if (position != 1) {
            Date date = ClockService.getDateIncrementDays(position);
            Log.e("Dia da Semana", date.toString());
            // For a day offset the end date stays null; the balance is updated only for today
            // (offset 0) and only when this menu's owner is the terminal's own reseller.
            if (date != null)
                detailedOrSummaryStatement(date, null, position == 0 && idOwner == Terminal.getCurrentTerminal().getIdReseller());
            else
                getFragmentManager().beginTransaction().replace(R.id.container_home, new Menu()).commit();
        } else {
            CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
            // DateValidatorPointBackward.now() disables days after today, so neither end of the
            // range can be in the future.
            constraintsBuilder.setValidator(DateValidatorPointBackward.now());
            MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
            builder.setCalendarConstraints(constraintsBuilder.build());
            builder.setTitleText("Selecione uma data ou um intervalo de datas.");
            MaterialDatePicker<Pair<Long,Long>> picker = builder.build();
            picker.show(getParentFragmentManager(), picker.toString());
            picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
                @Override
                public void onPositiveButtonClick(Pair<Long, Long> selection) {
                    if (selection != null) {
                        Long startDate = selection.first;
                        Long endDate = selection.second;
                        // Both ends are moved forward by 24*3600*1000 = 86,400,000 ms, one full
                        // day, before being formatted and checked.
                        startDate = startDate + (24*3600*1000);
                        endDate = endDate + (24*3600*1000);

                        Date startDataFormat = new Date(startDate);
                        Date endDataFormat = new Date(endDate);
                        String sDate1= ClockService.getFormattedDate(startDataFormat);
                        String sDate2= ClockService.getFormattedDate(endDataFormat);

                        // A single picked day (both formatted ends equal) is validated with the
                        // last flag false and a true range with it true; a failed check returns
                        // without opening the statement dialog.
                        if (sDate1.equals(sDate2)) {
                            if(!Utils.verifyInputDate(getContext(), sDate1, true, false))
                                return;
                        } else {
                            if(!Utils.verifyInputDate(getContext(), sDate1, true, true))
                                return;
                        }

                        // Ranges never update the balance, even when they include today.
                        detailedOrSummaryStatement(startDataFormat, endDataFormat, false);
                    }
                }
            });
        }
    }

    /**
     * Offers summary at index 0 and detailed at index 1; the chosen index becomes the detailed
     * flag (which == 1) of whichever download screen is opened.
     */
    private void detailedOrSummaryStatement(Date date, Date dataEnd, boolean updateBalance) {
        ArrayList<String> list = new ArrayList<>();
        list.add("Resumido");
        list.add("Detalhado");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Extrato");
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Today's statement goes to DownloadBalance instead of the extract only
                        // when the terminal withholds commission and shows the commission balance
                        // in the cash box; the date range and updateBalance are not passed on that
                        // path.
                        if (Terminal.getCurrentTerminal().isHasCommissionWithheld() &&
                                Terminal.getCurrentTerminal().isShowCashBoxCommissionBalance() &&
                                ClockService.getDifferenceInDays(date, ClockService.getDateIncrementDays(0)) == 0)
                            getFragmentManager().beginTransaction().replace(R.id.container_home,
                                    new DownloadBalance(idOwner, "", which == 1, true, -1, false)).commit();
                        else
                            getFragmentManager().beginTransaction().replace(R.id.container_home,
                                    new DownloadExtract(date, dataEnd, which == 1, updateBalance, idOwner, 0.0)).commit();
                        alerta.dismiss();
                    }
                });
        alerta = builder.create();
        alerta.show();
    }

    @Override
    public void onResume() {
        // Set by onStop when the terminal reports a daily block; it is cleared before the Home
        // replacement so the redirect happens once.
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
        // Only records the block; the redirect itself happens in the next onResume.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking())
            Utils.flagStopMenu = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
