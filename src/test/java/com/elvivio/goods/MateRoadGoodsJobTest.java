package com.elvivio.goods;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.example.yatransportandroidclient.R;
import com.elvivio.reg.TruckMainManageActivity;

import freightstub.FreightServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The goods on my routes, on the driver's home. */
@RunWith(RobolectricTestRunner.class)
public class MateRoadGoodsJobTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void browseGoodsMatchingMyRoutes() {
		Intent oi = owner(), hi = driver();
		String owner = oi.getStringExtra("username");
		makeRoute(guid(hi), "陕西宝鸡", "四川绵阳");
		makeRoute(guid(hi), "河南郑州", "陕西西安");
		publish(owner, guid(oi), "苹果", "陕西宝鸡金台区", "四川绵阳游仙区", "冷藏车");
		publish(owner, guid(oi), "面粉", "河南郑州中原区", "陕西西安新城区", "厢式车");
		Activity home = start(hi);
		ListView list = home.findViewById(R.id.truck_mategoods_listview);
		// Newest first: 面粉 was published after 苹果.
		assertEquals(Arrays.asList("货物名称:面粉", "货物名称:苹果"), goodsNames(list));
		// a load published later shows after pulling the list down
		publish(owner, guid(oi), "猕猴桃", "陕西宝鸡陈仓区", "四川绵阳涪城区", "冷藏车");
		pullDown(list);
		assertEquals(Arrays.asList("货物名称:猕猴桃", "货物名称:面粉", "货物名称:苹果"), goodsNames(list));
	}

	/** Pulls the list down past its header, lets go and waits until the refresh is complete. */
	static void pullDown(ListView list) {
		pull(list);
		idle();
	}

	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 14; i++) {
			// Fifteen events 50 ms apart. The y position goes from 50 down to 440 in 30 px steps,
			// and the UP event at step 14 stays at 440, so the list is released 390 px below the
			// press.
			MotionEvent ev = MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 14 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 50 + 30 * Math.min(i, 13), 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	/** A pull made while the tab's first load is still waiting for the server does not crash and lists each load once. */
	@Test
	public void pullBeforeTheFirstLoadEnds() throws Exception {
		Intent oi = owner(), hi = driver();
		makeRoute(guid(hi), "黑龙江哈尔滨", "吉林长春");
		makeRoute(guid(hi), "黑龙江大庆", "吉林四平");
		publish(oi.getStringExtra("username"), guid(oi), "土豆", "黑龙江哈尔滨道里区", "吉林长春朝阳区", "厢式车");
		ActivityController<TruckMainManageActivity> home = Robolectric.buildActivity(TruckMainManageActivity.class, hi).create();
		// Relies on the stub server holding this same monitor while it answers, so the block below
		// can delay the reply.
		Field store = FreightServer.class.getDeclaredField("STORE");
		store.setAccessible(true);
		ListView list;
		synchronized (store.get(null)) { // the server answers the tab's first load only after the pull
			home.start().postCreate(null).resume().visible();
			list = home.get().findViewById(R.id.truck_mategoods_listview);
			pull(list);
			ShadowLooper.idleMainLooper();
		}
		// Once the lock is released, both the first load and the refresh complete. The single row
		// shows they did not add the load twice.
		idle();
		assertEquals(Arrays.asList("货物名称:土豆"), goodsNames(list));
	}

	@Test
	public void refreshedListShowsTheLoadsLeft() {
		Intent oi = owner(), hi = driver();
		String owner = oi.getStringExtra("username");
		makeRoute(guid(hi), "湖北宜昌", "湖南岳阳");
		publish(owner, guid(oi), "柑橘", "湖北宜昌夷陵区", "湖南岳阳岳阳楼区", "冷藏车");
		Activity home = start(hi);
		ListView list = home.findViewById(R.id.truck_mategoods_listview);
		// the fragment's own refresh (RefreshDataViewInterface) hands the adapter the new rows
		publish(owner, guid(oi), "茶油", "湖北宜昌西陵区", "湖南岳阳君山区", "冷藏车");
		((MateRoadGoods) home.getFragmentManager().findFragmentById(R.id.Tfragment_container)).refreshListViewData();
		assertEquals(Arrays.asList("货物名称:茶油", "货物名称:柑橘"), goodsNames(list));
		// once the driver has applied for both, pulling down leaves no row, and the list view knows it
		goodsRow(list, "茶油").findViewById(R.id.truck_goods_revbill).performClick();
		goodsRow(list, "柑橘").findViewById(R.id.truck_goods_revbill).performClick();
		// A pull after applying for both must drop them from the list.
		pullDown(list);
		assertEquals(Arrays.asList(), goodsNames(list));
		// ListView keeps its own item count until the adapter reports a change, so equal counts
		// show the change was reported.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}
}
