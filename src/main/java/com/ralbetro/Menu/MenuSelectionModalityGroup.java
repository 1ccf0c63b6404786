/*
 * Lists the modality groups handed in and passes the chosen group to the FillBetGame that opened
 * the screen; that FillBetGame then supplies the menu of modalities for the group. The back key
 * and the cancel item both return to father's schedule menu. onStop and onResume share
 * Utils.flagStopMenu with the other menu screens to send a terminal blocked for the day to Home.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Home;
import com.ralbetro.Interface.FillBetGame;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuSelectionModalityGroup extends Fragment implements MenuSimple, FragmentScreen {

    /**
     * Groups in display order; a row's identifier is its index in this list.
     */
    ArrayList<ModalityGroup> modalityGroup;
    List<ItemSimple> list;
    /**
     * Owner of the bet being filled; it receives the chosen group and builds the screens before
     * and after this one.
     */
    FillBetGame father;

    public MenuSelectionModalityGroup(ArrayList<ModalityGroup> modalityGroup, FillBetGame father){
        this.modalityGroup = modalityGroup;
        this.father = father;
    }

    public MenuSelectionModalityGroup(){}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_menu,container,false);
        ListView mListView = myView.findViewById(R.id.options);
        // Cleared on each new view so a flag left by an earlier stop does not send this screen to
        // Home.
        Utils.flagStopMenu = false;
        myView.setFocusableInTouchMode(true);
        myView.requestFocus();
        myView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    //CAPTURAR O EVENTO DE VOLTAR !!!!!
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionSchedules(true)).commit();
                    return true;
                }
                return false;
            }
        });
        list = new ArrayList<>();
        // Counts the rows so each identifier equals its group's position, which Menu_Actions uses
        // to look the group up again. Example: the third group gets identifier 2.
        int i = 0;
        for (ModalityGroup mg: modalityGroup){
            list.add(new ItemSimple(mg.getLabelName(), i));
            i++;
        }
        mListView.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));
        // The cancel handling is attached to the bottom navigation view returned by
        // showNavigationScreen.
        showNavigationScreen(container, R.id.navigation_simple_cancel).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        return myView;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_cancel:
                    Log.e("Cancel", "");
                    // Unlike the back key, this transition is also added to the back stack; any
                    // other item id returns false.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionSchedules(true)).addToBackStack(null).commit();
                    return true;
            }
            return false;
        }
    };

    @Override
    public void Menu_Actions(int menuItemIdentifier) {
        // Stores the group in father before asking it for the next screen, so the modality menu is
        // built for that group.
        father.selectModalityGroup(modalityGroup.get(menuItemIdentifier));
        getFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionModalityOverride(false, -1)).commit();
    }

    @Override
    public void onResume() {
        // onStop sets this flag when the terminal is blocked for the day; clearing it here makes
        // Home replace the screen only once.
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
        // The flag is static, so whichever menu screen resumes next reads it.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking())
            Utils.flagStopMenu = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
