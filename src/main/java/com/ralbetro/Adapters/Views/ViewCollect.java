/*
 * Binds one collection record to a row: reseller, creation time, type, and either an amount or a
 * note in a shared text view.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.Date;

public class ViewCollect implements ListViewItem {

	TextView textView_resseler;
	TextView textView_date;
	TextView textView_type;
	TextView textView_value_or_note;

	public ViewCollect (View view) {
		textView_resseler = (TextView)view.findViewById (R.id.textView_resseler);
		textView_date = (TextView)view.findViewById (R.id.textView_date);
		textView_type = (TextView)view.findViewById (R.id.textView_type);
		textView_value_or_note = (TextView)view.findViewById (R.id.textView_value_or_note);
	}

	public void setLabel (String resseler, Date createdAt, String type, double value, String note) {
		textView_resseler.setText ("Revendedor: " + resseler);
		textView_date.setText ("Date: " + ClockService.getFormattedDateAndTime (createdAt));
		textView_type.setText (type);
		// Value and note share one view. A positive value shows the formatted amount and ignores
		// the note. Zero or a negative value shows the note, so value 0 with note "x" displays
		// "x".
		if (value > 0)
			textView_value_or_note.setText (Utils.labelConcatMoneyValue ("Valor: ", value, 0));
		else
			textView_value_or_note.setText (note);
	}

}
