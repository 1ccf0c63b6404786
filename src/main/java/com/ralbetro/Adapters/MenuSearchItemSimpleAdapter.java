/*
 * Shows a searchable menu of ItemSimple buttons. list holds the entries now shown and
 * mStringFilterList the full set given to the constructor. A ValueFilter, built on first use,
 * narrows list by title text, and publishing its result swaps list and notifies the view. Rows
 * bind like a plain menu, forwarding the item's return value to the MenuSimple callback.
 */
package com.ralbetro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralbetro.Adapters.Itens.ItemSimple;
import com.ralbetro.Adapters.Views.ViewSimpleButton;
import com.ralbetro.Interface.MenuSimple;
import com.ralbetro.R;

import java.util.ArrayList;
import java.util.List;

public class MenuSearchItemSimpleAdapter extends BaseAdapter implements Filterable {

    Context context;
    List<ItemSimple> list;
    MenuSimple menu;
    private ValueFilter valueFilter;
    private List<ItemSimple> mStringFilterList;

    public MenuSearchItemSimpleAdapter(Context context, List<ItemSimple> list, MenuSimple menu) {
        this.context = context;
        this.list = list;
        // Both fields start as the same list; filtering replaces list while mStringFilterList
        // stays the full source for every search.
        this.mStringFilterList = list;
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
        // The lambda reads list at click time, so after filtering the click uses the entry now
        // shown at that position.
        holdder.button.setOnClickListener(view -> menu.Menu_Actions(list.get(position).getReturnValue()));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every call returns the same filter.
        if(valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching ignores case and finds the text anywhere in the title: "ven" matches
            // "Vendas" because "VEN" is inside "VENDAS"; matches are copied into new ItemSimple
            // objects.
            if(constraint != null && constraint.length() > 0) {

                List<ItemSimple> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if ((mStringFilterList.get(i).getTitle().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        filterList.add(new ItemSimple(
                                mStringFilterList.get(i).getTitle(),
                                mStringFilterList.get(i).getReturnValue()));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Receives the result of performFiltering; the change notification makes the list
            // redraw with the new entries.
            list = (ArrayList<ItemSimple>) results.values;
            notifyDataSetChanged();
        }
    }
}
