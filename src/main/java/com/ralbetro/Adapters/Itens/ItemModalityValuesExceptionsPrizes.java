/*
 * Wraps one prize string as a list row: getListViewItem creates the
 * ViewModalityValuesExceptionsPrizes holder, getLayoutListViewItem names its layout, and
 * setListViewItem writes the prize into it.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewModalityValuesExceptionsPrizes;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

public class ItemModalityValuesExceptionsPrizes implements Item {

	String prize;

	public ItemModalityValuesExceptionsPrizes(String prize){
		
		this.prize = prize;
	}

	@Override
	public ListViewItem getListViewItem (View row) {
		return new ViewModalityValuesExceptionsPrizes(row);
	}

	/**
	 * The cast expects a holder made by getListViewItem of this class; any other ListViewItem type
	 * throws ClassCastException.
	 */
	@Override
	public void setListViewItem (ListViewItem listViewItem) {
		((ViewModalityValuesExceptionsPrizes)listViewItem).setText(prize);
	}

	public String getPrize() {
		return prize;
	}

	@Override
	public int getLayoutListViewItem() {
		return R.layout.listview_item_modality_values_exceptions_prizes;
	}

}
