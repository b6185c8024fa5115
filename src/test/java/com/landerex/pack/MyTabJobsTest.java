package com.landerex.pack;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.example.yatransportandroidclient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J12 the account summary on "我的", J14 sharing the app from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabJobsTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	/** J12: real name (op 7), phone and the avatar over HTTP (op 62); the "我的运单" entry only for drivers. */
	@Test
	public void accountSummaryOnMyTab() {
		String phone = register(0);
		completeProfile(phone, guid(logIn(phone)));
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
		until(() -> avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals(3, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
		assertEquals(View.VISIBLE, myTab(register(1)).findViewById(R.id.gownmybillpoint).getVisibility());
	}

	/** J14: "分享好友" hands title, text and link to Android's share sheet. */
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
