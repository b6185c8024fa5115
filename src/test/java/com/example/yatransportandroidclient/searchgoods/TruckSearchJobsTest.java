/*
 * Drives the search tab of an owner's home and the routes tab of a driver's home. The server is
 * started once per class. Picker screens are run by hand. pick taps a field and starts the intent
 * it fired. It lets the caller drive the picker, then feeds the picker's result code and intent
 * back to the home as its answer. v searches only fragments that are not hidden, because the home
 * keeps hidden tabs with their views. Saved searches are read from the local RoadHistoryDao store,
 * while routes and loads are read back from the server through HOST and PORT.
 */
package com.example.yatransportandroidclient.searchgoods;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.reg.TruckMainManageActivity;
import com.example.yatransportandroidclient.R;
import com.velvarel.bean.Roads;
import com.velvarel.db.dao.RoadHistoryDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The goods owner's search tab and the driver's routes tab. */
@RunWith(RobolectricTestRunner.class)
public class TruckSearchJobsTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	/** A view of the fragment on show in a home (hidden fragments keep their views). */
	static View v(Activity home, int id) {
		// Fragments are scanned in manager order, and the first visible one that contains the id
		// wins.
		for (Fragment f : home.getFragmentManager().getFragments())
			if (!f.isHidden() && f.getView() != null && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
		// Fails the test when no visible fragment holds the view.
		throw new AssertionError("not shown: " + id);
	}

	/** Taps a field of the search form, drives the picker it opens and hands its result back. */
	static void pick(Activity home, int field, Consumer<Activity> steps) {
		v(home, field).performClick();
		// The fired intent is kept because receiveResult answers that request.
		Intent fired = shadowOf(home).getNextStartedActivity();
		Activity picker = start(fired);
		steps.accept(picker);
		// Passes on whatever result code and intent the picker recorded when it was driven.
		shadowOf(home).receiveResult(fired, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static void city(Activity grid, String name) {
		// Picks the city by its label in the grid, then confirms the choice.
		tapItem(grid.findViewById(R.id.gridView_localcity), name);
		tap(grid, R.id.cominfo_localsel);
	}

	/** An owner with a complete profile on the search tab, after a saved search 哈密 → 吐鲁番, 高栏车. */
	static Activity searchSaved(Activity home) {
		// Switches to the search tab first; the fields below belong to its fragment.
		tap(home, R.id.truckly_tab_menu_bill);
		pick(home, R.id.txtFrom, g -> city(g, "哈密"));
		pick(home, R.id.txtTo, g -> city(g, "吐鲁番"));
		pick(home, R.id.txtCarType, p -> {
			tapItem(p.findViewById(R.id.truckType_SelView), "高栏车");
			tap(p, R.id.gowntrucktypeselcom);
		});
		// Ticking save-road before searching also stores the route in the local history.
		v(home, R.id.chbSaveRoad).performClick();
		v(home, R.id.btnSearch).performClick();
		// Waits for the search to complete before the caller reads the list.
		idle();
		return home;
	}

	@Test
	public void searchGoodsByRouteAndTruckType() {
		String owner = register(0);
		Intent hi = logIn(owner);
		// Eleven matching loads, one more than a page, named 棉花0 to 棉花10. One more load has
		// another truck type and must be filtered out.
		for (int i = 0; i < 11; i++) publish(owner, guid(hi), "棉花" + i, "新疆哈密伊州区", "新疆吐鲁番高昌区", "高栏车");
		publish(owner, guid(hi), "冷藏品", "新疆哈密伊州区", "新疆吐鲁番高昌区", "冷藏车");
		completeProfile(owner, guid(hi));
		Activity home = start(hi);
		tap(home, R.id.truckly_tab_menu_bill);
		// A search with every field empty is refused with a toast.
		v(home, R.id.btnSearch).performClick();
		assertEquals("至少填写一项", ShadowToast.getTextOfLatestToast());
		searchSaved(home);
		ListView list = (ListView) v(home, R.id.truck_billdetail_listview);
		// The first page shows 10 rows, newest first, so 棉花10 leads.
		assertEquals(10, goodsNames(list).size());
		assertEquals("货物名称:棉花10", goodsNames(list).get(0));
		// Dragging loads the second page, which adds the eleventh load; the cold-truck load never
		// appears.
		drag(list);
		assertEquals(11, goodsNames(list).size());
		assertFalse(goodsNames(list).contains("货物名称:冷藏品"));
		// the owner's search shows loads read-only: no take button in the rows or the detail
		View row = goodsRow(list, "棉花0");
		assertEquals(View.GONE, row.findViewById(R.id.truck_goods_revbill).getVisibility());
		row.findViewById(R.id.truck_goods_detail).performClick();
		assertEquals(View.GONE, start(shadowOf(home).getNextStartedActivity()).findViewById(R.id.truck_goodsdeta_revbill).getVisibility());
		// The saved record keeps only province plus city for both ends, and its truck type ends in
		// '&'.
		Roads saved = new RoadHistoryDao().queryAll().get(0);
		assertEquals(Arrays.asList("新疆哈密", "新疆吐鲁番", "高栏车&"), Arrays.asList(saved.getFrom(), saved.getTo(), saved.getCarType()));
		// Back clears the form, which the empty From field below shows.
		v(home, R.id.btnBack).performClick();
		idle();
		assertEquals("", ((TextView) v(home, R.id.txtFrom)).getText().toString());
	}

	@Test
	public void reuseOrDeleteSavedSearch() {
		// The search is saved and then backed out of, so the form is empty before the saved one is
		// reused.
		Activity home = searchSaved(start(owner()));
		v(home, R.id.btnBack).performClick();
		idle();
		v(home, R.id.imgHistory).performClick();
		Intent fired = shadowOf(home).getNextStartedActivity();
		HistoryRoadActivity h = start(fired);
		ListView lv = h.findViewById(R.id.lvHistory);
		// The deletion check below is relative to this count, not to one entry.
		int n = lv.getAdapter().getCount();
		// Clicking the first entry returns it to the home, filling the form; the truck type keeps
		// its trailing '&'.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(home).receiveResult(fired, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
		assertEquals("新疆哈密", ((TextView) v(home, R.id.txtFrom)).getText().toString());
		assertEquals("高栏车&", ((TextView) v(home, R.id.txtCarType)).getText().toString());
		// The same intent starts a new history screen for the deletion.
		h = start(fired);
		lv = h.findViewById(R.id.lvHistory);
		// The long-press listener is called directly with a null view; position 0 names the route
		// in the confirmation.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals("是否删除路线（新疆哈密→新疆吐鲁番）？", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Both the list and the database lose exactly one entry.
		assertEquals(n - 1, lv.getAdapter().getCount());
		assertEquals(n - 1, new RoadHistoryDao().queryAll().size());
	}

	/** A driver on the routes tab with routes 郑州 → 广州 and 洛阳 → 深圳. */
	static Activity routesTab(Intent hi) {
		// Routes are created on the server before the home starts, so the tab lists them on its
		// first load.
		makeRoute(guid(hi), "河南郑州金水区", "广东广州天河区");
		makeRoute(guid(hi), "河南洛阳", "广东深圳");
		Activity home = start(hi);
		tap(home, R.id.truckly_tab_menu_bill);
		return home;
	}

	@Test
	public void deleteRoute() {
		Intent hi = driver();
		Activity home = routesTab(hi);
		ListView routes = home.findViewById(R.id.markroadlist);
		// The two routes are removed by the two paths in turn: a long-press first, then the row
		// control after tapping delroadtv.
		routes.getOnItemLongClickListener().onItemLongClick(routes, null, 0, 0);
		assertEquals("确定删除该路线吗？", dialogMessage());
		dialogOk();
		tap(home, R.id.delroadtv);
		routes.getAdapter().getView(0, null, routes).findViewById(R.id.delroadsel).performClick();
		assertEquals("确认删除该线路", dialogMessage());
		dialogOk();
		// Neither the list nor the server keeps any route.
		assertEquals(0, routes.getAdapter().getCount());
		assertTrue(new MakeRoadData().getMakeRoadInfo(HOST, PORT, guid(hi)).isEmpty());
	}

	/** With the server out of reach: both deletes say so and keep the route. */
	@Test
	public void routeThatCannotBeDeletedStays() {
		// The tab is built alone and pointed at port 1, where the test expects nothing to answer,
		// so both deletes fail.
		TruckMakeRoadList tab = new TruckMakeRoadList();
		Bundle b = new Bundle();
		b.putString("hostname", HOST);
		b.putInt("port", 1);
		tab.setArguments(b);
		Robolectric.setupActivity(Activity.class).getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		// One route row is added straight to the adapter's dataList, because nothing can be
		// fetched from that port.
		ListView routes = tab.getView().findViewById(R.id.markroadlist);
		((MakeRoadAdapter) routes.getAdapter()).dataList.add(new HashMap<String, Object>(Map.of("guid", "r1", "sposition", "河南洛阳",
				"eposition", "广东深圳", "gcount", "0")));
		routes.getOnItemLongClickListener().onItemLongClick(routes, null, 0, 0);
		dialogOk();
		// The long-press path reports the error as a toast.
		assertEquals("网络链接错误，请稍后再试", ShadowToast.getTextOfLatestToast());
		routes.getAdapter().getView(0, null, routes).findViewById(R.id.delroadsel).performClick();
		dialogOk();
		// The delete-control path reports the same error as a dialog, and the row stays.
		assertEquals("网络链接错误，请稍后再试", dialogMessage());
		assertEquals(1, routes.getAdapter().getCount());
	}

	/** Once the home is closed, its routes tab stops fetching the routes every 30 s. */
	@Test
	public void closedRoutesTabStopsPolling() {
		Intent hi = driver();
		ActivityController<TruckMainManageActivity> c = Robolectric.buildActivity(TruckMainManageActivity.class, hi).setup();
		tap(c.get(), R.id.truckly_tab_menu_bill);
		ListView routes = c.get().findViewById(R.id.markroadlist);
		// The home is destroyed before any route exists on the server.
		c.pause().stop().destroy();
		makeRoute(guid(hi), "河南洛阳", "广东深圳");
		// Advances the main looper past one 30 s period; a tab still polling would now list the
		// new route.
		ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(0, routes.getAdapter().getCount());
	}

	/** Refreshing the routes tab's goods list shows a load published after it opened. */
	@Test
	public void refreshShowsLaterLoad() {
		Intent oi = owner();
		Activity home = start(driver());
		tap(home, R.id.truckly_tab_menu_bill);
		// Published after the tab has loaded, so only the refresh called next can bring it into
		// the goods list.
		publish(oi.getStringExtra("username"), guid(oi), "后到货", "陕西宝鸡渭滨区", "青海西宁城东区", "自卸车");
		((TruckMakeRoadList) home.getFragmentManager().findFragmentById(R.id.Tfragment_container)).refreshListViewData();
		assertEquals("货物名称:后到货", goodsNames(home.findViewById(R.id.truckrealgoods)).get(0));
	}

	@Test
	public void browseGeneralGoodsList() {
		Intent oi = owner();
		// Published before the driver's tab opens; its route matches neither of the routes
		// routesTab creates.
		publish(oi.getStringExtra("username"), guid(oi), "通用货", "陕西宝鸡渭滨区", "青海西宁城东区", "自卸车");
		Activity home = routesTab(driver());
		ListView goods = home.findViewById(R.id.truckrealgoods);
		assertEquals("货物名称:通用货", goodsNames(goods).get(0));
		goodsRow(goods, "通用货").findViewById(R.id.truck_goods_detail).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		// The detail is started with doflag "1" and shows the load's loading place.
		assertEquals("1", detail.getStringExtra("doflag"));
		assertEquals("陕西宝鸡渭滨区", text(start(detail), R.id.truck_goodsda_sLoca));
	}
}
