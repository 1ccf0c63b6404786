/*
 * Shows a searchable list of terminals built from the given JSON items and, when one is picked,
 * saves it and hands off to the terminal download screen. The labels fill a search adapter, and
 * each keystroke in the search box filters that adapter. The adapter is given this fragment as its
 * MenuSimple callback, so a pick arrives at Menu_Actions with an index into the original list. The
 * Back key returns to Home. onStop and onResume share Utils.flagStopMenu: if the terminal is
 * blocked for the day when the screen stops, the next resume sends the user to Home.
 */
package com.ralbetro.Menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.Itens.ItemSimpleJson;
import com.ralbetro.Adapters.MenuSearchItemSimpleAdapter;
import com.ralbetro.Downloaders.DownloadTerminal;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MenuSelectionReseller extends Fragment implements MenuSimple, FragmentScreen {

    MenuSearchItemSimpleAdapter adapterOpMenu;
    /**
     * Source items as passed to the constructor; Menu_Actions indexes this unfiltered list, not
     * the filtered view.
     */
    List<ItemSimpleJson> list;

    EditText filterText;

    /**
     * Labels taken from list in the same order, so position n here matches position n in list
     * before any filtering.
     */
    List<ItemSimple> listItens;

    public MenuSelectionReseller(List<ItemSimpleJson> list){
        this.list = list;

    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_menu_search, container, false);
        // Clears any flag left by an earlier screen's onStop so this fresh view is not bounced to
        // Home on its first resume.
        Utils.flagStopMenu = false;

        // The root view must hold focus to receive key events, so the Back key reaches the
        // listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    switch( keyCode ) {
                        case KeyEvent.KEYCODE_BACK:
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
                            return true;
                    }
                }
                return false;
            }
        } );

        final ListView listView =  (ListView) view.findViewById(R.id.options);
        Utils.setAplicationTitle( getActivity(), getActivity().getString(R.string.app_title_reseller) );
        notShowNavigationScreen( container );

        listItens = new ArrayList<ItemSimple>();
        for (ItemSimpleJson op : list) {
            listItens.add(op.getItem());
        }

        adapterOpMenu = new MenuSearchItemSimpleAdapter(getContext(), listItens, this);
        listView.setAdapter(adapterOpMenu);

        filterText = (EditText) view.findViewById(R.id.search);
        filterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, so an empty box restores the full list.
                adapterOpMenu.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        return view;
    }

    @Override
    public void Menu_Actions(final int id) {
        try {

            //Pega a posição e salva no banco
            Terminal terminal = new Terminal(Integer.parseInt(list.get(id).getJson().getString("id")), list.get(id).getJson().getString("serial"));
            // The terminal is saved before navigating, so DownloadTerminal starts with the record
            // already in the database. If "id" or "serial" is missing, getString throws first,
            // nothing is saved and the screen stays.
            SugarRecord.save(terminal);

            //Responsavel por Baixar todos os Dados do Terminal e seus eventos
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new DownloadTerminal(list.get(id).getJson().getString("id"), false)).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The flag was set by onStop while the terminal was blocked; it is cleared before the
        // replace so the redirect happens only once.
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
