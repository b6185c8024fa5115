/*
 * Submits the change-phone screen five times for one account, changing one field before each tap
 * and asserting the dialog at once. A second registered account supplies a phone that is already
 * taken, and a last log-in checks the username is still the original phone.
 */
package com.renlebex.self;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.example.yatransportandroidclient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The change-phone form (GownSelfsetUpPhoneActivity): phone format, password, a phone already taken. */
@RunWith(RobolectricTestRunner.class)
public class PhoneFormTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void checks() {
		String phone = register(1), taken = register(0);
		Activity f = start(new Intent(RuntimeEnvironment.getApplication(), GownSelfsetUpPhoneActivity.class).putExtra("hostname", HOST)
				.putExtra("port", PORT).putExtra("username", phone).putExtra("userguid", guid(logIn(phone))));
		// Fields keep their text from row to row. The fourth row still carries the wrong password,
		// so the taken phone is refused on the password first, and only the fifth row, with the
		// right password, reaches the change-failed dialog.
		Object[][] steps = {{R.id.gown_selfset_phinput, "12345678901", "不符合手机号码规范"},
				{R.id.gown_selfset_phinput, newPhone(), "请录入用户密码"}, {R.id.gown_selfset_pwdinput, "wrong1", "用户密码错误"},
				{R.id.gown_selfset_phinput, taken, "用户密码错误"}, {R.id.gown_selfset_pwdinput, PASSWORD, "手机号码更改失败，请稍后再试"}};
		for (Object[] s : steps) {
			type(f, (Integer) s[0], (String) s[1]);
			tap(f, R.id.gown_selfinfo_phcom);
			assertEquals(s[2], dialogMessage());
		}
		assertEquals(phone, logIn(phone).getStringExtra("username"));
	}
}
