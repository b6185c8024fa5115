/*
 * Exercises the owner's real-time dispatch feed and the call buttons of several lists, using
 * accounts, loads and routes set up directly through JobSupport. The feed test publishes eleven
 * loads, then checks the first page, the detail screen, loading more and pull-to-refresh. The call
 * tests grant CALL_PHONE, tap a row's phone view and read the ACTION_CALL intent the screen
 * starts, expecting the other party's bare number. dialled() condenses that intent to "action
 * data" for one-line asserts.
 */
package com.example.yatransportandroidclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The real-time dispatch feed and calling the other party, from the goods owner's home. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeFeedJobsTest {

	/**
	 * Runs before every test rather than once per class.
	 */
	@Before
	public void server() {
		JobSupport.startServer();
	}

	private static void publish(Intent owner, String goods) {
		JobSupport.publish(owner.getStringExtra("username"), JobSupport.guid(owner), goods, "新疆乌鲁木齐天山区", "新疆喀什地区喀什市", "厢式货车");
	}

	/** Taps a button of the owner's home (from the launcher) and starts the screen it fires. */
	private static Activity fromHome(Intent owner, int button) {
		Activity home = JobSupport.start(owner);
		JobSupport.tap(home, button);
		return JobSupport.start(shadowOf(home).getNextStartedActivity());
	}

	/** The goods name of list position p (position 0 is the pull-to-refresh header). */
	@SuppressWarnings("unchecked")
	private static Object goods(ListView list, int p) {
		// Rows are maps, and the goods name is stored with its "货物名称:" label.
		return ((Map<String, Object>) list.getAdapter().getItem(p)).get("gownhisgname");
	}

	/**
	 * A press near the top, then two moves down to y 400 and a lift at 400: the 399-pixel pull is
	 * what sets off the list's refresh.
	 */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		int[] ys = {1, 40, 400, 400};
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 5, ys[i], 0));
		}
		JobSupport.idle();
	}

	@Test
	public void watchTheRealTimeDispatchFeed() {
		Intent owner = JobSupport.owner();
		// Eleven loads, one more than the first page holds, so that scrolling to the end must
		// fetch a second page.
		for (int i = 0; i < 11; i++) {
			publish(owner, "货" + i);
		}
		Activity feed = fromHome(owner, R.id.btnrealtime);
		ListView list = feed.findViewById(R.id.r_truck_seargoods_listview);
		// The count includes the header: header plus ten rows, newest first, so "货10" sits at
		// position 1 and "货0" is not yet loaded.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("货物名称:货10", goods(list, 1));
		list.getChildAt(1).findViewById(R.id.gown_realtime_billdetail).performClick();
		Activity detail = JobSupport.start(shadowOf(feed).getNextStartedActivity());
		assertEquals("货10", JobSupport.text(detail, R.id.truck_goodsda_gname));
		// The revbill button is hidden when the owner opens the detail from the feed.
		assertEquals(View.GONE, detail.findViewById(R.id.truck_goodsdeta_revbill).getVisibility());
		list.setSelection(10);
		// Scrolling to the end loads the next page; the wait ends when the eleventh load has
		// arrived and the loading footer is gone, which puts "货0" at position 11.
		JobSupport.until(() -> list.getAdapter().getCount() > 11 && list.getFooterViewsCount() == 0);
		assertEquals("货物名称:货0", goods(list, 11));
		publish(owner, "新货");
		list.setSelection(0);
		JobSupport.idle();
		pullDown(list);
		// After the refresh the list holds the header plus the ten newest again, with "新货" on top
		// and the older page dropped.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("货物名称:新货", goods(list, 1));
	}

	@Test
	public void callTheOtherParty() {
		// CALL_PHONE is granted before any phone view is tapped.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		Intent owner = JobSupport.owner(), driver = JobSupport.driver();
		publish(owner, "钢材");
		Activity feed = fromHome(owner, R.id.btnrealtime);
		ListView list = feed.findViewById(R.id.r_truck_seargoods_listview);
		// Child 1 is the first data row, because child 0 is the pull-to-refresh header.
		list.getChildAt(1).findViewById(R.id.gownreal_goodsphone).performClick();
		Intent call = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + owner.getStringExtra("username"), call.getDataString());
		// Once the driver takes the load, the owner's waybill list has a row with the driver's
		// phone.
		JobSupport.takeNewestLoad(driver, owner);
		Activity waybills = fromHome(owner, R.id.gownmybillm);
		ListView one = waybills.findViewById(R.id.gowntoponelist);
		one.getChildAt(0).findViewById(R.id.gownselftbotruckphone).performClick();
		call = shadowOf(waybills).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + driver.getStringExtra("username"), call.getDataString());
	}

	/** The rows whose phone text carries a label ("电话:", "司机电话:") dial the bare number. */
	@Test
	public void callFromRowsWithLabelledPhones() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		Intent owner = JobSupport.owner(), driver = JobSupport.driver();
		String op = owner.getStringExtra("username"), dp = driver.getStringExtra("username");
		// A route between the two cities that the load below runs between, so the driver's route
		// screen lists it.
		JobSupport.makeRoute(JobSupport.guid(driver), "甘肃兰州", "青海西宁");
		JobSupport.publish(op, JobSupport.guid(owner), "枸杞", "甘肃兰州城关区", "青海西宁城中区", "厢式货车");
		Activity home = JobSupport.start(driver); // routes tab → route row → RoadGoodsActivity
		JobSupport.tap(home, R.id.truckly_tab_menu_bill);
		ListView routes = home.findViewById(R.id.markroadlist);
		routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
		Activity road = JobSupport.start(shadowOf(home).getNextStartedActivity());
		// The row is found by goods name rather than position, since the route list may show other
		// loads.
		JobSupport.goodsRow(road.findViewById(R.id.roadgoodsview), "枸杞").findViewById(R.id.truck_searg_phone).performClick();
		assertEquals(Intent.ACTION_CALL + " tel:" + op, dialled(road));
		String bill = JobSupport.takeNewestLoad(driver, owner);
		// The owner accepts the driver, so the load shows in the driver's waybills and the owner's
		// history with the other party's phone.
		new com.renlebex.self.GownTopTabOperatorCla().noSelTruckDelItem(JobSupport.HOST, JobSupport.PORT, bill, "张三", JobSupport.guid(driver));
		Activity bills = JobSupport.fromMyTab(dp, R.id.gownmybillpoint); // driver's waybill row
		ListView bl = bills.findViewById(R.id.truckmybilllist);
		// The row view is drawn straight from the adapter, so its phone view can be tapped without
		// laying out the list.
		bl.getAdapter().getView(0, null, bl).findViewById(R.id.iv_phone).performClick();
		assertEquals(Intent.ACTION_CALL + " tel:" + op, dialled(bills));
		Activity history = fromHome(owner, R.id.btnrightsolidlay); // owner's history row
		ListView hl = history.findViewById(R.id.gownhisview);
		hl.getAdapter().getView(0, null, hl).findViewById(R.id.gownhis_truckph).performClick();
		assertEquals(Intent.ACTION_CALL + " tel:" + dp, dialled(history));
	}

	/**
	 * Condenses the next started intent to "action data", such as "android.intent.action.CALL
	 * tel:13…".
	 */
	private static String dialled(Activity a) {
		Intent call = shadowOf(a).getNextStartedActivity();
		return call.getAction() + " " + call.getDataString();
	}
}
