/*
 * Binds one list row that shows either a guess count or a prize heading above an optional nested
 * list of items. The constructor looks up both child views once from the row's view, and setText
 * fills them for each row.
 */
package com.ralbetro.Adapters.Views;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbetro.Adapters.PrinterListViewAdapter;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

import java.util.List;

public class ViewModalityValuesExceptions implements ListViewItem {
    Context context;

    TextView textView_count_guesses_label;
    ListView listview_values;

    public ViewModalityValuesExceptions(View view){
        textView_count_guesses_label = view.findViewById(R.id.textView_count_guesses_label);
        listview_values = view.findViewById(R.id.listview_values);
        context = view.getContext();
    }

    /**
     * A countGuesses of -1 switches the label to the prize heading instead of a count. For
     * example, 3 shows "Qtd. de Palpite: 3". An empty list hides the nested ListView. Otherwise a
     * new adapter is built from the stored context on every call.
     */
    public void setText(int countGuesses, List<Item> items){
        if(countGuesses != -1) {
            textView_count_guesses_label.setText("Qtd. de Palpite: " + countGuesses );
        }else{
            textView_count_guesses_label.setText("Prêmio por:" );
        }

        if (!items.isEmpty()){
            listview_values.setVisibility(View.VISIBLE);
            PrinterListViewAdapter printerListViewAdapter = new PrinterListViewAdapter(context, items);
            listview_values.setAdapter(printerListViewAdapter);
        }else {
            listview_values.setVisibility(View.GONE);
        }
    }
}
