/*
 * Holds the text views of one bet-game row and fills them in setLabel, which picks a gift layout
 * or a normal guess layout from guessesAmount. In the normal layout the summary line depends on
 * the terminal mode, read through Terminal.getTerminal(false). Each view whose visibility is
 * conditional gets it set in both branches, so a reused row takes its visibility from the latest
 * bind.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

public class ViewBetGame implements ListViewItem {

	TextView tvModalityLabel;
	TextView tvPlacingLabel;
	TextView tvGuesses;
	TextView tvAmountAndValueTheGuesses;
	TextView tvLine;
	TextView tvPossiblePrizeLabel;
	TextView tvPossiblePrize;
	TextView tvLine2;

	public ViewBetGame (View view) {
		this.tvModalityLabel = (TextView)view.findViewById (R.id.textView_modality_label);
		this.tvPlacingLabel = (TextView)view.findViewById (R.id.textView_placing_label);
		this.tvGuesses = (TextView)view.findViewById (R.id.textView_guesses);
		this.tvAmountAndValueTheGuesses = (TextView)view.findViewById (R.id.textView_amount_and_value_the_guesses);
		// These generic ids are the separator lines and the possible-prize caption; tvLine follows
		// showLine, while tvLine2 and tvPossiblePrizeLabel follow possiblePrize.
		this.tvLine = (TextView)view.findViewById (R.id.textView22);
		this.tvPossiblePrizeLabel = (TextView)view.findViewById (R.id.textView23);
		this.tvPossiblePrize = (TextView)view.findViewById (R.id.textView_possible_prize);
		this.tvLine2 = (TextView)view.findViewById (R.id.textView14);
	}

	/**
	 * Multiline guesses shrink to content width and are centred horizontally; single-line guesses
	 * fill the parent. The existing layout params are changed in place.
	 */
	private void setLayout (boolean isMultiline) {
		if (isMultiline) {
			tvGuesses.getLayoutParams ().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvGuesses.getLayoutParams ();
			params.addRule (RelativeLayout.CENTER_HORIZONTAL);
			tvGuesses.setLayoutParams (params);
		} else {
			tvGuesses.getLayoutParams ().width = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
	}

	/**
	 * modalityLabel, placingLabel and possiblePrize are dereferenced on every call, so none of
	 * them may be null.
	 */
	public void setLabel (String modalityLabel, String placingLabel, String guesses, int guessesAmount, double value, double totalValue, boolean showLine, String possiblePrize) {
		String modalityLabelText;
		// A guessesAmount of -1 marks a gift entry: " Brinde" is appended to the modality label,
		// the guesses always use the centred layout, and the amount-and-value line is hidden.
		if (guessesAmount == -1) {
			modalityLabelText = modalityLabel.concat (" Brinde");
			setLayout (true);
			this.tvGuesses.setText (guesses);
			this.tvAmountAndValueTheGuesses.setVisibility (View.GONE);
		} else {
			modalityLabelText = modalityLabel;
			// Any newline in the guesses string selects the centred, content-width layout.
			setLayout (guesses.contains ("\n"));
			this.tvGuesses.setTextAlignment (View.TEXT_ALIGNMENT_TEXT_START);
			this.tvGuesses.setText (guesses);
			// In USER_MODE_PARAIBANAS with a non-empty placing, the summary shows the placing
			// without "Premio " plus the unit and total values: "Premio 1º" gives "1º a " +
			// moneyValue(value) + " = " + moneyValue(totalValue).
			if (Terminal.getTerminal (false).getMode () == Utils.USER_MODE_PARAIBANAS && !placingLabel.isEmpty ()) {
				this.tvAmountAndValueTheGuesses.setText (placingLabel.replace ("Premio ", "") + " a " +
					Utils.moneyValue (value) + " = " + Utils.moneyValue (totalValue));
			} else {
				// The wording follows the count: 1 gives "1 palpite a V", and 3 gives "3 palpites
				// a V cada".
				this.tvAmountAndValueTheGuesses.setText (guessesAmount + (guessesAmount > 1 ? " palpites" : " palpite") + " a " +
					Utils.moneyValue (value) + (guessesAmount > 1 ? " cada" : ""));
			}
			this.tvAmountAndValueTheGuesses.setVisibility (View.VISIBLE);
		}
		if (modalityLabelText.equals (""))
			this.tvModalityLabel.setVisibility (View.GONE);
		else {
			this.tvModalityLabel.setText (modalityLabelText);
			this.tvModalityLabel.setVisibility (View.VISIBLE);
		}
		// The placing label is hidden when empty. It is also hidden for non-gift rows in
		// USER_MODE_PARAIBANAS, where a non-empty placing already appears in the summary line;
		// gift rows still show it.
		if (placingLabel.equals ("") || (Terminal.getTerminal (false).getMode () == Utils.USER_MODE_PARAIBANAS && guessesAmount != -1))
			this.tvPlacingLabel.setVisibility (View.GONE);
		else {
			this.tvPlacingLabel.setText (placingLabel);
			this.tvPlacingLabel.setVisibility (View.VISIBLE);
		}
		if (showLine)
			this.tvLine.setVisibility (View.VISIBLE);
		else
			this.tvLine.setVisibility (View.GONE);
		// An empty possiblePrize hides its caption, its value and the second separator together.
		if (possiblePrize.isEmpty ()) {
			this.tvPossiblePrizeLabel.setVisibility (View.GONE);
			this.tvPossiblePrize.setVisibility (View.GONE);
			this.tvLine2.setVisibility (View.GONE);
		} else {
			this.tvPossiblePrize.setText (possiblePrize);
			this.tvPossiblePrizeLabel.setVisibility (View.VISIBLE);
			this.tvPossiblePrize.setVisibility (View.VISIBLE);
			this.tvLine2.setVisibility (View.VISIBLE);
		}
	}

}
