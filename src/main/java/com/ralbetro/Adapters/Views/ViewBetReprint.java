/*
 * Binds a bet's poule number, value, creation time and status to one reprint row. Exactly one of
 * three status icons is made visible. The other two are set INVISIBLE, not GONE, so they keep
 * their space in the layout.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;
import com.ralbetro.Utilities.Utils;

import java.util.Date;

public class ViewBetReprint implements ListViewItem {

	TextView tvBetPouleNumberAndValue;
	ImageView ivStatusInstant;
	ImageView ivStatusCancel;
	ImageView ivStatusNormal;
	TextView tvBetCreatedAt;
	TextView tvLabelLotery;

	public ViewBetReprint (View view) {
		this.tvBetPouleNumberAndValue = (TextView)view.findViewById (R.id.textView_bet_poule_number_and_value);
		this.ivStatusInstant = (ImageView)view.findViewById (R.id.imageView_status_instant);
		this.ivStatusCancel = (ImageView)view.findViewById (R.id.imageView_status_cancal);
		this.ivStatusNormal = (ImageView)view.findViewById (R.id.imageView_status_normal);
		this.tvBetCreatedAt = (TextView)view.findViewById (R.id.textView_bet_created_at);
		this.tvLabelLotery =  (TextView)view.findViewById (R.id.textView_label_lotery);
	}

	/**
	 * pouleNumber gets " -" appended and is used as the label for Utils.labelConcatMoneyValue
	 * together with the value, so "123" is passed on as "123 -".
	 */
	public void setLabel (String pouleNumber, double value, Date createdAt, boolean instant, boolean cancelled) {
		tvBetPouleNumberAndValue.setText (Utils.labelConcatMoneyValue (pouleNumber.concat  (" -"), value, 0));
		tvBetCreatedAt.setText (ClockService.getFormattedDateAndTime (createdAt));
		// A bet that is both cancelled and instant shows only the cancel icon, because this branch
		// is tested first.
		if (cancelled) {
			ivStatusInstant.setVisibility (View.INVISIBLE);
			ivStatusCancel.setVisibility (View.VISIBLE);
			ivStatusNormal.setVisibility (View.INVISIBLE);
		} else if (instant) {
			ivStatusInstant.setVisibility (View.VISIBLE);
			ivStatusCancel.setVisibility (View.INVISIBLE);
			ivStatusNormal.setVisibility (View.INVISIBLE);
		} else {
			ivStatusInstant.setVisibility (View.INVISIBLE);
			ivStatusCancel.setVisibility (View.INVISIBLE);
			ivStatusNormal.setVisibility (View.VISIBLE);
		}
	}

}
