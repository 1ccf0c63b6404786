/*
 * Backs a list of guesses for either of two screens: one constructor stores an InputGuesses owner,
 * the other an InputGiftGuess owner, and both keep the caller's ItemGuess list. Each row inflates
 * listview_item_guess once and keeps a ViewGuess holder in the view tag for reuse. The row shows
 * the guess title and wires a remove button that edits the shared list and then asks both screens
 * to reload.
 */
package com.ralbetro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbetro.Adapters.Itens.ItemGuess;
import com.ralbetro.Adapters.Views.ViewGuess;
import com.ralbetro.Gamble.InputGiftGuess;
import com.ralbetro.Gamble.InputGuesses;
import com.ralbetro.R;

import java.util.List;

public class GuessesListViewAdapter extends BaseAdapter {

    Context context;
    List<ItemGuess> list;
    InputGuesses father;
    InputGiftGuess giftGuessFather;

    public GuessesListViewAdapter(Context context, List<ItemGuess> list, InputGuesses father) {
        this.context = context;
        this.list = list;
        this.father = father;
    }

    public GuessesListViewAdapter(Context context, List<ItemGuess> list, InputGiftGuess father) {
        this.context = context;
        this.list = list;
        this.giftGuessFather = father;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewGuess holdder;

        // A recycled row already carries its holder in its tag, so inflation happens only for new
        // rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_item_guess, parent, false);
            holdder = new ViewGuess(convertView);
            convertView.setTag(holdder);
        } else {
            holdder = (ViewGuess) convertView.getTag();
        }

        holdder.getTvGuess().setText(list.get(position).getTitle());
        holdder.setPosition(position);
        // The listener is replaced on every bind, so a recycled row removes the position it shows
        // now.
        holdder.getBtRemove().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits the list shared with the owning screen, so the static reloads that follow
                // redraw from the shortened list.
                list.remove(position);
                InputGuesses.reloadList();
                InputGiftGuess.reloadListGifit();
            }
        });

        return convertView;
    }
}
