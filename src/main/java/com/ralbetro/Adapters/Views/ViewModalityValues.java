/*
 * Fills one modality row with its dry and wet prize values, the combined and gift alerts, and a
 * nested list of exceptions. The view's context is kept at construction so setText can build a
 * PrinterListViewAdapter for the nested list. For gift modalities the wet value is not shown as a
 * prize line; it is used in the gift alert text instead.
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
import com.ralbetro.Utilities.Utils;

import java.util.List;

public class ViewModalityValues implements ListViewItem {

	TextView textView_modality_label;
	TextView textView_value_per_guess_seco;
	TextView textView_value_per_guess_molhado;
	TextView textView_combined_alert;
	TextView textView_gift_alert;
	ListView listview_values_exceptions;
	Context context;

	public ViewModalityValues (View view) {
		this.textView_modality_label = (TextView)view.findViewById (R.id.textView_modality_label);
		this.textView_value_per_guess_seco = (TextView)view.findViewById (R.id.textView_value_per_guess_seco);
		this.textView_value_per_guess_molhado = (TextView)view.findViewById (R.id.textView_value_per_guess_molhado);
		this.textView_combined_alert = (TextView)view.findViewById (R.id.textView_combined_alert);
		this.textView_gift_alert = (TextView)view.findViewById (R.id.textView_gift_alert);
		this.listview_values_exceptions = (ListView)view.findViewById (R.id.listview_values_exceptions);
		this.context = view.getContext ();
	}

	/**
	 * Each optional view has its visibility set on every call. listExceptions must not be null,
	 * and a new adapter is created on each call where it is non-empty.
	 */
	public void setText (String newtextView_modality_label, int modalityInArrayPosition, int modalityId, double newValuePerGuess, double
		wetValuePerGuess, boolean combined, boolean isGift, List<Item> listExceptions) {
		this.textView_modality_label.setText (newtextView_modality_label);
		if (newValuePerGuess > 0) {
			textView_value_per_guess_seco.setVisibility (View.VISIBLE);
			// A gift shows only "Premio:". Otherwise "Premio 1º" gets a suffix when
			// modalityInArrayPosition is not -1: "e" for MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO,
			// "a" for other modalities, then the position and "º: ". Position 5 for an ordinary
			// modality gives "Premio 1ºa5º: ", and -1 gives "Premio 1º:" followed by padding
			// spaces.
			if (isGift)
				this.textView_value_per_guess_seco.setText (Utils.labelConcatMoneyValue  ("Premio:", newValuePerGuess, 0));
			else
				this.textView_value_per_guess_seco.setText (Utils.labelConcatMoneyValue ("Premio 1º" + (modalityInArrayPosition != -1 ? (modalityId == Utils
					.MODALIDADE_ID_ORIGINAL_PASSE_COLOCADO ? "e" : "a") + (modalityInArrayPosition) + "º: " : ":        "), newValuePerGuess, 0));
		} else
			this.textView_value_per_guess_seco.setVisibility (View.GONE);
		// The wet line is skipped for gifts, because in that case the wet value appears as the
		// stake threshold in the gift alert.
		if (wetValuePerGuess > 0 && !isGift) {
			this.textView_value_per_guess_molhado.setVisibility (View.VISIBLE);
			this.textView_value_per_guess_molhado.setText (Utils.labelConcatMoneyValue  ("Premio 1ºa5º: ", wetValuePerGuess, 0));
		} else
			this.textView_value_per_guess_molhado.setVisibility (View.GONE);
		if (combined)
			this.textView_combined_alert.setVisibility (View.VISIBLE);
		else
			this.textView_combined_alert.setVisibility (View.GONE);
		if (isGift) {
			this.textView_gift_alert.setVisibility (View.VISIBLE);
			// The alert text is built from wetValuePerGuess whatever its value.
			this.textView_gift_alert.setText ("Ganha jogando " + Utils.labelConcatMoneyValue  ("", wetValuePerGuess, 0) + " ou mais por horário");
		} else
			this.textView_gift_alert.setVisibility (View.GONE);
		// An empty list only hides the nested ListView; an adapter set on an earlier call stays
		// attached.
		if (!listExceptions.isEmpty ()) {
			this.listview_values_exceptions.setVisibility (View.VISIBLE);
			PrinterListViewAdapter adapter_values = new PrinterListViewAdapter (context, listExceptions);
			this.listview_values_exceptions.setAdapter (adapter_values);
		} else
			this.listview_values_exceptions.setVisibility (View.GONE);
	}

}
