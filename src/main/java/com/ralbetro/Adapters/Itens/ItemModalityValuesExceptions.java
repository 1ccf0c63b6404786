/*
 * Groups prize items under one guess count and renders them with a ViewModalityValuesExceptions
 * holder. The count starts at -1 until set, and callers fill the prizes through the list getPrizes
 * returns.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewModalityValuesExceptions;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

import java.util.ArrayList;

public class ItemModalityValuesExceptions implements Item {

    int guessCount = -1;
    ArrayList<Item> prizes = new ArrayList<>();

    @Override
    public ListViewItem getListViewItem(View view) {
        return new ViewModalityValuesExceptions(view);
    }

    @Override
    public void setListViewItem(ListViewItem holder) {
        ((ViewModalityValuesExceptions)holder).setText(getGuessCount(), getPrizes());
    }

    @Override
    public int getLayoutListViewItem() {
        return R.layout.listview_item_modality_values_exceptions;
    }

    public int getGuessCount() {
        return guessCount;
    }

    public void setGuessCount(int guessCount) {
        this.guessCount = guessCount;
    }

    public ArrayList<Item> getPrizes() {
        return prizes;
    }
}
