/*
 * Drives the goods owner's profile form and its ID-card upload screen under Robolectric, checking
 * the dialog each refused submit shows and what the server holds afterwards. Each test registers a
 * new account and logs it in. The form is opened with the host, the port and a two-element list of
 * phone then guid. The fragment receives the same values in a Bundle. submitChecks runs a table of
 * edits in a fixed order, so each row's expected message assumes all earlier rows have already
 * run. The camera test rebuilds the upload screen after firing the camera intent and before
 * delivering its result.
 */
package com.example.yatransportandroidclient;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.landerex.pack.MessagePartInfoManage;
import com.renlebex.pack.RegMessageFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The goods owner's profile form (RegMessageActivity) and its ID-card upload screen: checks and failures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegMessageFormTest {
	/**
	 * Runs once before any test in the class, because every screen here is pointed at HOST and
	 * PORT.
	 */
	@BeforeClass
	public static void server() {
		startServer();
	}

	/** The form as "我的信息" opens it. */
	static Activity form(String phone, String guid) {
		// ulist holds the phone at index 0 and the guid at index 1; autotype is passed as 0.
		return start(new Intent(RuntimeEnvironment.getApplication(), RegMessageActivity.class).putExtra("hostname", HOST)
				.putExtra("port", PORT).putExtra("ulist", new ArrayList<>(Arrays.asList(phone, guid))).putExtra("autotype", 0));
	}

	@Test
	public void submitChecks() {
		String phone = register(0);
		Activity f = form(phone, guid(logIn(phone)));
		// Each row is {view id or 0, text to type or null, message expected after submitting}; 0
		// means submit with nothing changed. Rows build on each other: once a refused name is
		// replaced, the next empty field is reported. The detail-address row is refused, then
		// cleared, and the following submit again asks for the unit name.
		Object[][] steps = {{0, null, "请录入用户姓名"}, {R.id.regrealname, "赌博王", "用户姓名不合法"},
				{R.id.regrealname, "李四", "请录入身份证号"}, {R.id.regcardnumber, "650102199001011238", "身份证号码不合法"},
				{R.id.regcardnumber, ProfileJobsTest.ID, "请选择用户地址"}, {R.id.regrealaddress, null, "请录入信息部名称"},
				{R.id.regaddressdetail, "诈骗街", "详细地址存在不合法信息"}, {R.id.regaddressdetail, "", "请录入信息部名称"},
				{R.id.reg_infounitname, "传销部", "信息部名称存在不合法信息"}, {R.id.reg_infounitname, "天山信息部", "请上传身份证照片"}};
		for (Object[] s : steps) {
			// The address is chosen through the place picker rather than typed, which is why its
			// row carries null.
			if (s[0].equals(R.id.regrealaddress)) pickPlace(f, R.id.regrealaddress);
			else if (!s[0].equals(0)) type(f, (Integer) s[0], (String) s[1]);
			// Submitting is delivered as a touch-up on the title view.
			touchUp(f, R.id.uregtitlecom);
			assertEquals(s[2], dialogMessage());
		}
	}

	/** Both sides are needed; a second upload works; a failed one ("注册信息失败") rolls the photos back (op 48). */
	@Test
	public void cardUploadChecks() {
		String phone = register(0), guid = guid(logIn(phone));
		Activity f = form(phone, guid);
		// Every other field is filled first, so the only check left for the card screen is the
		// photos.
		type(f, R.id.regrealname, "李四");
		type(f, R.id.regcardnumber, ProfileJobsTest.ID);
		type(f, R.id.reg_infounitname, "天山信息部");
		pickPlace(f, R.id.regrealaddress);
		// Two uploads in a row: the second must also succeed and leave the label reading 已上传.
		uploadCard(f, R.id.regucard);
		uploadCard(f, R.id.regucard);
		assertEquals("已上传", text(f, R.id.regcard_text));
		tap(f, R.id.regucard);
		// The tap fires an intent, which is taken from the shadow and started by hand.
		Activity card = start(shadowOf(f).getNextStartedActivity());
		File front = picture();
		// Only the front is set, so the submit must stop at the completeness check.
		pickPicture(card, R.id.cardfront, front);
		touchUp(card, R.id.uregcardtitlecom);
		assertEquals("请选择完整身份证信息", dialogMessage());
		pickPicture(card, R.id.cardback, picture());
		// The front file is deleted after being picked, so the upload fails when the screen reads
		// it.
		front.delete();
		touchUp(card, R.id.uregcardtitlecom);
		// The failure dialog appears asynchronously, so the test waits for it before asserting.
		until(() -> "注册信息失败".equals(dialogMessage()));
		assertEquals("注册信息失败", dialogMessage());
		// Field 10 of the stored user record must be empty again, even though two earlier uploads
		// succeeded.
		assertEquals("", new MessagePartInfoManage().getUserInfoByUserguid(HOST, PORT, guid).get(10));
	}

	/** The fragment form (no screen hosts it yet): after a label tap and a refused submit, a corrected submit stores each field in its place. */
	@Test
	public void fragmentResubmitStoresFieldsInPlace() {
		String phone = register(0), guid = guid(logIn(phone));
		// A stored profile comes first; the fragment's name field is never typed, yet the final
		// check expects the stored name at index 3.
		completeProfile(phone, guid);
		Bundle b = new Bundle();
		b.putString("hostname", HOST);
		b.putInt("port", PORT);
		b.putStringArrayList("ulist", new ArrayList<>(Arrays.asList(phone, guid)));
		RegMessageFragment fr = new RegMessageFragment();
		fr.setArguments(b);
		// A bare activity hosts the fragment. commitNow attaches it synchronously, so its views
		// exist for the lines below.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.getFragmentManager().beginTransaction().add(android.R.id.content, fr).commitNow();
		type(a, R.id.regcardnumberxx, ProfileJobsTest.ID);
		type(a, R.id.reg_infounitnamexx, "北山信息部");
		// The card-label tap comes between edits. The submits after it must still read every field
		// correctly.
		tap(a, R.id.regcard_textxx);
		type(a, R.id.reg_infounitnamexx, "");
		touchUp(a, R.id.uregtitlecomxx);
		assertEquals("请录入信息部名称", dialogMessage());
		type(a, R.id.reg_infounitnamexx, "北山信息部");
		touchUp(a, R.id.uregtitlecomxx);
		// Reads the record back from the server. The assertion expects index 3 to hold the name,
		// index 4 the ID number and index 20 the unit name.
		java.util.List<Object> u = new MessagePartInfoManage().getUserInfoByUserguid(HOST, PORT, guid);
		assertEquals(Arrays.asList("张三", ProfileJobsTest.ID, "北山信息部"), Arrays.asList(u.get(3), u.get(4), u.get(20)));
	}

	/** A card photo taken while the upload screen is rebuilt (camera open, e.g. a rotation) is shown as the front. */
	@Test
	public void cardPhotoTakenAcrossRecreationIsShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Built through a controller rather than start, so the same screen can be recreated in the
		// middle of the flow.
		ActivityController<RegCardUploadActivity> c = Robolectric.buildActivity(RegCardUploadActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), RegCardUploadActivity.class).putExtra("hostname", HOST).putExtra("port", PORT)).setup();
		tap(c.get(), R.id.camera);
		// The camera intent is kept: its EXTRA_OUTPUT names the file to fill, and the result is
		// delivered against it.
		Intent cam = shadowOf(c.get()).getNextStartedActivity();
		c.recreate();
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Stands in for the camera by copying a picture into OCR/image under the last path segment
		// of the output Uri.
		Files.copy(picture().toPath(), new File(Environment.getExternalStorageDirectory(), "OCR/image/" + out.getLastPathSegment()).toPath());
		// The result reaches the recreated instance with null data, so only the file written above
		// carries the picture.
		shadowOf(c.get()).receiveResult(cam, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) c.get().findViewById(R.id.cardfront)).getDrawable());
	}
}
