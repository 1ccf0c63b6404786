/*
 * Describes one guess exception row: the guess, schedule and modalities text, a percentage and a
 * separator flag. It renders as listview_item_guess_exception, binding all five values to a
 * ViewGuessException holder in one setText call.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewGuessException;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

public class ItemGuessExcepiton implements Item {

    String guess;
    String schedule;
    String modalities;
    double percentage;
    boolean showSeparator;

    public ItemGuessExcepiton(String guess, String schedule, String modalities, double percentage, boolean showSeparator) {
        this.guess = guess;
        this.schedule = schedule;
        this.modalities = modalities;
        this.percentage = percentage;
        this.showSeparator = showSeparator;
    }

    @Override
    public ListViewItem getListViewItem(View view) {
        return new ViewGuessException(view);
    }

    @Override
    public void setListViewItem(ListViewItem holder) {
        ((ViewGuessException)holder).setText(guess, schedule, modalities, percentage, showSeparator);
    }

    @Override
    public int getLayoutListViewItem() {
        return R.layout.listview_item_guess_exception;
    }
}
