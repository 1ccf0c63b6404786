/*
 * Renders a menu as a list of buttons built from ItemSimple entries. Each row inflates
 * listview_item_menu once, keeps its ViewSimpleButton holder in the view tag and shows the item
 * title on the button. A click is forwarded to the MenuSimple callback.
 */
package com.ralbetro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.Views.ViewSimpleButton;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.R;

import java.util.List;

public class MenuItemSimpleAdapter extends BaseAdapter{

    Context context;
    List<ItemSimple> list;
    MenuSimple menu;

    public MenuItemSimpleAdapter(Context context, List<ItemSimple> list, MenuSimple menu) {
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

        ViewSimpleButton holdder;
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item_menu, parent, false);
                holdder = new ViewSimpleButton(convertView);
                convertView.setTag(holdder);

            } else {
                holdder = (ViewSimpleButton) convertView.getTag();
            }

            holdder.button.setText(list.get(position).getTitle());
            // Sends the item's return value rather than its position, looking the item up in the
            // list when the click happens; the listener is reset on every bind, so recycled
            // buttons act for their current row.
            holdder.button.setOnClickListener(view -> menu.Menu_Actions(list.get(position).getReturnValue()));

        return convertView;
    }
}
