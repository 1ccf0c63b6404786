/*
 * Holds one previously placed bet for the reprint menu: poule number, value, creation date and the
 * instant and discarted flags, exposed only through getters. It does not implement Item;
 * MenuItemBetReprintAdapter reads these getters and passes the values to a ViewBetReprint row.
 */
package com.ralbetro.Adapters.Itens;

import java.util.Date;

public class ItemBetReprint {

    String pouleNumber;
    double value;
    Date created_at;
    boolean instant;
    boolean discarted;

    public ItemBetReprint(String pouleNumber, double value, Date created_at, boolean instant, boolean discarted) {
        this.pouleNumber = pouleNumber;
        this.value = value;
        this.created_at = created_at;
        this.instant = instant;
        this.discarted = discarted;
    }

    public String getPouleNumber() {
        return pouleNumber;
    }

    public double getValue() {
        return value;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public boolean isInstant() {
        return instant;
    }

    public boolean isDiscarted() {
        return discarted;
    }
}
