package com.renlebex.pack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.yatransportandroidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GoodsOwnRegPhoneTest {

	// 注册提交时手机号只能是数字
	@Test
	public void submitChecksPhoneDigits() {
		Intent intent = new Intent().putExtra("hostname", "www.transport.example").putExtra("port", 8899)
				.putExtra("autotype", 0);
		GoodsOwnRegActivity act = Robolectric.buildActivity(GoodsOwnRegActivity.class, intent).setup().get();
		EditText phone = act.findViewById(R.id.hzregphone);

		phone.setText("1380013800a");
		act.findViewById(R.id.hzregsub).performClick();
		assertEquals(act.getString(R.string.phonenumerror), message());

		phone.setText("13800138000");
		act.findViewById(R.id.hzregsub).performClick();
		assertEquals(act.getString(R.string.pleaseinputupwd), message()); // 手机号通过，下一项是密码
	}

	private String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
