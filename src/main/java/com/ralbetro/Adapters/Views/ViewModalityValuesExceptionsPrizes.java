/*
 * Holds the exceptions-prize text view of a row, so setText can put a description into it directly
 * with no prefix or formatting.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

public class ViewModalityValuesExceptionsPrizes implements ListViewItem {
    TextView textView_exceptions_prizes;

    public ViewModalityValuesExceptionsPrizes(View view){
        textView_exceptions_prizes = view.findViewById(R.id.textView_exceptions_prizes);
    }

    public void setText(String description){
        textView_exceptions_prizes.setText(description);
    }
}
