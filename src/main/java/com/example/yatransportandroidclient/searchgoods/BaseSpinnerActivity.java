/*
 * Empty Activity subclass that only forwards onCreate to its parent.
 */
package com.example.yatransportandroidclient.searchgoods;

import android.app.Activity;
import android.os.Bundle;

public class BaseSpinnerActivity  extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
