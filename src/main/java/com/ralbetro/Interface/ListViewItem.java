/*
 * A marker type with no methods, used as the type that Item gets and sets.
 */
package com.ralbetro.Interface;

public interface ListViewItem {
}
