/*
 * Compact version of the cash-box prize row. It puts the draw date and poule number into one text
 * view and formats the amount with Utils.labelConcatMoneyValueShort and an empty label.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

public class ViewCashBoxPrizesShort implements ListViewItem {

	TextView tvScheduleName;
	TextView tvShortDrawDatePouleId;
	TextView tvShortValue;

	public ViewCashBoxPrizesShort (View view) {
		this.tvScheduleName = (TextView)view.findViewById (R.id.tvShortScheduleName);
		this.tvShortDrawDatePouleId = (TextView)view.findViewById (R.id.tvShortDrawDatePouleId);
		this.tvShortValue = (TextView)view.findViewById (R.id.tvShortValue);
	}

	public void setText (String shortScheduleName, String scheduleDrawDate, String pouleId, double value) {
		tvScheduleName.setText (shortScheduleName);
		// The formatted date also goes through Utils.sanitizeDate, and the poule id is appended
		// directly with no separator between them.
		tvShortDrawDatePouleId.setText (Utils.sanitizeDate (ClockService.getFormattedDate (ClockService.getFormattedDrawDate (scheduleDrawDate))) + pouleId);
		tvShortValue.setText  (Utils.labelConcatMoneyValueShort ("", value, 0));
	}

}
