/*
 * Lists the guess counts allowed for a modality and passes the chosen count back to the
 * FillBetGame that opened the screen; that FillBetGame then supplies the guess input screen. The
 * back key and the cancel item of the bottom navigation both return to the placing menu supplied
 * by the same FillBetGame. onStop and onResume use the shared Utils.flagStopMenu to send a
 * terminal blocked for the day to Home.
 */
package com.ralbetro.Menu;

import android.annotation.SuppressLint;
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
import com.ralbetro.Objects.ModalityOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuSelectionGuessAmount extends Fragment implements MenuSimple, FragmentScreen {

    ListView mListView;
    ModalityOverride modalityOverride;
    /**
     * Owner of the bet being filled; it receives the selection and builds the screens shown before
     * and after this one.
     */
    FillBetGame father;
    /**
     * Guess counts offered, one row each in the given order.
     */
    ArrayList<Integer> options;
    List<ItemSimple> list;

    @SuppressLint("ValidFragment")
    public MenuSelectionGuessAmount(ModalityOverride modalityOverride, ArrayList<Integer> options, FillBetGame father){
        this.modalityOverride = modalityOverride;
        this.options = options;
        this.father = father;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_menu,container,false);
        mListView = myView.findViewById(R.id.options);
        Utils.flagStopMenu = false;
        myView.setFocusableInTouchMode(true);
        myView.requestFocus();
        myView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    //CAPTURAR O EVENTO DE VOLTAR !!!!!
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionPlacing(true)).commit();
                    return true;
                }
                return false;
            }
        });
        list = new ArrayList<>();
        // Each row's identifier is the guess count itself, not its position, so Menu_Actions
        // passes it on unchanged. Example: an option of 5 shows the modality label followed by "
        // com 5 palpites" and sends 5.
        for (Integer op: options)
            list.add(new ItemSimple(modalityOverride.getLabelName() + " com " + op + " palpites", op));
        mListView.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));
        // showNavigationScreen returns the bottom navigation view, and the cancel handling is
        // attached to it.
        showNavigationScreen(container, R.id.navigation_simple_cancel).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        return myView;
    }

    /**
     * Built when the fragment is constructed, so it already exists when onCreateView attaches it.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                // Does the same as the back key; any other item id is not handled and returns
                // false.
                case R.id.navigation_cancel:
                    Log.e("Cancel", "");
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, father.showMenuSelectionPlacing(true)).commit();
                    return true;
            }
            return false;
        }
    };

    @Override
    public void Menu_Actions(int menuItemIdentifier) {
        // The count is stored in father before the input screen is requested, so that screen is
        // built with the selection already in place.
        father.selectGuessAmount(menuItemIdentifier);
        getFragmentManager().beginTransaction().replace(R.id.container_home, father.showInputGuesses(false)).commit();
    }

    @Override
    public void onResume() {
        // Set by onStop when the terminal is blocked for the day; clearing it here makes Home
        // replace the screen only once.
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
        // The flag is static and shared with the other menu screens, so whichever screen resumes
        // next reads it.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking())
            Utils.flagStopMenu = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
