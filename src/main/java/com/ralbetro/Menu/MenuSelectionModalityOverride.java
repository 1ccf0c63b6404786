/*
 * Lists the betting modalities from the given ModalityOverride objects as menu rows and passes the
 * chosen one to the FillBetGame parent, which supplies the next fragment to show. Each override
 * gives one row, and extra rows are appended for ranged ones (only when showRanged is set) and for
 * serie-closed ones. listIndexModality maps each row back to its override. The back key and the
 * cancel button return to a previous screen, chosen by selectGiftModality. onStop raises
 * Utils.flagStopMenu when the terminal is blocking for the day, and onResume then replaces this
 * screen with Home.
 */
package com.ralbetro.Menu;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuSelectionModalityOverride extends Fragment implements MenuSimple, FragmentScreen {

    ListView mListView;
    ArrayList<ModalityOverride> modalityOverride;
    List<ItemSimple> list;
    /**
     * Runs parallel to list: entry p holds the index into modalityOverride for row p. For example,
     * overrides A (ranged) and B with showRanged set give rows A, B, "A _Até_" and indices 0, 1,
     * 0.
     */
    List<Integer> listIndexModality;
    FillBetGame father;
    boolean showRangeds;
    boolean selectGiftModality;

    public MenuSelectionModalityOverride(ArrayList<ModalityOverride> os, boolean showRanged, boolean selectGiftModality, FillBetGame father) {
        this.modalityOverride = os;
        this.father = father;
        this.showRangeds = showRanged;
        this.selectGiftModality = selectGiftModality;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_menu, container, false);
        mListView = (ListView) v.findViewById(R.id.options);
        // Clears any stale flag so that the onResume following this view creation does not
        // redirect to Home.
        Utils.flagStopMenu = false;
        Utils.setAplicationTitle(getActivity(), "Aposta" + (father.isInstantBet() ? " Inst\u00e2ntanea" : ""));
        // The root view must be focusable and focused, or the key listener below would never
        // receive the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (selectGiftModality) {
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showValidOrMoreGames(true)).commit();
                            } else {
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionModalityGroup(true)).commit();
                            }
                            // Returning true consumes the back press, so the activity's default
                            // back handling does not also run.
                            return true;
                    }
                }
                return false;
            }
        });

        list = new ArrayList<>();
        listIndexModality = new ArrayList<>();
        List<Integer> rangedArray = new ArrayList<>();
        List<Integer> serieClosed = new ArrayList<>();
        ItemSimple item;
        for (int i = 0; i < modalityOverride.size(); i++) {
            // The position passed to ItemSimple is list.size(), which equals i in this first loop
            // because exactly one row is added per override.
            item = new ItemSimple(selectGiftModality ? (modalityOverride.get(i).getLabelName().concat(" Brinde")) : modalityOverride.get(i).getLabelName(), list.size());
            list.add(item);
            listIndexModality.add(i);
            if (modalityOverride.get(i).isRanged() && showRangeds)
                rangedArray.add(i);
            if (modalityOverride.get(i).isSerieClosedPerGroup())
                serieClosed.add(i);
        }
        // Extra rows go after all plain rows: ranged ones first, then serie-closed ones. A
        // modality that is both appears three times.
        if (!rangedArray.isEmpty()) {
            for (int i = 0; i < rangedArray.size(); i++) {
                // The "_Até_" suffix is the marker that Menu_Actions checks to mark the choice as
                // ranged.
                item = new ItemSimple(modalityOverride.get(rangedArray.get(i)).getLabelName() + " _Até_", list.size());
                list.add(item);
                listIndexModality.add(rangedArray.get(i));
            }
        }
        if (!serieClosed.isEmpty()) {
            for (int i = 0; i < serieClosed.size(); i++) {
                item = new ItemSimple(modalityOverride.get(serieClosed.get(i)).getLabelName() + " Série Fechada", list.size());
                list.add(item);
                listIndexModality.add(serieClosed.get(i));
            }
        }
        mListView.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));
        // Binds the cancel handler to the bottom navigation bar returned by showNavigationScreen.
        showNavigationScreen(container, R.id.navigation_simple_cancel).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        return v;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // Cancel goes to the same destinations as the back key.
                case R.id.navigation_cancel:
                    Log.e("Cancel", "");
                    if (selectGiftModality) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showValidOrMoreGames(true)).commit();
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionModalityGroup(true)).commit();
                    }
                    return true;
            }
            return false;
        }
    };

    @Override
    public void Menu_Actions(int position) {
        if (selectGiftModality) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.selectModalityGift(modalityOverride.get(listIndexModality.get(position)))).commit();
        } else {
            father.selectModality(modalityOverride.get(listIndexModality.get(position)), list.get(position).getTitle().contains("_Até_"), false, list.get(position).getTitle().contains("Série"));
            getFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionPlacing(false)).commit();
        }
    }

    @Override
    public void onResume() {
        // The check runs before super.onResume, and the flag is cleared first so that the redirect
        // to Home happens only once.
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
        // Sets the flag only when the terminal reports daily blocking. Otherwise the flag keeps
        // whatever value it already had.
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
