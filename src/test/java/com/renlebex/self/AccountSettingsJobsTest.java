package com.renlebex.self;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.yatransportandroidclient.MainActivity;
import com.example.yatransportandroidclient.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Change password, change phone (from the settings of "我的"), the self-info ID-card upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSettingsJobsTest {
	@BeforeClass
	public static void server() {
		// The server is started once for the whole class.
		startServer();
	}

	/** The launcher's log-in with this phone and password: the home it starts, or null. */
	static Intent logInWith(String phone, String pwd) {
		// The stored file is removed first, so this launcher starts without anything an earlier
		// log-in saved.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "userinfo.txt").delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.loginphone, phone);
		type(main, R.id.loginpwd, pwd);
		tap(main, R.id.loginbtn);
		// This is null when the log-in started nothing, which is how a refused password shows.
		return shadowOf(main).getNextStartedActivity();
	}

	static Activity settings(String phone, int id) {
		Activity set = fromMyTab(phone, R.id.gownmysetpoint);
		tap(set, id);
		return start(shadowOf(set).getNextStartedActivity());
	}

	/** Old, new and confirm → "密码修改成功"; the launcher then takes the new password only. */
	@Test
	public void changePassword() {
		String phone = register(0);
		Activity pwd = settings(phone, R.id.gown_selfset_pwdup);
		type(pwd, R.id.gownselfsetoldpwd, PASSWORD);
		type(pwd, R.id.gownselfsetnewpwd, "newpass2");
		type(pwd, R.id.gownselfsetregpwd, "newpass2");
		tap(pwd, R.id.gownselfsetcom);
		// The change completes asynchronously, so the test waits for its dialog.
		until(() -> dialogMessage() != null);
		assertEquals("密码修改成功", dialogMessage());
		assertNull(logInWith(phone, PASSWORD));
		assertNotNull(logInWith(phone, "newpass2"));
	}

	/** New phone and password → "用户手机号码更改成功"; the launcher then takes the new phone only. */
	@Test
	public void changePhoneNumber() {
		String phone = register(1), next = newPhone();
		Activity ph = settings(phone, R.id.gown_selfset_upphone);
		type(ph, R.id.gown_selfset_phinput, next);
		type(ph, R.id.gown_selfset_pwdinput, PASSWORD);
		tap(ph, R.id.gown_selfinfo_phcom);
		assertEquals("用户手机号码更改成功", dialogMessage());
		assertNull(logInWith(phone, PASSWORD));
		// The new home carries the new phone as its user name.
		assertEquals(next, logInWith(next, PASSWORD).getStringExtra("username"));
	}

	/** The owner's name on "我的" → GownSelfInfoActivity, "上传身份证" → GownSelfUpCardActivity (op 31) → front and
	 *  back → back uploads them (op 8); "我的信息" then shows "已上传". */
	@Test
	public void uploadIdCardFromSelfInfo() {
		String phone = register(0);
		Activity info = fromMyTab(phone, R.id.gownmyhzname);
		tap(info, R.id.gownmyselfcardup);
		Activity up = start(shadowOf(info).getNextStartedActivity());
		pickPicture(up, R.id.gownselfcardfront, picture());
		pickPicture(up, R.id.gownselfcardback, picture());
		tap(up, R.id.gownmyselfupcardbk);
		// The upload completes asynchronously, and the screen finishes once it succeeds.
		until(up::isFinishing);
		assertTrue(up.isFinishing());
		assertEquals("已上传", text(fromMyTab(phone, R.id.gownmyinfopoint), R.id.regcard_text));
	}

	/** A picked picture that can no longer be read fails the upload: the screen says so and stays open. */
	@Test
	public void failedIdCardUploadIsShown() {
		Activity info = fromMyTab(register(0), R.id.gownmyhzname);
		tap(info, R.id.gownmyselfcardup);
		Activity up = start(shadowOf(info).getNextStartedActivity());
		File gone = picture();
		pickPicture(up, R.id.gownselfcardfront, picture());
		pickPicture(up, R.id.gownselfcardback, gone);
		// The file is deleted after it is picked but before upload, so the read fails only at
		// submit.
		gone.delete();
		tap(up, R.id.gownmyselfupcardbk);
		assertEquals("信息上传错误，请重新提交", dialogMessage());
		assertFalse(up.isFinishing());
	}
}
