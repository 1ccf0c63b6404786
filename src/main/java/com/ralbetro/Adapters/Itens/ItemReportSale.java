/*
 * Carries a label, an amount and a centering flag for one report row, creating a ViewReportSale
 * holder and passing all three values to its setLabel.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewReportSale;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

public class ItemReportSale implements Item {

	String text;
	double value;
	/**
	 * Passed through unchanged; how centering is applied is decided by ViewReportSale.
	 */
	boolean alignCenter;

	public ItemReportSale(String text, double value, boolean alignCenter){
		
		this.text = text;
		this.value = value;
		this.alignCenter = alignCenter;
	}

	@Override
	public ListViewItem getListViewItem (View row) {
		return new ViewReportSale(row);
	}

	/**
	 * The cast assumes the holder was built by this class's getListViewItem.
	 */
	@Override
	public void setListViewItem (ListViewItem listViewItem) {
		((ViewReportSale)listViewItem).setLabel(text, value, alignCenter);
	}

	public String getText() {
		return text;
	}

	public double getValue() {
		return value;
	}

	public boolean isAlignCenter() {
		return alignCenter;
	}

	@Override
	public int getLayoutListViewItem() {
		return R.layout.listview_item_report_sale;
	}

}
