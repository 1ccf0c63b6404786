/*
 * Fills one guess-exception row with the guess, its schedules and modalities, an optional
 * percentage and an optional separator line.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

public class ViewGuessException implements ListViewItem {

	TextView guess;
	TextView schedules;
	TextView modalitys;
	TextView percentage;
	TextView separator;

	public ViewGuessException (View view) {
		this.guess = (TextView)view.findViewById (R.id.guess);
		this.schedules = (TextView)view.findViewById (R.id.schedules);
		this.modalitys = (TextView)view.findViewById (R.id.modalitys);
		this.percentage = (TextView)view.findViewById (R.id.percentage);
		this.separator = (TextView)view.findViewById (R.id.textView_line);
	}

	public void setText (String newGuess, String newSchedules, String newModality, double newPercentage, boolean isSeparators) {
		guess.setText ("Palpite: " + newGuess);
		// An empty schedules string shows a fixed all-schedules text instead of a "Horario:" list.
		if (newSchedules.isEmpty ())
			schedules.setText ("Todas os horários");
		else
			schedules.setText ("Horario: " + newSchedules);
		modalitys.setText ("Modalidades: " + newModality);
		// The percentage is shown only when strictly between 0 and 100: 50 is shown, while 0 and
		// 100 both hide it.
		if (newPercentage > 0 && newPercentage < 100) {
			percentage.setText ("Porcentagem: " + newPercentage);
			percentage.setVisibility (View.VISIBLE);
		} else
			percentage.setVisibility (View.GONE);
		// The separator follows isSeparators and is set in both branches.
		if (isSeparators)
			separator.setVisibility (View.VISIBLE);
		else
			separator.setVisibility (View.GONE);
	}

}
