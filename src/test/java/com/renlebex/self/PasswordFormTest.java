/*
 * Drives the change-password screen against the local FreightServer, filling one field more before
 * each submit and checking the dialog shown. The last submit passes every form check, so only the
 * server's old-password check can refuse it, and a log-in afterwards shows the account still
 * works.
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

/** The change-password form (GownSetInfoActivity): field checks, then a wrong old password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordFormTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void checks() {
		String phone = register(0);
		Activity f = start(new Intent(RuntimeEnvironment.getApplication(), GownSetInfoActivity.class).putExtra("hostname", HOST)
				.putExtra("port", PORT).putExtra("username", phone).putExtra("userguid", guid(logIn(phone))));
		// Each row is {field id, text typed, expected dialog}, and id 0 taps with nothing typed.
		// The fourth row types a mismatched confirmation and the fifth replaces it with the
		// matching one.
		Object[][] steps = {{0, null, "请录入原始密码"}, {R.id.gownselfsetoldpwd, "wrong1", "请录入新密码"},
				{R.id.gownselfsetnewpwd, "newpass2", "请录入确认密码"}, {R.id.gownselfsetregpwd, "newpass3", "新密码与确认密码不一致"},
				{R.id.gownselfsetregpwd, "newpass2", "原始密码错误"}};
		for (Object[] s : steps) {
			if (!s[0].equals(0)) type(f, (Integer) s[0], (String) s[1]);
			tap(f, R.id.gownselfsetcom);
			// The answer may arrive after a server round trip, so the step waits for the expected
			// text before asserting it.
			until(() -> s[2].equals(dialogMessage()));
			assertEquals(s[2], dialogMessage());
		}
		assertNotNull(logIn(phone));
	}
}
