/*
 * Runs the profile and settings jobs from the launcher, each on a freshly registered account:
 * completing the owner profile when the app demands it, uploading ID photos, changing truck type
 * and length, uploading an avatar and sending feedback. Each test ends by reading the result back
 * through another path: a new log-in and the "我的" tab, the server's user record, or the files the
 * server serves over HTTP. served() fetches those files so uploads are compared byte for byte with
 * the local pictures.
 */
package com.example.yatransportandroidclient;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.GridView;

import com.example.yatransportandroidclient.searchgoods.TruckSearchGoodsFragment;
import com.landerex.pack.MessagePartInfoManage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The profile and settings screens, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
	/**
	 * An ID number typed into the form by hand; it differs from the one completeProfile() sends.
	 */
	static final String ID = "650102199001011239";

	@BeforeClass
	public static void server() {
		startServer();
	}

	/**
	 * Reads a file the server publishes under its web path; the tests compare it with the uploaded
	 * picture's bytes.
	 */
	static byte[] served(String path) throws Exception {
		try (InputStream in = new URL("http://" + HOST + "/transweb/webapp/yatransserver/" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The search tab's and the publish button's "请先完善…" dialogs → form → ID photos → submit. */
	@Test
	public void completeGoodsOwnerProfile() {
		// A bare account without a profile, so both tabs below meet the "please complete" dialog
		// first.
		String phone = register(0);
		Activity home = start(logIn(phone));
		tap(home, R.id.truckly_tab_menu_bill);
		assertEquals("请先完善个人用户信息", dialogMessage());
		dialogOk();
		// After OK, the search tab has fired the profile form instead of showing its content.
		assertEquals(RegMessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		tap(home, R.id.ly_tab_menu_deal);
		tap(home, R.id.btnleftsolidlay);
		assertEquals("请先完善个人信息", dialogMessage());
		dialogOk();
		// The publish button's dialog fires the form, which is started and filled here.
		Activity reg = start(shadowOf(home).getNextStartedActivity());
		type(reg, R.id.regrealname, "李四");
		type(reg, R.id.regcardnumber, ID);
		type(reg, R.id.regaddressdetail, "解放路1号");
		type(reg, R.id.reg_infounitname, "天山信息部");
		String place = pickPlace(reg, R.id.regrealaddress);
		// The ID photos are picked and confirmed before the form's submit, which is a touch-up
		// view and not a click.
		uploadCard(reg, R.id.regucard);
		touchUp(reg, R.id.uregtitlecom);
		// On success the form's dialog shows the account phone, and OK sends the user back to the
		// launcher.
		assertEquals(phone, dialogMessage());
		dialogOk();
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		// A new log-in is needed for the completed profile to take effect; the search tab now
		// shows its fragment instead of the dialog.
		home = start(logIn(phone));
		tap(home, R.id.truckly_tab_menu_bill);
		assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof TruckSearchGoodsFragment);
		Activity again = fromMyTab(phone, R.id.gownmyinfopoint);
		// The four fields are joined into one string, so a single assert checks name, place, unit
		// and the photo label together.
		assertEquals("李四" + place + "天山信息部已上传", text(again, R.id.regrealname) + text(again, R.id.regrealaddress)
				+ text(again, R.id.reg_infounitname) + text(again, R.id.regcard_text));
	}

	/** "我的信息" → the "未上传" label → front and back from the gallery → "已上传"; the server serves both. */
	@Test
	public void uploadIdCardPhotos() throws Exception {
		String phone = register(0);
		Activity reg = fromMyTab(phone, R.id.gownmyinfopoint);
		type(reg, R.id.regrealname, "赵六");
		type(reg, R.id.regcardnumber, ID);
		type(reg, R.id.reg_infounitname, "信息部");
		pickPlace(reg, R.id.regrealaddress);
		// The upload is started from the "未上传" label itself, which then reads "已上传".
		File[] f = uploadCard(reg, R.id.regcard_text);
		assertEquals("已上传", text(reg, R.id.regcard_text));
		// Entries 9 and 10 of the user record hold the stored names of the front and back photos,
		// in the order they were uploaded.
		List<Object> user = new MessagePartInfoManage().getUserInfoByUserguid(HOST, PORT, guid(logIn(phone)));
		assertArrayEquals(Files.readAllBytes(f[0].toPath()), served("cardpict/" + user.get(9)));
		assertArrayEquals(Files.readAllBytes(f[1].toPath()), served("cardpict/" + user.get(10)));
	}

	/** Settings → "车型调整" → pick a type and a length → "车型修改成功"; the driver's profile shows them. */
	@Test
	public void changeTruckTypeAndLength() {
		String phone = register(1);
		Activity set = fromMyTab(phone, R.id.gownmysetpoint);
		tap(set, R.id.gown_selfset_trtypeup);
		Activity up = start(shadowOf(set).getNextStartedActivity());
		GridView types = up.findViewById(R.id.truckuType_SelView), lengths = up.findViewById(R.id.truckuLength_SelView);
		// Item 2 of the types grid and item 3 of the lengths grid are picked; the profile must
		// later show them joined by "&".
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		lengths.performItemClick(lengths.getAdapter().getView(3, null, lengths), 3, 3);
		tap(up, R.id.truckuptypecom);
		assertEquals("车型修改成功", dialogMessage());
		dialogOk();
		assertTrue(up.isFinishing());
		Activity profile = fromMyTab(phone, R.id.gownmyinfopoint);
		assertEquals(types.getAdapter().getItem(2) + "&" + lengths.getAdapter().getItem(3), text(profile, R.id.truck_regtrucktype_sel));
	}

	/** Settings → "头像上传" → gallery → submit; the server serves it and "我的" shows it after settings' back. */
	@Test
	public void uploadAvatar() throws Exception {
		String phone = register(0);
		Activity home = myTab(phone);
		tap(home, R.id.gownmysetpoint);
		// The settings intent is kept so the settings result can be handed back to the home later.
		Intent toSettings = shadowOf(home).getNextStartedActivity();
		Activity set = start(toSettings);
		tap(set, R.id.ownset_upphoto);
		Activity photo = start(shadowOf(set).getNextStartedActivity());
		File f = picture();
		pickPicture(photo, R.id.userphotoshow, f);
		tap(photo, R.id.uphonecom);
		assertEquals("图片上传完成", ShadowToast.getTextOfLatestToast());
		assertTrue(photo.isFinishing());
		// The avatar is stored under the account guid with a .png ending.
		assertArrayEquals(Files.readAllBytes(f.toPath()), served("userphoto/" + guid(home.getIntent()) + ".png"));
		tap(set, R.id.gown_selfminfo_setbk);
		// The home reloads its avatar only when it receives the settings screen's result after its
		// back button.
		shadowOf(home).receiveResult(toSettings, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		ImageView avatar = home.findViewById(R.id.userphotoimage);
		// The image loads in the background, so the test waits for a bitmap; its width 4 matches
		// the 4 by 3 picture that picture() writes.
		until(() -> avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals(4, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	/** "意见反馈" → prompt from the server → text and contact → "反馈信息已提交". */
	@Test
	public void sendFeedback() {
		String phone = register(0);
		completeProfile(phone, guid(logIn(phone)));
		Activity fb = fromMyTab(phone, R.id.gownmymesspoint);
		// The form's prompt is filled from the server and includes the real name "张三" that
		// completeProfile() stored.
		assertTrue(text(fb, R.id.viewconinput).contains("张三"));
		type(fb, R.id.viewconinput, "希望增加夜间配货");
		type(fb, R.id.myconviewtype, "user@example.com");
		tap(fb, R.id.myconviewsub);
		assertEquals("反馈信息已提交", dialogMessage());
	}
}
