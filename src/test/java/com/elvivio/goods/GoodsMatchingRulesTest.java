/*
 * Robolectric tests of which published loads the driver's goods lists show, run against a server
 * started once for the class. Each test takes an owner and a driver, saves a route for the driver
 * and publishes loads as the owner. It then compares the goods-name rows of the home list, of the
 * same list after a drag, and of the route's own goods screen.
 */
package com.elvivio.goods;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The matching rules the driver's goods lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class GoodsMatchingRulesTest {
	/**
	 * Runs once before any test, so every test in the class talks to the same server.
	 */
	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void loadOffMyRouteIsNotListedAndPagePastTheEndIsEmpty() {
		Intent oi = owner(), hi = driver();
		String owner = oi.getStringExtra("username");
		// Only the first load runs 兰州 to 西宁; the second ends in 西安 and the third goes the opposite
		// way, so exactly one row is expected.
		makeRoute(guid(hi), "甘肃兰州", "青海西宁");
		publish(owner, guid(oi), "羊毛", "甘肃兰州城关区", "青海西宁城东区", "高栏车");
		publish(owner, guid(oi), "去西安", "甘肃兰州城关区", "陕西西安新城区", "高栏车");
		publish(owner, guid(oi), "回兰州", "青海西宁城东区", "甘肃兰州城关区", "高栏车");
		Activity home = start(hi);
		ListView list = home.findViewById(R.id.truck_mategoods_listview);
		List<Object> one = Arrays.asList("货物名称:羊毛");
		assertEquals(one, goodsNames(list));
		// Dragging to load a page past the end must add no row.
		drag(list);
		assertEquals(one, goodsNames(list));
		tap(home, R.id.truckly_tab_menu_bill);
		ListView routes = home.findViewById(R.id.markroadlist);
		// Tapping route 0 starts its goods screen, which must list the same single match.
		routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
		assertEquals(one, goodsNames((ListView) start(shadowOf(home).getNextStartedActivity()).findViewById(R.id.roadgoodsview)));
	}

	@Test
	public void routeCountRisesWhenMatchingLoadIsPublished() {
		Intent oi = owner(), hi = driver();
		makeRoute(guid(hi), "广东深圳宝安区", "甘肃嘉峪关");
		Activity home = start(hi);
		tap(home, R.id.truckly_tab_menu_bill);
		ListView routes = home.findViewById(R.id.markroadlist);
		// While there is no matching load, the count badge on the route row is hidden.
		assertEquals(View.GONE, routes.getAdapter().getView(0, null, routes).findViewById(R.id.roadofgoodsnum).getVisibility());
		publish(oi.getStringExtra("username"), guid(oi), "电子", "广东深圳宝安区", "甘肃嘉峪关", "厢式车");
		// Advancing the main looper by 30 seconds lets the home's timed refresh pick up the new
		// load.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		TextView count = routes.getAdapter().getView(0, null, routes).findViewById(R.id.roadofgoodsnum);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("1", count.getText().toString());
	}

	@Test
	public void loadingMoreAfterATakeFromTheDetailKeepsTheReloadedRows() {
		Intent oi = owner(), hi = driver();
		makeRoute(guid(hi), "四川绵阳安州区", "广东广州海珠区");
		for (int i = 0; i < 12; i++) publish(oi.getStringExtra("username"), guid(oi), "家具" + i, "四川绵阳安州区", "广东广州海珠区", "厢式车");
		Activity home = start(hi);
		ListView list = home.findViewById(R.id.truck_mategoods_listview);
		goodsRow(list, "家具11").findViewById(R.id.truck_goods_detail).performClick();
		Intent fired = shadowOf(home).getNextStartedActivity();
		Activity d = start(fired);
		tap(d, R.id.truck_goodsdeta_revbill);
		dialogOk();
		shadowOf(home).receiveResult(fired, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		idle();
		// One of the 12 loads was taken, so the reload shows a first page of 10, the drag adds the
		// one left, and the newest remaining load, 家具10, is on top.
		assertEquals(10, goodsNames(list).size());
		drag(list);
		assertEquals(11, goodsNames(list).size());
		assertEquals("货物名称:家具10", goodsNames(list).get(0));
		// the goods of the route page the same way (op 58)
		tap(home, R.id.truckly_tab_menu_bill);
		ListView routes = home.findViewById(R.id.markroadlist);
		routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
		ListView onRoute = start(shadowOf(home).getNextStartedActivity()).findViewById(R.id.roadgoodsview);
		assertEquals(10, goodsNames(onRoute).size());
		drag(onRoute);
		// until waits for the next page to arrive, after which the eleventh row must be the oldest
		// load, 家具0.
		until(() -> goodsNames(onRoute).size() > 10);
		assertEquals("货物名称:家具0", goodsNames(onRoute).get(10));
	}
}
