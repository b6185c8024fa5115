package com.renlebex.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A screen that needs no server starts from its layout, R and the resource APK. */
@RunWith(RobolectricTestRunner.class)
public class PaytypeScreenStartTest {

	@Test
	public void paytypePickerStartsWithItsViews() {
		// GownSendInfoActivity starts it with no extras (request code 7)
		GownPaytypeSelActivity a = Robolectric.buildActivity(GownPaytypeSelActivity.class, new Intent()).setup().get();
		int[] ids = {R.id.gownpaytypeshow1, R.id.gownpaytypeshow2, R.id.gownpaytypeshow3, R.id.gownpaytypeshow5,
				R.id.gownpaytypeshow6, R.id.gownpaytypeshow7, R.id.gownpaytypeshow8};
		for (int id : ids) {
			// isShown needs the view attached and every ancestor visible, so this checks the
			// layout inflated fully.
			assertTrue(((TextView) a.findViewById(id)).isShown());
		}
		assertEquals("货到付款", ((TextView) a.findViewById(R.id.gownpaytypeshow2)).getText().toString());
		a.findViewById(R.id.gownpaytypeback).performClick();
		assertTrue(a.isFinishing());
	}
}
