/*
 * Exercises the driver's routes tab: creating routes through RoadMakeActivity and its place
 * picker, viewing goods that match a route in RoadGoodsActivity, and the failure path when a route
 * cannot be saved. Child screens are started by hand from the intents their parents fire, and
 * their results are handed back with receiveResult. The sequence tap, getNextStartedActivity,
 * start, receiveResult has to be kept or the parent never sees the child's answer. route() reads
 * one row of the routes list as a map with keys such as sposition, eposition and gcount.
 */
package com.elvivio.road;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.yatransportandroidclient.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** RoadMakeActivity and RoadGoodsActivity, from the driver's routes tab. */
@RunWith(RobolectricTestRunner.class)
public class RoadJobsTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	static Map<?, ?> route(ListView routes, int i) {
		// Rows of the routes list are maps keyed by field name.
		return (Map<?, ?>) routes.getAdapter().getItem(i);
	}

	@Test
	public void createRoutes() {
		Activity home = start(driver());
		tap(home, R.id.truckly_tab_menu_bill);
		tap(home, R.id.addMakeRoad);
		Intent makeIntent = shadowOf(home).getNextStartedActivity();
		RoadMakeActivity make = start(makeIntent);
		// Submitting before any place is chosen only shows a toast.
		tap(make, R.id.tkroadselsub);
		assertEquals("请选择始发地和目的地", ShadowToast.getTextOfLatestToast());
		// picks[n] goes to sides[n]: n=0 and n=1 add the starts 碑林区 and 渭滨区, n=2 sets the end 涪城区.
		String[][] picks = {{"陕西", "西安", "碑林区"}, {"陕西", "宝鸡", "渭滨区"}, {"四川", "绵阳", "涪城区"}};
		int[] sides = {R.id.trselstartRoad, R.id.trselstartRoad, R.id.trselendRoad};
		for (int n = 0; n < 3; n++) {
			tap(make, sides[n]);
			Intent pickIntent = shadowOf(make).getNextStartedActivity();
			Activity pick = start(pickIntent);
			tapItem(pick.findViewById(R.id.truckregprovince), picks[n][0]);
			tapItem(pick.findViewById(R.id.truckregcity), picks[n][1]);
			tapItem(pick.findViewById(R.id.truckregdistrict), picks[n][2]);
			// The picker's own result code and intent are passed back, as the system would do when
			// it finishes.
			shadowOf(make).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		}
		// the second start place is removed again with its chip's delete button
		AdapterView<?> starts = make.findViewById(R.id.roadselstartPo);
		// Deleting row 1 leaves only 碑林区 as a start, so one route 碑林区→涪城区 is expected below rather
		// than two.
		starts.getAdapter().getView(1, null, starts).findViewById(R.id.mkroaddelbt).performClick();
		tap(make, R.id.tkroadselsub);
		// The make screen's result is forwarded to home, which then lists the saved route.
		shadowOf(home).receiveResult(makeIntent, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
		ListView routes = home.findViewById(R.id.markroadlist);
		assertEquals(1, routes.getAdapter().getCount());
		// Positions are stored as province, city and district joined without separators.
		assertEquals(Arrays.asList("陕西西安碑林区", "四川绵阳涪城区"), Arrays.asList(route(routes, 0).get("sposition"), route(routes, 0).get("eposition")));
	}

	@Test
	public void viewGoodsOnOneRoute() {
		Intent oi = owner();
		Intent hi = driver();
		// The route and goods are created directly on the server; the route has only province and
		// city while the goods carry districts, and they still match.
		makeRoute(guid(hi), "四川成都", "河南郑州");
		publish(oi.getStringExtra("username"), guid(oi), "茶叶", "四川成都武侯区", "河南郑州二七区", "厢式车");
		Activity home = start(hi);
		tap(home, R.id.truckly_tab_menu_bill);
		ListView routes = home.findViewById(R.id.markroadlist);
		// gcount is a string; one matching goods item is expected.
		assertEquals("1", route(routes, 0).get("gcount"));
		routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
		Intent fired = shadowOf(home).getNextStartedActivity();
		RoadGoodsActivity rg = start(fired);
		ListView goods = rg.findViewById(R.id.roadgoodsview);
		assertEquals(Arrays.asList("货物名称:茶叶"), goodsNames(goods));
		goodsRow(goods, "茶叶").findViewById(R.id.truck_goods_detail).performClick();
		// The detail screen shows the full start location, district included.
		assertEquals("四川成都武侯区", text(start(shadowOf(rg).getNextStartedActivity()), R.id.truck_goodsda_sLoca));
		tap(rg, R.id.roadgoodsbk);
		// Back from the goods screen sets result code 1; forwarding it to home must leave the
		// single route in place.
		assertEquals(1, shadowOf(rg).getResultCode());
		shadowOf(home).receiveResult(fired, 1, shadowOf(rg).getResultIntent());
		assertEquals(1, routes.getAdapter().getCount());
	}

	@Test
	public void routesThatCannotBeSentKeepTheFormOpen() {
		// Port 1 is used so the save request cannot reach the server.
		Intent i = new Intent().setClassName("com.example.yatransportandroidclient", RoadMakeActivity.class.getName())
				.putExtra("hostname", HOST).putExtra("port", 1).putExtra("userid", guid(driver()));
		RoadMakeActivity make = start(i);
		for (int side : new int[] {R.id.trselstartRoad, R.id.trselendRoad}) {
			tap(make, side);
			// Result code 8 with localstr supplies a picker answer without starting the picker.
			shadowOf(make).receiveResult(shadowOf(make).getNextStartedActivity(), 8, new Intent().putExtra("localstr", "陕西西安"));
		}
		tap(make, R.id.tkroadselsub);
		assertEquals("路线保存失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// On failure the form stays open with a toast, so the user can retry.
		assertFalse(make.isFinishing());
	}
}
