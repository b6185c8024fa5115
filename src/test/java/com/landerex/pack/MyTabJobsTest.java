package com.landerex.pack;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.UserPhotoUpActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account summary on "我的", sharing the app from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabJobsTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	/** Real name (op 7), phone and the avatar over HTTP (op 62); the "我的运单" entry only for drivers. */
	@Test
	public void accountSummaryOnMyTab() {
		String phone = register(0);
		completeProfile(phone, guid(logIn(phone)));
		// The avatar is uploaded through the settings screen first, so the 我的 tab has one to
		// fetch.
		Activity set = fromMyTab(phone, R.id.gownmysetpoint);
		tap(set, R.id.ownset_upphoto);
		Activity photo = start(shadowOf(set).getNextStartedActivity());
		pickPicture(photo, R.id.userphotoshow, picture());
		tap(photo, R.id.uphonecom);

		Activity home = myTab(phone);
		assertEquals("张三", text(home, R.id.gownmyhzname));
		assertEquals(phone, text(home, R.id.gownmyhzphone));
		assertEquals(View.GONE, home.findViewById(R.id.gownmybillpoint).getVisibility());
		ImageView avatar = home.findViewById(R.id.userphotoimage);
		// The avatar loads over HTTP in the background; wait for the bitmap.
		until(() -> avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals(3, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
		// A driver account (register(1)) does get the 我的运单 entry.
		assertEquals(View.VISIBLE, myTab(register(1)).findViewById(R.id.gownmybillpoint).getVisibility());
	}

	/** A picked photo that can no longer be read is not reported as uploaded; the screen stays open. */
	@Test
	public void failedPhotoUploadIsShown() {
		Activity set = fromMyTab(register(0), R.id.gownmysetpoint);
		tap(set, R.id.ownset_upphoto);
		Activity photo = start(shadowOf(set).getNextStartedActivity());
		File gone = picture();
		pickPicture(photo, R.id.userphotoshow, gone);
		// The picture is deleted after picking, so the upload cannot read it.
		gone.delete();
		tap(photo, R.id.uphonecom);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		// On failure the screen stays open for another try.
		assertFalse(photo.isFinishing());
	}

	/** A photo taken while the screen is rebuilt (camera open, e.g. a rotation) is uploaded. */
	@Test
	public void photoTakenAcrossRecreationIsUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity set = fromMyTab(register(0), R.id.gownmysetpoint);
		tap(set, R.id.ownset_upphoto);
		ActivityController<UserPhotoUpActivity> c = Robolectric.buildActivity(UserPhotoUpActivity.class, shadowOf(set).getNextStartedActivity()).setup();
		tap(c.get(), R.id.uphotocamera);
		Intent cam = shadowOf(c.get()).getNextStartedActivity();
		// The screen is rebuilt while the camera is open; the pending output path has to survive
		// it.
		c.recreate();
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture().toPath(), new File(Environment.getExternalStorageDirectory(), "OCR/image/" + out.getLastPathSegment()).toPath());
		shadowOf(c.get()).receiveResult(cam, Activity.RESULT_OK, null);
		// The photo is uploaded from the file the camera wrote.
		tap(c.get(), R.id.uphonecom);
		assertEquals("图片上传完成", ShadowToast.getTextOfLatestToast());
	}

	/** From "我的信息": after scrolling the city grid, picking another city still works (op 41, 42). */
	@Test
	@Config(qualifiers = "h320dp")
	public void pickAnotherCityAfterScrolling() {
		Activity reg = fromMyTab(register(0), R.id.gownmyinfopoint);
		tap(reg, R.id.regrealaddress);
		Activity grid = start(shadowOf(reg).getNextStartedActivity());
		GridView cities = grid.findViewById(R.id.gridView_localcity);
		cityAt(cities, 13); // 阿勒泰, scrolled into view
		tap(grid, R.id.inside_city);
		cityAt(cities, 0); // 乌鲁木齐, scrolled back to the top
		GridView counties = grid.findViewById(R.id.gridView_localdirect);
		counties.performItemClick(counties.getAdapter().getView(0, null, counties), 0, 0);
		assertEquals("新疆乌鲁木齐天山区", shadowOf(grid).getResultIntent().getStringExtra("localstr"));
	}

	private static void cityAt(GridView g, int i) {
		g.setSelection(i);
		idle();
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one.
		g.performItemClick(g.getChildAt(i - g.getFirstVisiblePosition()), i, i);
		idle();
	}

	/** ID-card pictures from a folder whose name has a dot keep their own suffix. */
	@Test
	public void cardPictureNameKeepsItsSuffix() throws Exception {
		// The folder name holds a dot, so a suffix taken from the first dot of the path would be
		// wrong.
		File f = new File(Files.createTempDirectory("card.d").toFile(), "front.png");
		Files.copy(picture().toPath(), f.toPath());
		// Both sides are the same file; the returned name is a 36-character UUID followed by the
		// file's own ".png".
		assertTrue(new CardUpload().uploadCardPict(new String[] {f.getPath(), f.getPath()}, HOST, 8881).get(0).matches("[0-9a-f-]{36}\\.png"));
	}

	/** "分享好友" hands title, text and link to Android's share sheet. */
	@Test
	public void shareTheApp() {
		Activity home = myTab(register(1));
		tap(home, R.id.gowntofrend);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("走萨", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example/app"));
	}
}
