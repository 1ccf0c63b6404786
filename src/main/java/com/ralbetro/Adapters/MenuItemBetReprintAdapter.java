/*
 * Lists previously placed bets for reprinting in a menu. Each row inflates
 * listview_item_betreprint once, caches a ViewBetReprint holder in the tag and fills it from the
 * ItemBetReprint at that position. The whole row then reports a tap to the MenuSimple callback.
 */
package com.ralbetro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbetro.Adapters.Itens.ItemBetReprint;
import com.ralbetro.Adapters.Views.ViewBetReprint;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.R;

import java.util.List;

public class MenuItemBetReprintAdapter extends BaseAdapter {

    Context context;
    List<ItemBetReprint> list;
    MenuSimple menu;

    public MenuItemBetReprintAdapter(Context context, List<ItemBetReprint> list, MenuSimple menu) {
        this.context = context;
        this.list = list;
        this.menu = menu;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewBetReprint holdder;
            // A recycled row reuses the holder stored in its tag instead of inflating again.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item_betreprint, parent, false);
                holdder = new ViewBetReprint(convertView);
                convertView.setTag(holdder);

            } else {
                holdder = (ViewBetReprint) convertView.getTag();
            }

            holdder.setLabel(list.get(position).getPouleNumber(),list.get(position).getValue(),list.get(position).getCreated_at(),list.get(position).isInstant(),list.get(position).isDiscarted());
            // Passes the row position, not an item value, so the menu must resolve it against the
            // same list this adapter shows; the listener is reset on every bind, so a recycled row
            // reports its current position.
            convertView.setOnClickListener(view -> menu.Menu_Actions(position));

        return convertView;
    }
}
