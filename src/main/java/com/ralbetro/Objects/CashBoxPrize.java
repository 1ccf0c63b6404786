/*
 * Accumulates the prize total for one schedule override and draw, then turns it into a list item:
 * the constructor sets the starting value, sumValues adds further amounts onto it, and getItem
 * builds an ItemCashBoxPrizes from the schedule name, draw date, poule id and current total.
 */
package com.ralbetro.Objects;

import com.ralbetro.Adapters.Itens.ItemCashBoxPrizes;
import com.ralbetro.Interface.Item;

public class CashBoxPrize {
    private int betLotteryScheduleOverrideId;
    private String scheduleName;
    private String drawDate;
    private String pouleID;
    private double value;

    public CashBoxPrize(int betLotteryScheduleOverrideId, String scheduleName, String drawDate, String pouleID, double value) {
        this.betLotteryScheduleOverrideId = betLotteryScheduleOverrideId;
        this.scheduleName = scheduleName;
        this.drawDate = drawDate;
        this.pouleID = pouleID;
        this.value = value;
    }

    public int getBetLotteryScheduleOverrideId() {
        return betLotteryScheduleOverrideId;
    }

    /**
     * Adds in place with no rounding, so a value of 10.5 followed by sumValues(4.5) leaves 15.0; a
     * negative argument subtracts.
     */
    public void sumValues(double value) {
        this.value = this.value + value;
    }

    /**
     * Builds a new item on each call from the total at that moment; later sumValues calls do not
     * change an item already built, and the override id is not passed into it.
     */
    public Item getItem() {
        return new ItemCashBoxPrizes(scheduleName, drawDate, pouleID, value);
    }
}
