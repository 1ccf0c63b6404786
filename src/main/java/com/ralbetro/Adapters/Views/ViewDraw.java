/*
 * Shows a draw's label and, for a positive contest number, a "Concurso:" line. isLargeFont
 * switches the label between centred text at size 24 with no padding and gravity-aligned text at
 * size 22 with a 60-pixel left inset.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

public class ViewDraw implements ListViewItem {

	TextView label;
	TextView contestNumber;

	public ViewDraw (View view) {
		this.label = (TextView)view.findViewById (R.id.textViewLabel);
		this.contestNumber = (TextView)view.findViewById (R.id.textViewContestNumber);
	}

	public void setLabel (String newLabel, int contest, boolean isLargeFont) {
		label.setText (newLabel);
		// A contest of 0 or below hides the number line with GONE.
		if (contest > 0) {
			contestNumber.setTextAlignment (View.TEXT_ALIGNMENT_CENTER);
			contestNumber.setText ("Concurso: " + contest);
			contestNumber.setVisibility (View.VISIBLE);
		} else
			contestNumber.setVisibility (View.GONE);
		if (isLargeFont) {
			label.setTextAlignment (View.TEXT_ALIGNMENT_CENTER);
			label.setPadding (0, 0, 0, 0);
			label.setTextSize (24);
		} else {
			label.setTextAlignment (View.TEXT_ALIGNMENT_GRAVITY);
			label.setPadding (60, 0, 0, 0);
			label.setTextSize (22);
		}
	}
}
