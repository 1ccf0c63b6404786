/*
 * A list entry that gives its row layout id and gets or sets a ListViewItem.
 */
package com.ralbetro.Interface;

import android.view.View;

public interface Item {
    public ListViewItem getListViewItem(View v);
    public void setListViewItem(ListViewItem item);
    public int getLayoutListViewItem();
}
