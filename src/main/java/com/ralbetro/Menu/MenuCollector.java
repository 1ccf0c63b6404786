/*
 * Shows the collector menu of receipt, payment, passage registration and collector statement,
 * adding a Pix transfer entry only when the current terminal has a non-empty Pix QR code, and
 * opens the matching input screen for the chosen entry. It uses the same Utils.flagStopMenu
 * stop-and-resume redirect to Home as the other menus.
 */
package com.ralbetro.Menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Collect.CollectInputCollectorId;
import com.ralbetro.Collect.CollectInputValue;
import com.ralbetro.Home;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuCollector extends Fragment implements MenuSimple {
    List<ItemSimple> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.flagStopMenu = false;
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        ListView options = view.findViewById(R.id.options);
        Utils.setAplicationTitle(getActivity(), "Cobrador");
        list = new ArrayList<>();
        list.add(new ItemSimple("Recebimento", 0));
        list.add(new ItemSimple("Pagamento", 1));
        list.add(new ItemSimple("Registrar Passagem", 2));
        list.add(new ItemSimple("Extrato Cobrador", 3));
        // Ids 0 to 3 match list indexes because those four entries are always added first and in
        // order; id 4 is last whenever it is present.
        if (!Terminal.getCurrentTerminal().getPixQrcode().equals(""))
            list.add(new ItemSimple("Transferencia Pix", 4));
        options.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));
        return view;
    }

    @Override
    public void Menu_Actions(int position) {
        // list.get(position) uses the id as an index, which holds because ids equal positions
        // here. Entries 0 to 3 start with a collector id input that receives the entry title and
        // id; the Pix entry skips it and goes straight to value input with empty strings.
        if (position != 4)
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new CollectInputCollectorId(list.get(position).getTitle(), position)).commit();
        else {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_home, new CollectInputValue("", "", position)).commit();
        }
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
        // A daily block seen on stop makes the next onResume replace this menu with Home.
        if (Terminal.getTerminal(false).isDailyTerminalBlocking())
            Utils.flagStopMenu = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
