/*
 * Fills one cash-box prize row, putting the schedule short name, draw date, poule number and total
 * prize each into its own text view.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

public class ViewCashBoxPrizes implements ListViewItem {

	TextView tvScheduleName;
	TextView tvDrawDate;
	TextView tvPouleId;
	TextView tvValue;

	public ViewCashBoxPrizes (View view) {
		this.tvScheduleName = (TextView)view.findViewById (R.id.tvScheduleName);
		this.tvDrawDate = (TextView)view.findViewById (R.id.tvDrawDate);
		this.tvPouleId = (TextView)view.findViewById (R.id.tvPouleId);
		this.tvValue = (TextView)view.findViewById (R.id.tvValue);
	}

	public void setText (String shortScheduleName, String scheduleDrawDate, String pouleId, double value) {

		tvScheduleName.setText (shortScheduleName);
		// The raw draw date goes first through ClockService.getFormattedDrawDate and then through
		// getFormattedDate. scheduleDrawDate therefore has to be in a form the first call accepts.
		tvDrawDate.setText  (ClockService.getFormattedDate (ClockService.getFormattedDrawDate (scheduleDrawDate)));
		tvPouleId.setText ("Número Poule: " + pouleId);
		tvValue.setText  (Utils.labelConcatMoneyValue ("Total Prêmio:", value, 0));
	}

}
