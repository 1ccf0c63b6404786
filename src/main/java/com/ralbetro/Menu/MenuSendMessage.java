/*
 * Shows a fixed list of six preset messages and opens a SenderMessage screen with the title of the
 * one tapped. Like the other menus, it clears Utils.flagStopMenu when its view is built, sets it
 * in onStop when the terminal reports a daily block, and in onResume replaces itself with Home if
 * the flag is set.
 */
package com.ralbetro.Menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Home;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderMessage;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuSendMessage extends Fragment implements MenuSimple {


    List<ItemSimple> list;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        ListView listView = view.findViewById(R.id.options);
        Utils.flagStopMenu = false;

        Utils.setAplicationTitle(getActivity(), "Enviar Mensagem");

        list = new ArrayList<>();

        // Each code equals the item's position in the list, which Menu_Actions relies on to read
        // the title back with list.get.
        list.add(new ItemSimple("Estou sem bobina", 0));
        list.add(new ItemSimple("Maquina com defeito", 1));
        list.add(new ItemSimple("Me ligue quando puder", 2));
        list.add(new ItemSimple("Me ligue urgente", 3));
        list.add(new ItemSimple("Preciso fazer acerto", 4));
        list.add(new ItemSimple("Preciso pagar premio", 5));
        listView.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));

        return view;
    }

    @Override
    public void Menu_Actions(int option) {
        // The tapped message's title is the text handed to SenderMessage.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new SenderMessage(list.get(option).getTitle())).commit();

    }

    @Override
    public void onResume() {
        if (Utils.flagStopMenu) {
            Utils.flagStopMenu = false;
            // Returns to Home instead of this menu after a daily terminal block was flagged in
            // onStop.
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
        // Sets the shared flag when the terminal reports a daily block; this and other menus clear
        // it in onCreateView.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking())
            Utils.flagStopMenu = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
