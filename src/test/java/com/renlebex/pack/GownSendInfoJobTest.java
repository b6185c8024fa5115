/*
 * Drives the goods owner's publishing jobs under Robolectric against a running server. A fresh
 * owner's home from PublishSteps opens the publish form, and fill walks each picker by starting
 * the intent the caller fired and feeding the picker's result back to it. Later checks read the
 * history list and also ask the server directly for the bill detail and the driver search. Other
 * tests recreate screens to count fragments, scroll short grids before tapping, and route one
 * picker through a relay that passes a single connection so that its second request fails.
 */
package com.renlebex.pack;

import static com.renlebex.pack.PublishSteps.item;
import static com.renlebex.pack.PublishSteps.pick;
import static com.renlebex.pack.PublishSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.reg.TruckBillFragmentList;
import com.elvivio.reg.TruckGoodsAndBillCla;
import com.elvivio.reg.TruckSearchGoodsServer;
import com.example.yatransportandroidclient.JobSupport;
import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.searchgoods.TruckSearchGoodsFragment;
import com.landerex.pack.SendFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The publish form and its pickers, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class GownSendInfoJobTest {

	/** Every field through the real pickers, two pictures from the gallery; the load shows in the history and to drivers. */
	@Test
	public void publishLoadWithTwoPicturesShowsInHistory() throws Exception {
		// A newly registered owner starts with an empty history, which is why the history below
		// must hold exactly one row.
		Activity home = PublishSteps.ownerHome();
		GownSendInfoActivity form = PublishSteps.open(home, R.id.btnleftsolidlay);
		// Two separate files, so the byte comparisons below can tell which picture came back from
		// which slot.
		File pic1 = JobSupport.picture(), pic2 = JobSupport.picture();
		fill(form, pic1, pic2);
		// Submitting only works after fill has set every required field; the form checks them in
		// the order GownSendInfoRefusalTest walks.
		JobSupport.tap(form, R.id.gownsendsub);
		assertEquals("货物信息已发布", JobSupport.dialogMessage());
		JobSupport.dialogOk();
		// The form finishes after the dialog is confirmed, and it hands its caller result code 2.
		assertTrue(form.isFinishing());
		assertEquals(2, shadowOf(form).getResultCode());

		// History is opened after the publish so that its first load from the server includes the
		// new bill.
		Activity history = PublishSteps.open(home, R.id.btnrightsolidlay);
		assertEquals(1, PublishSteps.rows(history));
		View row = PublishSteps.row(history, 0);
		assertEquals("货物名称:水泥", text(row, R.id.gownhisgname));
		assertEquals("新疆乌鲁木齐沙依巴克区解放路1号", text(row, R.id.gown_history_slocation));
		assertEquals("甘肃兰州西固区", text(row, R.id.gown_history_elocation));
		// The summary joins goods type item 2, the typed volume and weight, and the height, which
		// shows only because the over-height box was ticked.
		assertEquals("钢材  体积/12(立方)  重量/20.5(吨) 超高:4.5", text(row, R.id.gownhisgminfo));
		// Truck types 1 and 2 were both ticked and appear space-separated; the chosen length is
		// not part of this row.
		assertEquals("车型:高栏车 厢式车", text(row, R.id.gownhistrucktype));
		assertEquals("付款类型:货到付款", text(row, R.id.gownhispaytype));
		assertEquals("运单金额:￥3000", text(row, R.id.gownhisprice));
		assertEquals("备注:小心轻放", text(row, R.id.gownhisnote));
		// A just-published bill has its status view hidden.
		assertEquals(View.GONE, row.findViewById(R.id.gownhisbstat).getVisibility());
		// The bill guid shown in the row is the key for both server lookups that follow.
		String bill = text(row, R.id.gownhisbillguid);
		// the pictures are served: the row's first one, and both as the bill's detail (op 22) names them
		assertArrayEquals(Files.readAllBytes(pic1.toPath()), fetch(text(row, R.id.gownhispictpath)));
		// Element 14 of the detail list is expected to name pic2's file, even though pic2 went
		// into the third slot and the second slot was left empty.
		List<Object> detail = new TruckGoodsAndBillCla().getBillDetail(JobSupport.HOST, JobSupport.PORT, bill);
		String web = "http://" + JobSupport.HOST + "/transweb/webapp/yatransserver/goodspict/";
		assertArrayEquals(Files.readAllBytes(pic2.toPath()), fetch(web + detail.get(14)));
		// drivers find it by route and truck type (op 40)
		boolean found = false;
		// The filters give the route at a coarser level than the saved places and pair truck type
		// with length as "type&length". OR-ing over every result lets other owners' loads appear
		// without breaking the check.
		for (Map<String, Object> m : new TruckSearchGoodsServer().searchGoodsData(JobSupport.HOST, JobSupport.PORT, "", 0,
				"厢式车&7.6米", "新疆乌鲁木齐沙依巴克区", "甘肃兰州"))
			found |= bill.equals(m.get("gownhisbillguid"));
		assertTrue(found);
	}

	/** Fills the whole form as a user does: places, goods type, truck, pay type through their pickers; two pictures. */
	static void fill(Activity form, File pic1, File pic2) {
		// City 0 and county 1 of the 新疆 grid, followed by the typed detail, produce the start
		// address that the history row shows.
		PublishSteps.place(form, R.id.gownsendsload, PublishSteps.inside(0, 1), "解放路1号");
		// Province 1, city 0, district 2 outside 新疆, with an empty detail, so the district is the
		// whole unloading address.
		PublishSteps.place(form, R.id.gownsendeload, PublishSteps.outside(1, 0, 2), "");
		// Goods type item 2 becomes the goods type in the row summary.
		pick(form, R.id.gownsendgtype, p -> item(p, R.id.goodsTypeView, 2));
		// Both type taps toggle different items, so types 1 and 2 stay ticked. The confirm tap
		// comes last, once both grids hold their choices.
		pick(form, R.id.gownsendttype, p -> {
			item(p, R.id.truckType_SelView, 1);
			item(p, R.id.truckType_SelView, 2);
			item(p, R.id.truckLength_SelView, 3);
			JobSupport.tap(p, R.id.gowntrucktypeselcom);
		});
		// The pay type chosen here is the one the history row reports.
		pick(form, R.id.gownsendpaytype, p -> JobSupport.tap(p, R.id.gownpaytypeshow2));
		JobSupport.type(form, R.id.gownsendgname, "水泥");
		JobSupport.type(form, R.id.gownsendvolume, "12");
		JobSupport.type(form, R.id.gownsendweight, "20.5");
		// The box is ticked before the height is typed; a ticked dimension box with an empty value
		// is refused by the form.
		JobSupport.tap(form, R.id.gownsendhighcb);
		JobSupport.type(form, R.id.gownsendhigh, "4.5");
		JobSupport.type(form, R.id.gownsendprice, "3000");
		JobSupport.type(form, R.id.gownsendnote, "小心轻放");
		// Slots 1 and 3 are filled and slot 2 stays empty, which the detail index check above
		// relies on.
		JobSupport.pickPicture(form, R.id.gownsendpict1, pic1);
		JobSupport.pickPicture(form, R.id.gownsendpict3, pic2);
	}

	/**
	 * Reads the whole response body. The stream closes whether or not the read throws, and any IO
	 * error fails the calling test.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A 新疆 city without counties returns at once; 疆外 goes through province, city and district (ops 41, 42, 54). */
	@Test
	public void pickPlaceInAndOutsideXinjiang() {
		Activity home = PublishSteps.ownerHome();
		GownSendInfoActivity form = PublishSteps.open(home, R.id.btnleftsolidlay);
		// Grid item 14 is a city without counties, so tapping it alone ends the picker, with no
		// county step like the one inside uses.
		PublishSteps.place(form, R.id.gownsendsload, grid -> item(grid, R.id.gridView_localcity, 14), "");
		assertEquals("新疆石河子", JobSupport.text(form, R.id.gownsendsload));
		// 疆外, then Back: the picker cancels and the place stays unchosen
		Activity load = pick(form, R.id.gownsendeload, l -> {
			Activity grid = pick(l, R.id.gownsaveloca, g -> pick(g, R.id.outsideRB, out -> out.onBackPressed()));
			assertTrue(grid.isFinishing());
			JobSupport.tap(l, R.id.uregcardtitlecom);
		});
		assertEquals("请选择卸货地址", JobSupport.dialogMessage());
		assertEquals("", JobSupport.text(load, R.id.gownsaveloca));
		assertEquals("", JobSupport.text(form, R.id.gownsendeload));
		// the search tab asks for a whole area (localselflag 2): SearchGoodsAreaActivity, advanced by its tabs
		JobSupport.tap(home, R.id.truckly_tab_menu_bill);
		View tab = home.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
		tab.findViewById(R.id.txtFrom).performClick();
		Intent fired = shadowOf(home).getNextStartedActivity();
		Activity grid = JobSupport.start(fired);
		// The area screen moves from provinces to cities to districts through its tab taps,
		// choosing province 2, city 1 and district 0.
		Activity area = pick(grid, R.id.outsideRB, a -> {
			item(a, R.id.search_truckregprovince, 2);
			JobSupport.tap(a, R.id.search_outside_city);
			item(a, R.id.search_truckregcity, 1);
			JobSupport.tap(a, R.id.search_outside_direct);
			item(a, R.id.search_truckregdistrict, 0);
		});
		// The area screen finishes with result code 8.
		assertEquals(8, shadowOf(area).getResultCode());
		// Home started the grid, not the area screen, so the grid's result is the one handed back.
		// It must already carry the area choice for txtFrom to show the district.
		shadowOf(home).receiveResult(fired, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertEquals("青海海东乐都区", ((TextView) tab.findViewById(R.id.txtFrom)).getText().toString());
	}

	/** The server gone after the cities load (a link that passes one connection), a city tells the network error and the picker stays. */
	@Test
	public void countyLoadFailureIsTold() throws Exception {
		JobSupport.startServer();
		// Port 0 takes any free port, and the backlog is 1; the gate listens on the same host as
		// the server.
		java.net.ServerSocket gate = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName(JobSupport.HOST));
		// The relay accepts a single connection and then closes the listening socket, so any later
		// connect to the gate port is refused. The accepted connection is piped in both directions
		// to the real server.
		new Thread(() -> {
			try (java.net.Socket c = gate.accept(); java.net.Socket s = new java.net.Socket(JobSupport.HOST, JobSupport.PORT)) {
				gate.close();
				// The upward copy runs on its own thread so both directions flow at once. Copy
				// errors are ignored because only the refused second connection matters here.
				new Thread(() -> { try { c.getInputStream().transferTo(s.getOutputStream()); } catch (Exception e) { } }, "up").start();
				s.getInputStream().transferTo(c.getOutputStream());
			} catch (Exception e) { }
		}, "link").start();
		// localselflag 1 and the gate's port make the city list load through the one connection
		// the relay passes.
		Activity grid = JobSupport.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.landerex.pack.MyLocalGridActivity.class)
				.putExtra("hostname", JobSupport.HOST).putExtra("port", gate.getLocalPort()).putExtra("localselflag", 1));
		// Loading counties for city 0 needs a new connection, which the closed gate refuses.
		item(grid, R.id.gridView_localcity, 0);
		assertEquals("网络链接错误，请稍后再试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The picker must stay open after the failure rather than finishing with an empty choice.
		assertTrue(!grid.isFinishing());
	}

	/** Starts a picker of the app's package with server and port as its callers pass them. */
	private static Activity screen(String cls, int port) {
		// The server is started on every call. The port comes from the caller, so
		// truckTypesWithoutServerTellSo can pass port 1, which is not the server's port.
		JobSupport.startServer();
		return JobSupport.start(new Intent().setClassName("com.example.yatransportandroidclient", "com.example.yatransportandroidclient." + cls)
				.putExtra("hostname", JobSupport.HOST).putExtra("port", port));
	}

	/** Area search: after scrolling the province grid, tapping another province still picks it. */
	@Test
	@Config(qualifiers = "h200dp")
	public void pickAnotherProvinceAfterScrolling() {
		// With the h200dp qualifier the grid is short, so scrolling pushes earlier items off
		// screen.
		Activity a = screen("SearchGoodsAreaActivity", JobSupport.PORT);
		GridView g = a.findViewById(R.id.search_truckregprovince);
		// setSelection scrolls item 6 into view, and idling lets layout run before the tap.
		g.setSelection(6);
		JobSupport.idle();
		item(a, R.id.search_truckregprovince, 6);
		g.setSelection(0);
		JobSupport.idle();
		// Item 6 is off screen again, so the tap on item 2 happens while the earlier choice has no
		// visible row.
		assertTrue(g.getLastVisiblePosition() < 6);
		item(a, R.id.search_truckregprovince, 2);
		JobSupport.tap(a, R.id.search_outside_city);
		item(a, R.id.search_truckregcity, 0);
		JobSupport.tap(a, R.id.truck_searcharea_com);
		// localstr carries province and city joined without a separator.
		assertEquals("青海西宁", shadowOf(a).getResultIntent().getStringExtra("localstr"));
	}

	/** 疆外: after scrolling the province grid, the province tapped before is unmarked when another is tapped. */
	@Test
	@Config(qualifiers = "h200dp")
	public void onlyLastProvinceStaysMarked() {
		Activity a = screen("TruckRegSelLocalActivity", JobSupport.PORT);
		GridView g = a.findViewById(R.id.truckregprovince);
		g.setSelection(3);
		JobSupport.idle();
		for (int p : new int[] {4, 5}) {
			// performItemClick needs the on-screen child, so the grid position is shifted by the
			// first visible position. outside_pro switches back to the province list after each
			// tap.
			g.performItemClick(g.getChildAt(p - g.getFirstVisiblePosition()), p, p);
			JobSupport.idle();
			JobSupport.tap(a, R.id.outside_pro);
		}
		// A marked province shows a ColorDrawable background on its name view; item 4 must have
		// lost it once item 5 was tapped.
		assertFalse(g.getChildAt(4 - g.getFirstVisiblePosition()).findViewById(R.id.localname_my).getBackground() instanceof ColorDrawable);
		assertTrue(g.getChildAt(5 - g.getFirstVisiblePosition()).findViewById(R.id.localname_my).getBackground() instanceof ColorDrawable);
	}

	/** On the owner's home: searching twice and a rotation leave one fragment of each kind. */
	@Test
	public void searchTwiceAndRotateKeepOneFragmentEach() {
		// A controller is built from the owner's intent so that the activity can be recreated
		// later.
		ActivityController<GoodsOwnMainActivity> c = Robolectric.buildActivity(GoodsOwnMainActivity.class,
				PublishSteps.ownerHome().getIntent()).setup();
		for (int i = 0; i < 2; i++) {
			JobSupport.tap(c.get(), R.id.truckly_tab_menu_bill);
			View tab = null;
			// Each round finds the search fragment that is currently shown, because after a search
			// an earlier one may remain hidden in the manager.
			for (Fragment f : c.get().getFragmentManager().getFragments())
				if (f instanceof TruckSearchGoodsFragment && !f.isHidden()) tab = f.getView();
			((TextView) tab.findViewById(R.id.txtFrom)).setText("新疆哈密");
			tab.findViewById(R.id.btnSearch).performClick();
			JobSupport.idle();
		}
		// Recreating the activity restores its fragments, and any creation on top of them would
		// show up as duplicates in the count below.
		c.recreate();
		Map<Class<?>, Integer> n = new HashMap<>();
		for (Fragment f : c.get().getFragmentManager().getFragments()) n.merge(f.getClass(), 1, Integer::sum);
		// The class counts must each be exactly 1; a missing class gives null and fails the check.
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(n.get(SendFragment.class), n.get(TruckSearchGoodsFragment.class),
				n.get(TruckBillFragmentList.class)));
	}

	/** In the real-time feed: without the call permission a tap asks for it; once granted it dials the bare number. */
	@Test
	public void feedCallAsksPermissionFirst() {
		Activity home = PublishSteps.ownerHome();
		String phone = home.getIntent().getStringExtra("username");
		// The load is published under the owner's own phone, so the number the feed dials is
		// known.
		JobSupport.publish(phone, home.getIntent().getStringExtra("guid"), "钢材", "新疆乌鲁木齐天山区", "新疆哈密伊州区", "平板车");
		Activity feed = PublishSteps.open(home, R.id.btnrealtime);
		ListView list = feed.findViewById(R.id.r_truck_seargoods_listview);
		// A fresh row view is built for position 1 and its phone view clicked, which runs the
		// row's click handler without layout.
		list.getAdapter().getView(1, null, list).findViewById(R.id.gownreal_goodsphone).performClick();
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(feed).getLastRequestedPermission().requestedPermissions[0]);
		// Without the permission, no call intent is started; only the permission request happens.
		assertNotEquals(Intent.ACTION_CALL, shadowOf(feed).getNextStartedActivity().getAction());
		shadowOf(feed.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		list.getAdapter().getView(1, null, list).findViewById(R.id.gownreal_goodsphone).performClick();
		assertEquals("tel:" + phone, shadowOf(feed).getNextStartedActivity().getDataString());
	}

	/** Types and lengths toggle in two grids (op 4); the form shows "types & lengths". */
	@Test
	public void pickTruckTypesAndLengths() {
		GownSendInfoActivity form = PublishSteps.open(PublishSteps.ownerHome(), R.id.btnleftsolidlay);
		pick(form, R.id.gownsendttype, p -> {
			item(p, R.id.truckType_SelView, 0);
			item(p, R.id.truckType_SelView, 3);
			// Tapping type 0 a second time unticks it, which leaves only type 3.
			item(p, R.id.truckType_SelView, 0);
			item(p, R.id.truckLength_SelView, 2);
			item(p, R.id.truckLength_SelView, 5);
			JobSupport.tap(p, R.id.gowntrucktypeselcom);
		});
		// The field shows the types, then " & ", then the lengths, in the order they were ticked.
		assertEquals("冷藏车 & 6.8米 13米", JobSupport.text(form, R.id.gownsendttype));
	}

	/** With the server out of reach: the type picker says so instead of staying empty. */
	@Test
	public void truckTypesWithoutServerTellSo() {
		screen("GownTruckTypeSElActivity", 1);
		assertEquals("网络链接错误，请稍后再试", JobSupport.dialogMessage());
	}

	/** The history row's button opens the form filled from that bill; publishing it adds a second load. */
	@Test
	public void publishAgainFillsForm() {
		Activity home = PublishSteps.ownerHome();
		GownSendInfoActivity form = PublishSteps.open(home, R.id.btnleftsolidlay);
		fill(form, JobSupport.picture(), JobSupport.picture());
		JobSupport.tap(form, R.id.gownsendsub);
		JobSupport.dialogOk();
		Activity history = PublishSteps.open(home, R.id.btnrightsolidlay);
		View row = PublishSteps.row(history, 0);
		String bill = text(row, R.id.gownhisbillguid);
		// The row's reset button starts the form from history, carrying that bill.
		row.findViewById(R.id.gownhisbaddreset).performClick();
		GownSendInfoActivity again = JobSupport.start(shadowOf(history).getNextStartedActivity());
		// The ids and the expected texts pair by index, so both arrays must keep the same order.
		int[] ids = {R.id.gownsendgname, R.id.gownsendsload, R.id.gownsendeload, R.id.gownsendgtype, R.id.gownsendvolume,
				R.id.gownsendweight, R.id.gownsendhigh, R.id.gownsendttype, R.id.gownsendpaytype, R.id.gownsendprice, R.id.gownsendnote};
		String[] shown = {"水泥", "新疆乌鲁木齐沙依巴克区解放路1号", "甘肃兰州西固区", "钢材", "12", "20.5", "4.5", "高栏车 厢式车 & 7.6米",
				"货到付款", "3000", "小心轻放"};
		for (int i = 0; i < ids.length; i++) assertEquals(shown[i], JobSupport.text(again, ids[i]));
		assertTrue(((CheckBox) again.findViewById(R.id.gownsendhighcb)).isChecked());
		// Only the price changes, which is what tells the new bill apart in the list.
		JobSupport.type(again, R.id.gownsendprice, "3200");
		JobSupport.tap(again, R.id.gownsendsub);
		assertEquals("货物信息已发布", JobSupport.dialogMessage());
		history = PublishSteps.open(home, R.id.btnrightsolidlay);
		assertEquals(2, PublishSteps.rows(history));
		// Row 0 must be the new load, because it shows the new price of 3200.
		row = PublishSteps.row(history, 0);
		assertEquals("运单金额:￥3200", text(row, R.id.gownhisprice));
		// the new load keeps the old one's pictures
		TruckGoodsAndBillCla tg = new TruckGoodsAndBillCla();
		List<Object> old = tg.getBillDetail(JobSupport.HOST, JobSupport.PORT, bill);
		List<Object> now = tg.getBillDetail(JobSupport.HOST, JobSupport.PORT, text(row, R.id.gownhisbillguid));
		// The sublist covers elements 13 to 15 of the bill detail, the end index being exclusive;
		// the new bill must hold the same three values as the old one.
		assertEquals(old.subList(13, 16), now.subList(13, 16));
	}
}
