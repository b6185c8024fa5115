/*
 * Checks the refusal dialogs of the log-in, agreement and registration screens, each opened from
 * the launcher as a user would. Each message is reached by filling only the fields that earlier
 * checks demand, so the order of calls follows the order of the screens' checks. submit() retypes
 * all four registration fields on every call, so each call starts from a known form state. The
 * test ends by asking the server whether the phone is still unregistered.
 */
package com.example.yatransportandroidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.landerex.pack.PassWordUpCal;
import com.renlebex.pack.GoodsOwnRegActivity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialogs of the log-in and registration forms, each reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountErrorPathsTest {

	@BeforeClass
	public static void server() {
		JobSupport.startServer();
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() {
		String phone = JobSupport.register(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Deleting the saved log-in file keeps the launcher on its form instead of logging in from
		// that file.
		new File(main.getFilesDir(), "userinfo.txt").delete();
		JobSupport.tap(main, R.id.loginbtn);
		assertEquals(main.getString(R.string.pleaseinputphone), JobSupport.dialogMessage());
		JobSupport.type(main, R.id.loginphone, phone);
		JobSupport.tap(main, R.id.loginbtn);
		assertEquals(main.getString(R.string.pleaseinputupwd), JobSupport.dialogMessage());
		JobSupport.type(main, R.id.loginpwd, JobSupport.PASSWORD + "x");
		JobSupport.tap(main, R.id.loginbtn);
		// A wrong password gets one combined message that does not say whether the phone exists.
		assertEquals("手机号码或密码错误", JobSupport.dialogMessage());
		// A failed log-in starts no home screen and writes no log-in file.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(new File(main.getFilesDir(), "userinfo.txt").exists());
	}

	@Test
	public void agreementMustBeTicked() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobSupport.tap(main, R.id.loginreg);
		RegisterProtocalActivity pro = JobSupport.start(shadowOf(main).getNextStartedActivity());
		// Next without ticking allowcb shows the agreement message and goes nowhere.
		JobSupport.tap(pro, R.id.regnextpro);
		assertEquals(pro.getString(R.string.selacceptprotoal), JobSupport.dialogMessage());
		assertNull(shadowOf(pro).getNextStartedActivity());
	}

	@Test
	public void registrationRefusesBadInput() {
		GoodsOwnRegActivity reg = AccountJobsTest.openRegisterForm(R.id.autoselhz);
		submit(reg, "", "", "", "", R.string.pleaseinputphone);
		submit(reg, "1380013800a", "", "", "", R.string.phonenumerror);  // submit takes digits only
		JobSupport.type(reg, R.id.hzregphone, "1380013800");               // the code request wants 1 + 10 digits
		JobSupport.tap(reg, R.id.hzpwdtimeshow);
		// The code button refuses the 10-digit number with the same phone-number message.
		assertEquals(reg.getString(R.string.phonenumerror), JobSupport.dialogMessage());
		String phone = JobSupport.newPhone();
		// A free phone with a password but an empty confirmation is refused first; the
		// confirmation is then compared with the password.
		submit(reg, phone, JobSupport.PASSWORD, "", "", R.string.hintregpwdname);
		submit(reg, phone, JobSupport.PASSWORD, "other1", "", R.string.regpwdnoupwd);
		// An already registered phone passes the local checks and is refused as taken before any
		// code is asked for.
		submit(reg, JobSupport.register(0), JobSupport.PASSWORD, JobSupport.PASSWORD, "", R.string.phonenumhasreg);
		// A free phone with matching passwords reaches the code check.
		submit(reg, phone, JobSupport.PASSWORD, JobSupport.PASSWORD, "", R.string.pleaseinputphonemark);
		JobSupport.tap(reg, R.id.hzpwdtimeshow); // op 35 makes a code for phone
		submit(reg, phone, JobSupport.PASSWORD, JobSupport.PASSWORD, "000000", R.string.phonemarkerror); // codes are 100000-999999
		// nothing was registered: the phone is still free (op 28)
		assertEquals(0, new PassWordUpCal().checkPhoneRegflag(JobSupport.HOST, JobSupport.PORT, phone));
	}

	/**
	 * All four fields are overwritten on each call, so an empty string clears a value left by the
	 * previous call.
	 */
	private static void submit(GoodsOwnRegActivity reg, String phone, String pwd, String again, String code, int message) {
		JobSupport.type(reg, R.id.hzregphone, phone);
		JobSupport.type(reg, R.id.hzregpwd, pwd);
		JobSupport.type(reg, R.id.hzregconet, again);
		JobSupport.type(reg, R.id.hzphmark, code);
		JobSupport.tap(reg, R.id.hzregsub);
		assertEquals(reg.getString(message), JobSupport.dialogMessage());
	}
}
