/*
 * Describes the price settings of one modality and is filled through setters after construction,
 * since the constructor sets nothing. Binding passes the name, minimum grouping, id, both
 * per-guess values, the combined-alert and gift flags and the exception list to a
 * ViewModalityValues holder in one setText call. The setters must therefore run before the row is
 * bound.
 */
package com.ralbetro.Adapters.Itens;

import android.view.View;

import com.ralbetro.Adapters.Views.ViewModalityValues;
import com.ralbetro.Interface.Item;
import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;

import java.util.ArrayList;
import java.util.List;

public class ItemModalityValues implements Item {

    int modalityId;
    String modalityName;
    double valuePerGuessSeco;
    double valuePerGuessMolhado;
    /**
     * Starts at -1 until setMinGruping is called; the view receives that value unchanged.
     */
    int minGruping = -1;
    /**
     * Starts empty and has no setter; callers add Item rows through the list returned by
     * getExcepitions, and the view receives this same list.
     */
    List<Item> excepitions = new ArrayList<>();
    boolean giftModality = false;
    boolean showCombinedAlert = false;

    public ItemModalityValues() {
    }

    @Override
    public ListViewItem getListViewItem(View view) {
        return new ViewModalityValues(view);
    }

    @Override
    public void setListViewItem(ListViewItem holder) {
        ((ViewModalityValues)holder).setText(modalityName, minGruping, modalityId, valuePerGuessSeco, valuePerGuessMolhado, showCombinedAlert, giftModality, excepitions);
    }

    @Override
    public int getLayoutListViewItem() {
        return R.layout.listview_item_modality_values;
    }

    public int getMinGruping() {
        return minGruping;
    }

    public void setMinGruping(int minGruping) {
        this.minGruping = minGruping;
    }

    public String getModalityName() {
        return modalityName;
    }

    public void setModalityName(String modalityName) {
        this.modalityName = modalityName;
    }

    public double getValuePerGuessSeco() {
        return valuePerGuessSeco;
    }

    public void setValuePerGuessSeco(double valuePerGuessSeco) {
        this.valuePerGuessSeco = valuePerGuessSeco;
    }

    public double getValuePerGuessMolhado() {
        return valuePerGuessMolhado;
    }

    public void setValuePerGuessMolhado(double valuePerGuessMolhado) {
        this.valuePerGuessMolhado = valuePerGuessMolhado;
    }

    public boolean isGiftModality() {
        return giftModality;
    }

    public void setGiftModality(boolean giftModality) {
        this.giftModality = giftModality;
    }

    public boolean isShowCombinedAlert() {
        return showCombinedAlert;
    }

    public int getModalityId() {
        return modalityId;
    }

    public void setModalityId(int modalityId) {
        this.modalityId = modalityId;
    }

    public void setShowCombinedAlert(boolean showCombinedAlert) {
        this.showCombinedAlert = showCombinedAlert;
    }

    /**
     * Returns the field itself, so anything added here shows the next time the row is bound.
     */
    public List<Item> getExcepitions() {
        return excepitions;
    }

}
