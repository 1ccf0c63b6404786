/*
 * Holds one bet line of a game as plain values and, through the Item contract, supplies the
 * listview_item_betgame layout. It builds a ViewBetGame holder for that layout and hands all eight
 * values to the holder's setLabel when bound.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewBetGame;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

public class ItemBetGame implements Item {

    String modalityLabel;
    String placingLabel;
    String guesses;
    int amountGuesses;
    double value;
    double totalValue;
    boolean printLine;
    String possiblePrize;

    public ItemBetGame(String modalityLabel, String placingLabel, String guesses, int amountGuesses, double value, double totalValue, boolean printLine, String possiblePrize) {
        this.modalityLabel = modalityLabel;
        this.placingLabel = placingLabel;
        this.guesses = guesses;
        this.amountGuesses = amountGuesses;
        this.value = value;
        this.totalValue = totalValue;
        this.printLine = printLine;
        this.possiblePrize = possiblePrize;
    }

    @Override
    public ListViewItem getListViewItem(View view) {
        return new ViewBetGame(view);
    }

    /**
     * The cast expects the holder made by getListViewItem; any other ListViewItem type throws
     * ClassCastException.
     */
    @Override
    public void setListViewItem(ListViewItem holder) {
        ((ViewBetGame)holder).setLabel(modalityLabel, placingLabel, guesses, amountGuesses, value, totalValue, printLine, possiblePrize);
    }

    @Override
    public int getLayoutListViewItem() {
        return R.layout.listview_item_betgame;
    }

}
