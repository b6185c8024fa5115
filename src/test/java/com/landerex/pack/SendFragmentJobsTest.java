/*
 * Checks what the owner's home shows with no user input. A notice badge tracks a load a driver has
 * taken. Banners are fetched from the server into a flipper. Timers must stop once the home is
 * destroyed. The server is started before every test. Timed behaviour is driven by advancing the
 * main looper clock instead of waiting.
 */
package com.landerex.pack;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.example.yatransportandroidclient.JobSupport;
import com.example.yatransportandroidclient.R;
import com.renlebex.pack.GoodsOwnMainActivity;
import com.renlebex.self.GownTopTabOperatorCla;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** What the goods owner's home (SendFragment) shows by itself. */
@RunWith(RobolectricTestRunner.class)
public class SendFragmentJobsTest {

	@Before
	public void server() {
		JobSupport.startServer();
	}

	@Test
	public void noticeThatADriverTookMyLoad() {
		Intent owner = JobSupport.owner(), driver = JobSupport.driver();
		JobSupport.publish(owner.getStringExtra("username"), JobSupport.guid(owner), "钢材", "新疆乌鲁木齐天山区", "新疆喀什地区喀什市", "厢式货车");
		// The badge is hidden while nobody has taken the load.
		View badge = JobSupport.start(owner).findViewById(R.id.truckrevwarning);
		assertEquals(View.GONE, badge.getVisibility());
		String bill = JobSupport.takeNewestLoad(driver, owner);
		// Moving the main looper clock 120 s ahead and then idling lets the home pick up the taken
		// bill.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		JobSupport.idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		// After the owner accepts the bill, the next 120 s step must hide the badge again.
		new GownTopTabOperatorCla().noSelTruckDelItem(JobSupport.HOST, JobSupport.PORT, bill, "张三", JobSupport.guid(driver));
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		JobSupport.idle();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void bannersFromTheServer() {
		Activity home = JobSupport.start(JobSupport.owner());
		ImageView last = home.findViewById(R.id.show3);
		// Waits for the third banner, then expects all three bitmaps to be 64 pixels wide.
		JobSupport.until(() -> last.getDrawable() != null);
		for (int id : new int[] {R.id.show1, R.id.show2, R.id.show3}) {
			assertEquals(64, ((BitmapDrawable) ((ImageView) home.findViewById(id)).getDrawable()).getBitmap().getWidth());
		}
		ViewFlipper flipper = home.findViewById(R.id.viewFlipper);
		assertEquals(0, flipper.getDisplayedChild());
		// After six seconds the flipper has moved to the second banner.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(1, flipper.getDisplayedChild());
	}

	/** Leaving the home before its banners have loaded does not crash it. */
	@Test
	public void leavingBeforeTheBannersLoad() {
		// Torn down right after setup; idling afterwards runs any pending banner work against the
		// destroyed activity.
		Robolectric.buildActivity(GoodsOwnMainActivity.class, JobSupport.owner()).setup().pause().stop().destroy();
		JobSupport.idle();
	}

	/** Leaving the home stops its banner flipping. */
	@Test
	public void leavingTheHomeStopsTheBanners() {
		ActivityController<GoodsOwnMainActivity> home = Robolectric.buildActivity(GoodsOwnMainActivity.class, JobSupport.owner()).setup();
		ImageView last = home.get().findViewById(R.id.show3);
		ViewFlipper flipper = home.get().findViewById(R.id.viewFlipper);
		home.pause().stop().destroy();
		// Thirty seconds after the home is destroyed, the flipper still shows its first child.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(0, flipper.getDisplayedChild());
	}
}
