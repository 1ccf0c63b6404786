/*
 * Carries one collection record (reseller, date, kind, value, note) and renders it as a
 * listview_item_collects row by handing all five values to a ViewCollect holder. The getters let
 * other code read the same values.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewCollect;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

import java.util.Date;

public class ItemCollect implements Item {

    String reseller;
    Date date;
    String kind;
    double value;
    String note;

    public ItemCollect(String reseller, Date date, String kind, double value, String note) {
        this.reseller = reseller;
        this.date = date;
        this.kind = kind;
        this.value = value;
        this.note = note;
    }

    public String getReseller() {
        return reseller;
    }

    public Date getDate() {
        return date;
    }

    public String getKind() {
        return kind;
    }

    public double getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

    @Override
    public ListViewItem getListViewItem(View view) {
        return new ViewCollect(view);
    }

    /**
     * The holder must be the ViewCollect made by getListViewItem; any other ListViewItem type
     * fails the cast.
     */
    @Override
    public void setListViewItem(ListViewItem holder) {
        ((ViewCollect)holder).setLabel(reseller, date, kind, value, note);
    }

    @Override
    public int getLayoutListViewItem() {
        return R.layout.listview_item_collects;
    }
}
