/*
 * Shows a multi-select list of schedules with Cancel and Next in a bottom navigation bar, and
 * passes the checked ones to whichever caller created it. The constructor picks one of three modes
 * from its flags, with betting taking precedence over reprint. Each mode stores the caller as a
 * different callback interface. On Next in betting mode, the first checked schedule fixes the
 * lottery group. Checked schedules from any other group block the step and are named in a toast.
 * loadingBet stops repeated Next taps while a bet screen is being prepared. onStop and onResume
 * share Utils.flagStopMenu, so a terminal blocked for the day sends the user to Home.
 */
package com.ralbetro.Menu;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.SelectedSchedules;
import com.ralbetro.Interface.SelectedSchedulesRepit;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuSelectionSchedules extends Fragment implements FragmentScreen{

    ListView mListView;
    /**
     * Rows of the list in this order; a checked position i refers to schedules.get(i).
     */
    ArrayList<ScheduleOverride> schedules;
    Date date;
    boolean betting;
    boolean reprint;
    /**
     * Only the callback matching the mode chosen in the constructor is set; the other two stay
     * null.
     */
    FillBetGame fatherFillBetGame;
    SelectedSchedulesRepit fatherSelectedSchedulesRepit;
    SelectedSchedules fatherSelectedSchedules;

    /**
     * -1 means no lottery group chosen yet; it is reset at the start of each Next press.
     */
    int idGruLot = -1;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                    = new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    // While a bet screen is being prepared, every tap is ignored and false is
                    // returned. The flag is cleared again only when the bet callback returns null.
                    if (loadingBet == false) {
                        switch (item.getItemId()) {

                            case R.id.navigation_cancel:
                                // In betting mode Cancel jumps straight to Home; in the other
                                // modes it pops back to the previous screen.
                                if (betting) {
                                    getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                                }
                                else {
                                    getFragmentManager().popBackStack();
                                }
                                return true;
                            case R.id.navigation_next: {

                                // The checked positions line up with schedules because the adapter
                                // was built from it in order; positions never touched read as
                                // false.
                                SparseBooleanArray checked = mListView.getCheckedItemPositions();
                                ArrayList<ScheduleOverride> schedules_selecteds = new ArrayList<ScheduleOverride>();
                                ArrayList<ScheduleOverride> schedulesOthers = new ArrayList<ScheduleOverride>();
                                idGruLot = -1;

                                // Indica se todas as loterias selecionadas são de Goiás
                                boolean isAllGoias = true;

                                for (int i = 0; i < schedules.size(); i++) {
                                    if (checked.get(i)) {
                                        Log.e("Loteria " + i + ":", schedules.get(i).getLabelName());

                                        if (betting) {

                                            // isAllGoias stays true only if every checked
                                            // schedule's lottery id equals one of these two
                                            // constants. It is computed only in betting mode.
                                            if (schedules.get(i).getIdLottery() == Utils.LOTERIA_ID_ORIGINAL_LK || schedules.get(i).getIdLottery() == Utils.LOTERIA_ID_ORIGINAL_BR_LOTERIAS) {
                                                //Nao faz nada
                                            } else {
                                                Log.e("Não tem só", "Goias");
                                                isAllGoias = false;
                                            }

                                            // Example: checked schedules in groups 5, 7, 5 give
                                            // idGruLot = 5, with the first and third in
                                            // schedules_selecteds and the second in
                                            // schedulesOthers, which blocks the step.
                                            if (idGruLot == -1) {
                                                idGruLot = schedules.get(i).getIdLotteryGroup();
                                                schedules_selecteds.add(schedules.get(i));
                                            } else if (idGruLot != schedules.get(i).getIdLotteryGroup()) {
                                                schedulesOthers.add(schedules.get(i));
                                            } else {
                                                schedules_selecteds.add(schedules.get(i));
                                            }
                                        } else {
                                            // Outside betting mode no grouping applies, so
                                            // schedulesOthers stays empty and every checked
                                            // schedule goes through.
                                            schedules_selecteds.add(schedules.get(i));
                                        }
                                    }
                                }

                                // Nothing checked, or in betting mode nothing in the first group
                                // (which cannot happen once anything is checked).
                                if (schedules_selecteds.size() == 0) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Selecione ao menos um horário para continuar!", Toast.LENGTH_SHORT).show();
                                } else if (schedulesOthers.size() == 0) {
                                    if (betting) {
                                        loadingBet = true;
                                        // A null fragment is treated as insufficient balance.
                                        // loadingBet is cleared so the user can uncheck schedules
                                        // and try again. A non-null result replaces this screen
                                        // and leaves loadingBet set.
                                        Fragment f = fatherFillBetGame.setSchedulesSelecteds(date, schedules_selecteds, isAllGoias);
                                        if (f == null) {
                                            loadingBet = false;
                                            Toast.makeText(getActivity().getApplicationContext(), "Saldo insuficiente para realizar a aposta! Selecione menos horários.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            getFragmentManager().beginTransaction().replace(R.id.container_home, (Fragment) f).commit();
                                        }
                                    }
                                    else if (reprint) {
                                        fatherSelectedSchedulesRepit.getSchedulesSelectedsR(date, schedules_selecteds, false);
                                    }
                                    else {
                                        fatherSelectedSchedules.getSchedulesSelecteds(date, schedules_selecteds);
                                    }
                                }
                                else {
                                    // Builds a warning naming every blocked schedule. For labels X
                                    // and Y it gives "Os horários X, Y possuem …"; for X alone, "O
                                    // horário X possue …", with singular and plural chosen by
                                    // count.
                                    String msg_avisonomecanismo = "";
                                    if (schedulesOthers.size() > 1) {
                                        msg_avisonomecanismo = msg_avisonomecanismo.concat("Os horários ");
                                    }
                                    else {
                                        msg_avisonomecanismo = msg_avisonomecanismo.concat("O horário ");
                                    }
                                    boolean firstName = true;
                                    for (ScheduleOverride s : schedulesOthers) {
                                        if (!firstName) {
                                            msg_avisonomecanismo = msg_avisonomecanismo.concat(", " + s.getLabelName());
                                        }
                                        else {
                                            msg_avisonomecanismo = msg_avisonomecanismo.concat(s.getLabelName());
                                        }
                                        firstName = false;
                                    }
                                    if (schedulesOthers.size() > 1) {
                                        msg_avisonomecanismo = msg_avisonomecanismo.concat(" possuem modalidades diferentes e não podem ser jogadas com as demais!");
                                    }
                                    else {
                                        msg_avisonomecanismo = msg_avisonomecanismo.concat(" possue modalidades diferentes e não podem ser jogadas com as demais!");
                                    }
                                    Toast.makeText(getActivity().getApplicationContext(), msg_avisonomecanismo, Toast.LENGTH_SHORT).show();
                                }
                            }
                            return true;
                            default: return false;
                        }

                    }
                    // Reached only when a tap arrives while loadingBet is set.
                    Log.e("ui",") baby");
                    return false;
                }

    };
    boolean loadingBet;
    /**
     * Leaves schedules, date and every callback unset; onCreateView iterates schedules, so a
     * usable screen comes from the other constructor.
     */
    public MenuSelectionSchedules(){}

    /**
     * father must implement the interface for the selected mode: FillBetGame when betting,
     * otherwise SelectedSchedulesRepit when reprint, else SelectedSchedules. Any other type throws
     * ClassCastException here.
     */
    public MenuSelectionSchedules(Date date, ArrayList<ScheduleOverride> schedules, Object father, boolean betting, boolean reprint) {
        this.schedules = schedules;
        this.date = date;
        this.betting = betting;
        this.reprint = reprint;
        this.loadingBet = false;
        Log.e("Date_MenuSche", String.valueOf(date));

        if (betting) {
            fatherFillBetGame = (FillBetGame) father;
        }
        else if (reprint) {
            fatherSelectedSchedulesRepit = (SelectedSchedulesRepit)father;
        }
        else {
            fatherSelectedSchedules = (SelectedSchedules)father;
        }

    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_menu, container, false);

        mListView = (ListView) view.findViewById(R.id.options);
        Utils.flagStopMenu = false;

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    switch( keyCode ) {
                        case KeyEvent.KEYCODE_BACK:
                            // The Back key mirrors the Cancel button: Home when betting, the
                            // previous screen otherwise.
                            if (betting) {
                                getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                                return true;
                            }
                            else {
                                getFragmentManager().popBackStack();
                                return true;
                            }
                    }
                }
                return false;
            }
        } );

        // The navigation bar is fetched through the FragmentScreen helper and wired to the
        // listener above, so Cancel and Next reach this fragment.
        BottomNavigationView navigation = (BottomNavigationView) showNavigationScreen(container, R.id.navigation_binary);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        List<String> namesSchedules = new ArrayList<String>();
        for (ScheduleOverride sch : schedules) {
            namesSchedules.add(sch.getLabelName());
        }

        // Only labels are shown; the ScheduleOverride objects are recovered by position when Next
        // is pressed.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.listview_item_menu_multiselect, namesSchedules);
        mListView.setAdapter(adapter);
        mListView.setItemsCanFocus(false);
        // Multiple choice is what makes getCheckedItemPositions report every checked row rather
        // than a single one.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        return view;
    }

    @Override
    public void onResume() {
        // Set by onStop when the terminal was blocked; cleared before the redirect so it fires
        // once.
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

        // Verifica se terminal esta bloqueado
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
