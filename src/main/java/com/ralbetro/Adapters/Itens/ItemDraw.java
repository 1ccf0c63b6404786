/*
 * Describes one draw line with a label, a contest number and a centring flag, displayed through a
 * ViewDraw holder.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewDraw;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;

public class ItemDraw implements Item {

    String label;
    int contestNumber;
    boolean alignCenter;

    public ItemDraw(String label, int contestNumber, boolean alignCenter) {
        this.label = label;
        this.contestNumber = contestNumber;
        this.alignCenter = alignCenter;
    }

    /**
     * With large draw printing on and the row not centred, double spaces become single, and a
     * result over 16 characters is cut to 15 plus a period unless it contains "Super 5:"; for
     * example, a 20-character label becomes 16 characters. Otherwise the label is returned
     * unchanged.
     */
    public String getLabel() {

        if(Terminal.getTerminal(false).isPrintDrawLarge() && !alignCenter) {

            String l = label.replace("  ", " ");
            if(l.length()> 16 && !l.contains("Super 5:")) {
                return l.substring(0, 15).concat(".");
            }

            return l;
        }

        return label;
    }

    public String getStringContestNumber() {
        return "Concurso:" + contestNumber;
    }

    /**
     * A contest number of -1 marks a draw without one.
     */
    public boolean isContestNumber() {
        return (contestNumber != -1);
    }

    public boolean getAlignCenter() {
        return alignCenter;
    }

    @Override
    public ListViewItem getListViewItem(View view) {
        return new ViewDraw(view);
    }

    /**
     * Passes the raw label field, not getLabel, so the shortening above does not reach the list
     * row.
     */
    @Override
    public void setListViewItem(ListViewItem holder) {
        ((ViewDraw)holder).setLabel(label, contestNumber, alignCenter);
    }

    @Override
    public int getLayoutListViewItem() {
        return R.layout.listview_item_draw;
    }

}
