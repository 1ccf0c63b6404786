/*
 * Shows a mixed list of Item objects in which each item supplies its own layout, creates its own
 * ListViewItem holder and binds itself to it. A new row is inflated from the layout of the item at
 * that position, and its holder is stored in the view tag. Recycled rows reuse that holder, so
 * items that share one list must use the same layout and holder type.
 */
package com.ralbetro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;

import java.util.List;

public class PrinterListViewAdapter extends BaseAdapter {

    Context context;
    List<Item> list;

    public PrinterListViewAdapter(Context context, List<Item> list) {
        this.context = context;
        this.list = list;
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

        ListViewItem holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(list.get(position).getLayoutListViewItem(), parent, false);
            holder = list.get(position).getListViewItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ListViewItem)convertView.getTag();
        }

        // Runs for both new and recycled rows, so each row shows the item at its current position.
        list.get(position).setListViewItem(holder);

        return convertView;
    }
}
