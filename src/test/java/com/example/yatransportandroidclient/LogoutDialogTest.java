package com.example.yatransportandroidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutDialogTest {

	private GownInfoSetOperatorActivity open() {
		Intent intent = new Intent().putExtra("hostname", "www.transport.example").putExtra("port", 8899)
				.putExtra("usertype", 0);
		GownInfoSetOperatorActivity act = Robolectric.buildActivity(GownInfoSetOperatorActivity.class, intent)
				.setup().get();
		act.findViewById(R.id.gown_selfset_logout).performClick();
		return act;
	}

	@Test
	public void confirmLogsOut() {
		GownInfoSetOperatorActivity act = open();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(findText(dialog.getWindow().getDecorView(), act.getString(R.string.regbacksystemstr)) != null);
		findText(dialog.getWindow().getDecorView(), "确定").performClick();
		assertFalse(dialog.isShowing());
		assertTrue(act.isFinishing());
		assertEquals(4, shadowOf(act).getResultCode());
	}

	@Test
	public void cancelKeepsScreen() {
		GownInfoSetOperatorActivity act = open();
		Dialog dialog = ShadowDialog.getLatestDialog();
		findText(dialog.getWindow().getDecorView(), "取消").performClick();
		assertFalse(dialog.isShowing());
		assertFalse(act.isFinishing());
	}

	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView b = findText(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
