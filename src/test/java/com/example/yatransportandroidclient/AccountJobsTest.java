/*
 * Runs the account flows end to end from the launcher: typed and saved log-in, registration,
 * log-out from the settings, and the update offer with its download. Screens are chained by taking
 * each started intent with getNextStartedActivity and starting it by hand, and results go back
 * with receiveResult. openRegisterForm is shared with AccountErrorPathsTest. findText searches a
 * dialog's view tree for a button or message by its exact text. The update test changes a system
 * property and System.out, and restores both in finally.
 */
package com.example.yatransportandroidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvivio.goods.MateRoadGoods;
import com.elvivio.reg.TruckMainManageActivity;
import com.landerex.pack.MyFragment;
import com.landerex.pack.SendFragment;
import com.renlebex.pack.GoodsOwnMainActivity;
import com.renlebex.pack.GoodsOwnRegActivity;

import freightstub.FreightServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** From the launcher: log in (typed and from userinfo.txt), register, log out, update. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@BeforeClass
	public static void server() {
		JobSupport.startServer();
	}

	/** Launcher → register link → agreement (ticked) → next → the type choice (autoselhz / autoselcz) → the form. */
	static GoodsOwnRegActivity openRegisterForm(int choice) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JobSupport.tap(main, R.id.loginreg);
		RegisterProtocalActivity pro = JobSupport.start(shadowOf(main).getNextStartedActivity());
		// The agreement text must already be loaded before it is accepted.
		assertFalse(JobSupport.text(pro, R.id.procontext).isEmpty()); // op 32
		((CheckBox) pro.findViewById(R.id.allowcb)).setChecked(true);
		JobSupport.tap(pro, R.id.regnextpro);
		AutoSelActivity sel = JobSupport.start(shadowOf(pro).getNextStartedActivity());
		JobSupport.tap(sel, choice);
		// The screen started from the type choice is returned unchecked and typed as the
		// registration form.
		return JobSupport.start(shadowOf(sel).getNextStartedActivity());
	}

	@Test
	public void logInAsGoodsOwnerReachesHome() {
		String phone = JobSupport.register(0);
		Intent home = JobSupport.logIn(phone);
		assertEquals(GoodsOwnMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(phone, home.getStringExtra("username"));
		GoodsOwnMainActivity a = JobSupport.start(home);
		// No dialog may appear when the versions match.
		assertNull(JobSupport.dialogMessage()); // op 53: same version, no update offer
		assertTrue(a.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof SendFragment);

		// the next start logs in from userinfo.txt without the form
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With nothing typed, the launcher starts home with the same guid and finishes itself.
		Intent auto = shadowOf(again).getNextStartedActivity();
		assertEquals(JobSupport.guid(home), JobSupport.guid(auto));
		assertTrue(again.isFinishing());
	}

	@Test
	public void logInAsTruckDriverReachesHome() {
		// register(1) makes a driver, whose home is TruckMainManageActivity showing the
		// route-goods fragment.
		Intent home = JobSupport.logIn(JobSupport.register(1));
		assertEquals(TruckMainManageActivity.class.getName(), home.getComponent().getClassName());
		Activity a = JobSupport.start(home);
		assertTrue(a.getFragmentManager().findFragmentById(R.id.Tfragment_container) instanceof MateRoadGoods);
	}

	@Test
	public void registerFromLauncherThenLogIn() {
		GoodsOwnRegActivity reg = openRegisterForm(R.id.autoselcz);
		String phone = JobSupport.newPhone();
		JobSupport.type(reg, R.id.hzregphone, phone);
		JobSupport.tap(reg, R.id.hzpwdtimeshow); // op 35
		// The code button disables itself after a request, so it cannot be tapped again at once.
		assertFalse(reg.findViewById(R.id.hzpwdtimeshow).isEnabled());
		// lastSmsCode reads the code the server made for this phone.
		JobSupport.type(reg, R.id.hzphmark, FreightServer.lastSmsCode(phone));
		JobSupport.type(reg, R.id.hzregpwd, JobSupport.PASSWORD);
		JobSupport.type(reg, R.id.hzregconet, JobSupport.PASSWORD);
		JobSupport.tap(reg, R.id.hzregsub); // ops 28, 36, 50
		assertEquals(reg.getString(R.string.userinforegsucc), JobSupport.dialogMessage());
		// Confirming the success dialog starts the launcher, where the new user logs in.
		JobSupport.dialogOk();

		MainActivity main = JobSupport.start(shadowOf(reg).getNextStartedActivity());
		JobSupport.type(main, R.id.loginphone, phone);
		JobSupport.type(main, R.id.loginpwd, JobSupport.PASSWORD);
		JobSupport.tap(main, R.id.loginbtn);
		Intent home = shadowOf(main).getNextStartedActivity();
		// Registering through autoselcz yields a driver account.
		assertEquals(TruckMainManageActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void logOutFromSettingsShowsLauncher() {
		// myTab opens the goods owner's home on its My tab; the log-in has already written
		// userinfo.txt.
		Activity home = JobSupport.myTab(JobSupport.register(0));
		File userFile = new File(home.getFilesDir(), "userinfo.txt");
		assertTrue(userFile.exists());
		assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyFragment);
		JobSupport.tap(home, R.id.gownmysetpoint);
		Intent setIntent = shadowOf(home).getNextStartedActivity();
		GownInfoSetOperatorActivity set = JobSupport.start(setIntent);

		JobSupport.tap(set, R.id.gown_selfset_logout);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(findText(d.getWindow().getDecorView(), set.getString(R.string.regbacksystemstr)));
		// Cancel closes the dialog and leaves the settings open.
		findText(d.getWindow().getDecorView(), "取消").performClick(); // cancel keeps the settings
		assertFalse(d.isShowing());
		assertFalse(set.isFinishing());

		JobSupport.tap(set, R.id.gown_selfset_logout);
		d = ShadowDialog.getLatestDialog();
		findText(d.getWindow().getDecorView(), "确定").performClick();
		assertTrue(set.isFinishing());
		// Forwarding the settings' result makes home delete userinfo.txt, finish, and start the
		// launcher.
		shadowOf(home).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertFalse(userFile.exists());
		assertTrue(home.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateOfferedAndApkFetchedFromServer() throws Exception {
		// The previous property value is kept so finally can restore it, or clear it if it was
		// unset.
		String kept = System.getProperty("freightstub.versionCode");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try {
			// The server now reports version 2, newer than the app, so home offers an update.
			FreightServer.setLatestVersionCode(2);
			Intent homeIntent = JobSupport.logIn(JobSupport.register(0));
			// Output is captured from here on, so the server's request log for the download lands
			// in log.
			System.setOut(new PrintStream(log, true, "UTF-8"));
			GoodsOwnMainActivity home = JobSupport.start(homeIntent);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("有最新的软件包，请下载!", JobSupport.dialogMessage());
			// The offer does not stop home from building its tabs.
			assertNotNull(home.getFragmentManager().findFragmentById(R.id.fragment_container)); // tabs still built
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 下载
			JobSupport.idle();
			assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.update_progress));
			// Waits up to 50 × 100 ms = 5 s for the download request to reach the log, since the
			// download finishes asynchronously.
			for (int i = 0; i < 50 && !log.toString("UTF-8").contains("apppath/client.apk -> "); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(out);
			if (kept == null) {
				System.clearProperty("freightstub.versionCode");
			} else {
				System.setProperty("freightstub.versionCode", kept);
			}
		}
		String served = log.toString("UTF-8");
		// The captured output is echoed to the real stream so it stays visible in the test log.
		out.print(served);
		// the fixed address 203.0.113.10 goes through the HTTP proxy setting to the stand-in
		assertTrue(served.contains("http GET http://203.0.113.10/transweb/webapp/yatransserver/apppath/client.apk -> "));
	}

	static TextView findText(View v, String text) {
		// contentEquals compares the whole text exactly, including styled text.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		// Depth-first search: the first match in child order wins, and null comes back when
		// nothing matches.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
