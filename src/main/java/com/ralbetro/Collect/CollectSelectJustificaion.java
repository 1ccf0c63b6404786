/*
 * Lists fixed justification texts and sends the chosen one as the note of a movement valued at 0,
 * along with the action code and collector credentials passed in. The menu adapter calls
 * Menu_Actions with the tapped position, and that position indexes the same list built in
 * onCreateView.
 */
package com.ralbetro.Collect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.MenuItemSimpleAdapter;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderCollect;
import com.ralbetro.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class CollectSelectJustificaion extends Fragment implements MenuSimple {
    /**
     * Kept as a field because Menu_Actions reads the chosen title from it by position.
     */
    List<ItemSimple> list;
    private String collectorIdentification, collectorPassword;
    private int codeAction;

    public CollectSelectJustificaion(String collectorIdentification, String collectorPassword, int codeAction) {
        this.collectorIdentification = collectorIdentification;
        this.collectorPassword = collectorPassword;
        this.codeAction = codeAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Global menu flag, cleared every time this screen is built.
        Utils.flagStopMenu = false;

        View root = inflater.inflate(R.layout.fragment_menu, container, false);

        ListView listView = (ListView) root.findViewById(R.id.options);

        // Adapter positions index this list directly, so the order of the entries is the order
        // shown and the order looked up. The ids 0 to 5 follow the same order.
        list = new ArrayList<ItemSimple>();
        list.add(new ItemSimple("Não tem dinheiro", 0));
        list.add(new ItemSimple("Baixou prêmio", 1));
        list.add(new ItemSimple("Não estava", 2));
        list.add(new ItemSimple("Entrega de prêmio", 3));
        list.add(new ItemSimple("Entrega de bobina", 4));
        list.add(new ItemSimple("Pagamento via PIX", 5));
        listView.setAdapter(new MenuItemSimpleAdapter(getContext(), list, this));

        return root;
    }

    @Override
    public void Menu_Actions(int position) {
        // Value 0 is sent; beyond the action and credentials, the reason title is the only
        // content.
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.container_home,
                        new SenderCollect(codeAction,
                                collectorIdentification, collectorPassword, list.get(position).getTitle(), 0d)).commit();
    }
}
