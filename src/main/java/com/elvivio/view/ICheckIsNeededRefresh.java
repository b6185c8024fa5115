/*
 * Declares a single callback, checkRefresh, for implementers to re-check their data.
 */
package com.elvivio.view;

public interface ICheckIsNeededRefresh {
	void checkRefresh();
}
