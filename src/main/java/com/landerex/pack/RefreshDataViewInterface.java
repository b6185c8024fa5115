/*
 * Declares a single boolean-returning method, refreshListViewData, for implementers.
 */
package com.landerex.pack;

public interface RefreshDataViewInterface {
     public boolean  refreshListViewData();
}
