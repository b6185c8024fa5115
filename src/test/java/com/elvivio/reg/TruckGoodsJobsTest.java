/*
 * Robolectric job tests of the driver's home. They cover the goods detail and its state after the
 * owner side acts on the load, the sound played when a matching load appears, taking loads from
 * the list and from the detail, the poll and wake lock stopping on leave, a new search replacing
 * the old result list, and the two goods list fragments hosted in a bare activity. Most tests
 * build a route and its loads through homeWithLoads, act on rows found by goods name, and feed the
 * results of started activities back with receiveResult.
 */
package com.elvivio.reg;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.yatransportandroidclient.R;
import com.elvivio.view.TruckSearGoodsFragmentList;
import com.renlebex.self.GownTopTabOperatorCla;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/** Detail, sound on new goods, take a load, from the driver's home. */
@RunWith(RobolectricTestRunner.class)
public class TruckGoodsJobsTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	/** A driver with route from → to, an owner's load on it; returns the driver's home showing its goods tab. */
	static TruckMainManageActivity homeWithLoads(Intent hi, String from, String to, String... goods) {
		Intent oi = owner();
		makeRoute(guid(hi), from, to);
		// Every load is published exactly on the route's from and to, always with truck type 高栏车.
		for (String g : goods) publish(oi.getStringExtra("username"), guid(oi), g, from, to, "高栏车");
		return start(hi);
	}

	@Test
	public void viewGoodsDetail() {
		Intent hi = driver();
		TruckMainManageActivity home = homeWithLoads(hi, "甘肃酒泉敦煌市", "陕西西安雁塔区", "枸杞");
		ListView list = home.findViewById(R.id.truck_mategoods_listview);
		goodsRow(list, "枸杞").findViewById(R.id.truck_goods_detail).performClick();
		Intent fired = shadowOf(home).getNextStartedActivity();
		TruckGoodsDetailActivity d = start(fired);
		// Joining the fields with | lets one assertion show every field that differs.
		assertEquals("枸杞|甘肃酒泉敦煌市|陕西西安雁塔区|￥800元|高栏车|9.6米|尚未接单|天山信息部|张三", String.join("|",
				text(d, R.id.truck_goodsda_gname), text(d, R.id.truck_goodsda_sLoca), text(d, R.id.truck_goodsda_eLoca),
				text(d, R.id.truck_goodsda_gPrice), text(d, R.id.gown_selfbinfo_ntrucktype), text(d, R.id.gown_selfbinfo_ntrucklength),
				text(d, R.id.Tgoodsmore_billstatetv), text(d, R.id.truck_unitinfo_name), text(d, R.id.truck_goodsda_grealname)));
		// The assignment block stays hidden while no driver holds the load.
		assertEquals(View.GONE, d.findViewById(R.id.Truck_selfbillselT_detail).getVisibility());
		// once the owner has given the load to this driver, the detail shows the state and the driver (op 16)
		tap(d, R.id.truck_goodsdeta_revbill);
		// The owner-side call, given the bill, the name 张三 and this driver's guid, is expected to
		// answer 2; the detail is then started again so it rereads the bill.
		assertEquals(2, new GownTopTabOperatorCla().noSelTruckDelItem(HOST, PORT, fired.getStringExtra("billguid"), "张三", guid(hi)));
		d = start(fired);
		assertEquals("订单运输中", text(d, R.id.Tgoodsmore_billstatetv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.Truck_selfbillselT_detail).getVisibility());
		assertEquals(hi.getStringExtra("username"), text(d, R.id.Tgoodsmore_truckphonetv));
	}

	@Test
	public void hearSoundWhenNewGoodsAppearOnMyRoutes() {
		Intent hi = driver();
		TruckMainManageActivity home = homeWithLoads(hi, "青海海东乐都区", "甘肃张掖甘州区");
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		// Turning descriptors into "asset@offset" keys makes the source the app opens from the
		// asset equal the one built below.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		DataSource sound;
		try (AssetFileDescriptor afd = home.getAssets().openFd("zousasound.mp3")) {
			sound = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Registers a 1000 ms duration and no preparation delay for this source, so the shadow
		// player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// The route has no loads yet, so 30 seconds of polling must create no player.
		assertTrue(players.isEmpty());
		Intent oi = owner();
		publish(oi.getStringExtra("username"), guid(oi), "青稞", "青海海东乐都区", "甘肃张掖甘州区", "平板车");
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		// One new matching load plays the asset once and leaves that player started.
		assertEquals(1, players.size());
		assertEquals(sound, players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void takeLoad() {
		Intent hi = driver();
		TruckMainManageActivity home = homeWithLoads(hi, "广东广州白云区", "河南洛阳涧西区", "瓷砖", "木材");
		ListView list = home.findViewById(R.id.truck_mategoods_listview);
		View row = goodsRow(list, "瓷砖");
		row.findViewById(R.id.truck_goods_revbill).performClick();
		assertEquals("提交成功，请等待货主确认", dialogMessage());
		// A second tap on the same row is refused as already submitted.
		row.findViewById(R.id.truck_goods_revbill).performClick();
		assertEquals("该货物您已提交过，请等待货主确认", dialogMessage());
		// from the detail: OK closes it with 201 and the list is loaded again without the loads taken
		goodsRow(list, "木材").findViewById(R.id.truck_goods_detail).performClick();
		Intent fired = shadowOf(home).getNextStartedActivity();
		TruckGoodsDetailActivity d = start(fired);
		tap(d, R.id.truck_goodsdeta_revbill);
		assertEquals("提交成功，请等待货主确认", dialogMessage());
		dialogOk();
		assertEquals(201, shadowOf(d).getResultCode());
		shadowOf(home).receiveResult(fired, 201, shadowOf(d).getResultIntent());
		// Both the load taken from the row and the one taken from the detail must be gone after
		// the reload.
		assertFalse(goodsNames(list).contains("货物名称:瓷砖") || goodsNames(list).contains("货物名称:木材"));
		// a driver whose profile is incomplete is sent to complete it
		Intent hi2 = logIn(register(1));
		Activity home2 = homeWithLoads(hi2, "广东广州白云区", "河南洛阳涧西区", "纸箱");
		ListView list2 = home2.findViewById(R.id.truck_mategoods_listview);
		goodsRow(list2, "纸箱").findViewById(R.id.truck_goods_revbill).performClick();
		assertEquals("请先完善个人信息", dialogMessage());
		dialogOk();
		Intent reg = shadowOf(home2).getNextStartedActivity();
		assertEquals(TruckReginfoSetActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals(1, reg.getIntExtra("autotype", 0));
		start(reg);
	}

	/** Leaving the home stops its 30 s poll (no sound for goods published afterwards) and releases its wake lock. */
	@Test
	public void leavingHomeStopsPollAndWakeLock() {
		Intent hi = driver();
		makeRoute(guid(hi), "宁夏银川兴庆区", "内蒙古包头昆都仑区");
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		// Runs the whole lifecycle from setup to destroy before any load is published.
		Robolectric.buildActivity(TruckMainManageActivity.class, hi).setup().pause().stop().destroy();
		// The most recent wake lock must no longer be held once destroy has run.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent oi = owner();
		publish(oi.getStringExtra("username"), guid(oi), "枸杞", "宁夏银川兴庆区", "内蒙古包头昆都仑区", "平板车");
		// The load matches the route, so a player created here would mean the poll outlived the
		// activity.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(players.isEmpty());
	}

	/** A second search replaces the first result list instead of stacking another one over it. */
	@Test
	public void searchAgainReplacesResultList() {
		TruckMainManageActivity home = start(driver());
		home.initBillFragment("新疆哈密", "新疆吐鲁番", "高栏车&");
		// The same search runs twice, then one idle lets the pending fragment work finish, after
		// which exactly one TruckBillFragmentList may remain.
		home.initBillFragment("新疆哈密", "新疆吐鲁番", "高栏车&");
		idle();
		int lists = 0;
		for (Fragment f : home.getFragmentManager().getFragments()) if (f instanceof TruckBillFragmentList) lists++;
		assertEquals(1, lists);
	}

	/** Hosts a goods list fragment for the driver (home intent hi) in a bare activity; returns its list. */
	static ListView host(Fragment f, Intent hi) {
		Bundle b = new Bundle();
		b.putString("hostname", HOST);
		b.putInt("port", PORT);
		b.putString("username", hi.getStringExtra("username"));
		b.putString("userguid", guid(hi));
		f.setArguments(b);
		// commitNow attaches the fragment under android.R.id.content synchronously, so its view
		// exists once the looper is idled.
		Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		idle();
		return f.getView().findViewById(R.id.truck_seargoods_listview);
	}

	/** The two goods list fragments no screen opens today: load-more reads the next page; a refresh, and 201 from the detail, show new goods. */
	@Test
	public void goodsListFragmentsPageAndRefresh() {
		Intent hi = driver(), oi = owner();
		// For username "u1" the tag is "货物名称:u1-", and substring(5) drops the five-character
		// label, so the loads are named "u1-0" to "u1-10".
		String tag = "货物名称:" + hi.getStringExtra("username") + "-";
		for (int i = 0; i < 11; i++) publish(oi.getStringExtra("username"), guid(oi), tag.substring(5) + i, "山西大同平城区", "河北唐山路北区", "高栏车");
		TruckSearGoodsFragment f = new TruckSearGoodsFragment();
		ListView list = host(f, hi);
		drag(list);
		List<Object> mine = new ArrayList<>(goodsNames(list));
		// Rows of other loads on the same route are removed; 11 distinct names in 11 rows means
		// every page was read once and no row repeated.
		mine.removeIf(n -> !String.valueOf(n).startsWith(tag));
		assertEquals(11, new java.util.HashSet<>(mine).size());
		assertEquals(11, mine.size());
		// with RefreshListView on the list (none is attached today), a downward drag from the list's end starts no refresh
		new com.landerex.pack.RefreshListView(list, f.getActivity().getLayoutInflater(), f);
		long t = android.os.SystemClock.uptimeMillis();
		// Eleven events: down at y 10, moves 40 px apart, and up at y 410.
		for (int i = 0; i <= 10; i++) list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * i, i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, 10, 10 + 40 * i, 0));
		idle();
		// The last header is the refresh header, whose tip must still show the pull-to-refresh
		// prompt, meaning no refresh began.
		View head = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
		assertEquals("下拉可以刷新", ((android.widget.TextView) head.findViewById(R.id.tips)).getText().toString());
		publish(oi.getStringExtra("username"), guid(oi), tag.substring(5) + "a", "山西大同平城区", "河北唐山路北区", "高栏车");
		// After the fragment's refresh, the newest load leads the list.
		f.refreshListViewData();
		assertEquals(tag + "a", goodsNames(list).get(0));

		TruckSearGoodsFragmentList g = new TruckSearGoodsFragmentList();
		list = host(g, hi);
		publish(oi.getStringExtra("username"), guid(oi), tag.substring(5) + "b", "山西大同平城区", "河北唐山路北区", "高栏车");
		g.refreshListViewData();
		assertEquals(tag + "b", goodsNames(list).get(0));
		publish(oi.getStringExtra("username"), guid(oi), tag.substring(5) + "c", "山西大同平城区", "河北唐山路北区", "高栏车");
		// Calls the result handler directly as if the detail had returned 201, then drags; load c
		// must lead the list.
		g.onActivityResult(222, 201, null);
		drag(list);
		assertEquals(tag + "c", goodsNames(list).get(0));
	}
}
