/*
 * Callback contract for removing the list row at a given position.
 */
package com.renlebex.history.listview;

public interface HistoryInterface {
	public void delSelItem(int position);
}
