/*
 * Holds one released prize (guess, modality, schedule, placing, bet value, prize value, release
 * time, instant and separator flags) and binds it to a ViewPrizeRelease row. getListViewItem
 * creates the holder, setListViewItem hands every field to it in a single setText call, and
 * getLayoutListViewItem supplies the row layout. The separator flag is the one field with a
 * setter, so it can be changed after construction and before the next bind.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewPrizeRelease;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;
import com.ralbetro.Services.ClockService;

import java.util.Date;

public class ItemPrizeRelease implements Item {

	String schedule;
	String guess;
	String modality;
	String placing;
	double value;
	double valuePrize;
	Date releasedAt;
	boolean instant;
	boolean showSeparator;

	/**
	 * Parameter order differs from field order: guess comes first, then modality, then schedule.
	 * All three are strings, so a swap at a call site still compiles.
	 */
	public ItemPrizeRelease(String guess, String modality, String schedule, String placing, double value, double valuePrize, Date releasedAt, boolean instant, boolean showSeparator){
		
		this.guess = guess;
		this.modality = modality;
		this.schedule = schedule;
		this.placing = placing;
		this.value = value;
		this.valuePrize = valuePrize;
		this.releasedAt = releasedAt;
		this.instant = instant;
		this.showSeparator = showSeparator;
	}

	@Override
	public ListViewItem getListViewItem (View row) {
		return new ViewPrizeRelease(row);
	}

	/**
	 * The release time is passed through getReleasedAt, so the view receives a formatted string or
	 * null rather than the Date.
	 */
	@Override
	public void setListViewItem (ListViewItem listViewItem) {
		((ViewPrizeRelease)listViewItem).setText(guess, modality, schedule, getReleasedAt(), placing, value, valuePrize, instant, showSeparator);
	}

	public String getSchedule() {
		return schedule;
	}

	public String getGuess() {
		return guess;
	}

	public String getModality() {
		return modality;
	}

	/**
	 * A null date returns null without calling ClockService, so the caller must handle a missing
	 * time.
	 */
	public String getReleasedAt() {
		return releasedAt == null ? null : ClockService.getFormattedDateAndTime(releasedAt);
	}

	public String getPlacing() {
		return placing;
	}

	public double getValue() {
		return value;
	}

	public double getValuePrize() {
		return valuePrize;
	}

	public boolean isInstant() {
		return instant;
	}

	public boolean isShowSeparator() {
		return showSeparator;
	}

	public void setShowSeparator(boolean showSeparator) {
		this.showSeparator = showSeparator;
	}

	@Override
	public int getLayoutListViewItem() {
		return R.layout.listview_item_prize_release;
	}

}
