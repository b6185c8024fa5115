/*
 * Checks how an owner's waybill screen splits loads between tab one, where a published load waits
 * with the drivers who took it, and tab two, where a driver has been chosen. Loads are published
 * and taken through JobSupport on the local server, and helpers from OwnerWaybillJobsTest open the
 * screen, switch tabs and read row text. Each test gets a new owner from JobSupport.
 */
package com.renlebex.self;

import static com.renlebex.self.OwnerWaybillJobsTest.acceptedLoad;
import static com.renlebex.self.OwnerWaybillJobsTest.longPressAndChoose;
import static com.renlebex.self.OwnerWaybillJobsTest.openWaybills;
import static com.renlebex.self.OwnerWaybillJobsTest.tab;
import static com.renlebex.self.OwnerWaybillJobsTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvivio.reg.TruckGoodsAndBillCla;
import com.example.yatransportandroidclient.JobSupport;
import com.example.yatransportandroidclient.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The state rules the two waybill tabs rest on: which tab a load is in, deletion, paging. */
@RunWith(RobolectricTestRunner.class)
public class WaybillTabRulesTest {

	@Before
	public void server() {
		JobSupport.startServer();
	}

	/**
	 * Publishes one load with a fixed start, destination and truck type. Only the goods name
	 * varies, and the paging test uses it to tell rows apart.
	 */
	private static void publish(Intent owner, String goods) {
		JobSupport.publish(owner.getStringExtra("username"), JobSupport.guid(owner), goods, "新疆乌鲁木齐天山区", "新疆喀什地区喀什市", "厢式货车");
	}

	@Test
	public void acceptedLoadLeavesTabOneWithTheDriverChosen() {
		Intent owner = JobSupport.owner(), first = JobSupport.driver(), second = JobSupport.driver();
		publish(owner, "钢材");
		JobSupport.takeNewestLoad(first, owner);
		JobSupport.takeNewestLoad(second, owner);
		// The single published load is row 0. Its driver list holds one row per driver who took
		// it, and the first row is expected to be the first driver.
		ListView one = openWaybills(owner).findViewById(R.id.gowntoponelist);
		LinearLayout drivers = one.getChildAt(0).findViewById(R.id.gownshownorevtruck);
		assertEquals(2, drivers.getChildCount());
		View firstRow = drivers.getChildAt(0);
		assertEquals(first.getStringExtra("username"), text(firstRow, R.id.gownselftbotruckphone));
		// Choosing the first driver empties tab one at once. Reopening the screen shows the server
		// agrees, and tab two then lists the load under that driver with its state label hidden.
		firstRow.findViewById(R.id.gownselftborevtruck).performClick();
		JobSupport.idle();
		assertEquals(0, one.getAdapter().getCount());
		android.app.Activity again = openWaybills(owner);
		assertEquals(0, ((ListView) again.findViewById(R.id.gowntoponelist)).getAdapter().getCount());
		ListView two = tab(again, R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		assertEquals(first.getStringExtra("username"), text(two.getChildAt(0), R.id.gownselftbotruckphone));
		assertEquals(View.GONE, two.getChildAt(0).findViewById(R.id.gown_selftst_billstat).getVisibility());
	}

	@Test
	public void deliveredLoadIsLabelledInTabTwo() {
		Intent owner = JobSupport.owner(), driver = JobSupport.driver();
		String bill = acceptedLoad(owner, driver, "钢材");
		// Completing the bill as the driver is expected to return 2, after which tab two labels
		// the row as delivered.
		assertEquals(2, new TruckGoodsAndBillCla().truckBillComplete(JobSupport.HOST, JobSupport.PORT, JobSupport.guid(driver), bill));
		ListView two = tab(openWaybills(owner), R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		assertEquals("订单已送达", text(two.getChildAt(0), R.id.gown_selftst_billstat));
	}

	@Test
	public void deletedWaybillIsGoneAndCannotBeDeletedTwice() {
		Intent owner = JobSupport.owner();
		acceptedLoad(owner, JobSupport.driver(), "钢材");
		// The screen is opened twice. Deleting through the fresh list succeeds, and deleting the
		// same row again through the stale list fails on the server, shows the error dialog and
		// leaves the stale row in place.
		ListView stale = tab(openWaybills(owner), R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		ListView two = tab(openWaybills(owner), R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		longPressAndChoose(two, 0, "删除订单");
		assertEquals(0, two.getAdapter().getCount());
		longPressAndChoose(stale, 0, "删除订单");
		assertEquals("数据删除错误，请稍后再试", JobSupport.dialogMessage());
		assertEquals(1, stale.getAdapter().getCount());
	}

	@Test
	public void tabOnePagesByTen() {
		Intent owner = JobSupport.owner();
		for (int i = 0; i < 11; i++) {
			publish(owner, "货" + i);
		}
		ListView one = openWaybills(owner).findViewById(R.id.gowntoponelist);
		assertEquals(10, one.getAdapter().getCount());
		// Eleven loads are one more than a page of ten. Selecting the tenth row fetches the next
		// page, and the wait ends once the eleventh row is in and the loading footer is gone. That
		// last row is the first load published, so the newest load comes first.
		one.setSelection(9);
		JobSupport.until(() -> one.getAdapter().getCount() > 10 && one.getFooterViewsCount() == 0);
		assertEquals(11, one.getAdapter().getCount());
		@SuppressWarnings("unchecked")
		Map<String, Object> last = (Map<String, Object>) one.getAdapter().getItem(10);
		assertEquals("货物名称:货0", last.get("gownhisgname"));
	}
}
