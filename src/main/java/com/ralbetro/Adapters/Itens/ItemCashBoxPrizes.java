/*
 * Describes one prize row of a cash box report, holding schedule name, draw date, poule id and
 * value. Layout choice, holder creation and binding each ask the terminal separately whether short
 * summaries are on and pick the short or full variant. The three answers must agree for a row,
 * because setListViewItem casts the holder to the class getListViewItem produced.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewCashBoxPrizes;
import com.ralbetro.Adapters.Views.ViewCashBoxPrizesShort;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;

public class ItemCashBoxPrizes implements Item {

    String scheduleName;
    String drawDate;
    String pouleId;
    double value;

    public ItemCashBoxPrizes(String scheduleName, String drawDate, String pouleId, double value) {
        this.scheduleName = scheduleName;
        this.drawDate = drawDate;
        this.pouleId = pouleId;
        this.value = value;
    }

    @Override
    public int getLayoutListViewItem() {

        // The short setting pairs listview_item_cashbox_prize_short with ViewCashBoxPrizesShort;
        // otherwise the full layout goes with ViewCashBoxPrizes.
        if(Terminal.getTerminal(false).isShortSummary(false)) {
            return R.layout.listview_item_cashbox_prize_short;
        }

        return R.layout.listview_item_cashbox_prize;
    }

    @Override
    public ListViewItem getListViewItem(View view) {

        if(Terminal.getTerminal(false).isShortSummary(false)) {
            return new ViewCashBoxPrizesShort(view);
        }

        return new ViewCashBoxPrizes(view);
    }

    @Override
    public void setListViewItem(ListViewItem holder) {

        // Binds through the same check, so the cast matches the holder class chosen above while
        // the setting stays unchanged.
        if(Terminal.getTerminal(false).isShortSummary(false)) {
            ((ViewCashBoxPrizesShort)holder).setText(scheduleName, drawDate, pouleId, value);
        } else {
            ((ViewCashBoxPrizes)holder).setText(scheduleName, drawDate, pouleId, value);
        }
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public String getDrawDate() {
        return drawDate;
    }

    public String getPouleId() {
        return pouleId;
    }

    public double getValue() {
        return value;
    }
}
