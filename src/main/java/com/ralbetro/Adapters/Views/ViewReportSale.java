/*
 * Binds a report row that is either a heading or a label-and-amount line, so one layout serves
 * both kinds of report entry.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

public class ViewReportSale implements ListViewItem{

    TextView title;
    TextView descricao;
    TextView value;

    public ViewReportSale(View view){
        title = view.findViewById(R.id.textView_title);
        descricao = view.findViewById(R.id.textView_descrisao);
        value = view.findViewById(R.id.textView_value);

    }

    /**
     * With isDesc true, only the title shows the label and vl is ignored. Otherwise the title is
     * hidden, and the description and amount are shown, with the amount formatted by
     * Utils.labelConcatMoneyValue using an empty prefix.
     */
    public void setLabel(String label, double vl, boolean isDesc){

        if (isDesc){
            title.setVisibility(View.VISIBLE);
            title.setText(label);
            descricao.setVisibility(View.GONE);
            value.setVisibility(View.GONE);

        }else {
            title.setVisibility(View.GONE);
            descricao.setVisibility(View.VISIBLE);
            descricao.setText(label);
            value.setVisibility(View.VISIBLE);
            value.setText(Utils.labelConcatMoneyValue("",vl,0));
        }
    }
}
