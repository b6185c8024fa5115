/*
 * Drives the feedback form through five submits against the local freight server, checking after
 * each submit the dialog message the form shows, so that the empty-content, missing-contact,
 * bad-contact and forbidden-word checks are hit in order before the valid submit.
 */
package com.example.yatransportandroidclient;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feedback form (MyContextViewActivity): content, contact (phone or e-mail), forbidden words. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void checks() {
		String phone = register(1);
		// The form gets its host, port and account from extras, with the guid taken from the home
		// intent that a real log-in of the new driver account produces.
		Activity f = start(new Intent(RuntimeEnvironment.getApplication(), MyContextViewActivity.class).putExtra("hostname", HOST)
				.putExtra("port", PORT).putExtra("username", phone).putExtra("userguid", guid(logIn(phone)))
				.putExtra("usertype", 1).putExtra("realname", ""));
		// Each step retypes only one field, so the other keeps its earlier text: the content
		// "有人搞传销" from step 2 is still there when step 4 gives a valid phone, which is why step 4
		// fails on forbidden words and step 5 must replace the content to pass.
		Object[][] steps = {{R.id.viewconinput, " ", "请录入提交内容"}, {R.id.viewconinput, "有人搞传销", "请录入联系方式"},
				{R.id.myconviewtype, "qq12345", "联系方式不合法，请重新录入"}, {R.id.myconviewtype, phone, "录入内容含有不文明信息，请重新录入"},
				{R.id.viewconinput, "运费太高", "反馈信息已提交"}};
		for (Object[] s : steps) {
			type(f, (Integer) s[0], (String) s[1]);
			tap(f, R.id.myconviewsub);
			assertEquals(s[2], dialogMessage());
		}
	}
}
