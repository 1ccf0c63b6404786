/*
 * Summarises one schedule in the cash box report: bet count, sum of bet values and sum of prize
 * values. Like the prize row, it consults the terminal's short-summary setting separately when
 * choosing the layout, creating the holder and binding. All three checks must return the same
 * answer for the casts in setListViewItem to hold. The getters expose the same totals to code
 * outside the list.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewCashBoxScheduleSummay;
import com.ralbetro.Adapters.Views.ViewCashBoxScheduleSummayShort;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;

public class ItemCashBoxScheduleSummary implements Item {

    String scheduleName;
    int betCount;
    double betValueSum;
    double prizeValueSum;

    public ItemCashBoxScheduleSummary(String scheduleName, int betCount, double betValueSum, double prizeValueSum) {
        this.scheduleName = scheduleName;
        this.betCount = betCount;
        this.betValueSum = betValueSum;
        this.prizeValueSum = prizeValueSum;
    }

    @Override
    public int getLayoutListViewItem() {

        if(Terminal.getTerminal(false).isShortSummary(false)) {
            return R.layout.listview_item_cashbox_schedule_sumarry_short;
        }

        return R.layout.listview_item_cashbox_schedule_sumarry;
    }

    @Override
    public ListViewItem getListViewItem(View view) {

        // The short setting pairs the short layout chosen above with
        // ViewCashBoxScheduleSummayShort, so the inflated view and the holder class match.
        if(Terminal.getTerminal(false).isShortSummary(false)) { return new ViewCashBoxScheduleSummayShort(view); }

        return new ViewCashBoxScheduleSummay(view);
    }

    @Override
    public void setListViewItem(ListViewItem holder) {

        if(Terminal.getTerminal(false).isShortSummary(false)) {
            ((ViewCashBoxScheduleSummayShort)holder).setText(scheduleName, betCount, betValueSum, prizeValueSum);
        } else {
            ((ViewCashBoxScheduleSummay)holder).setText(scheduleName, betCount, betValueSum, prizeValueSum);
        }
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public int getBetCount() {
        return betCount;
    }

    public double getBetValueSum() {
        return betValueSum;
    }

    public double getPrizeValueSum() {
        return prizeValueSum;
    }

}
