/*
 * Callback for removing a list row: it receives the row's position, its guid and one more string.
 */
package com.landerex.pack;

public interface DelListViewItem {
	
	public void delViewItem(int pos,String delguid,String str);
}
