/*
 * Exercises the owner's waybill screen. Loads are published, taken and accepted through JobSupport
 * and direct server calls, and then GownSelfBillManageActivity is opened from the owner's home and
 * its two tab lists are read. Tab one holds loads that have no accepted driver yet, and tab two
 * holds accepted ones; acceptedLoad and the accept button move a bill from one to the other. Each
 * check after a server-side change opens a new waybill screen, so the lists reflect the server at
 * that moment.
 */
package com.renlebex.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yatransportandroidclient.JobSupport;
import com.elvivio.reg.TruckGoodsAndBillCla;
import com.example.yatransportandroidclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The goods owner's waybills, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class OwnerWaybillJobsTest {

	/**
	 * Runs before every test, so each test has the server up before it builds owners and drivers.
	 */
	@Before
	public void server() {
		JobSupport.startServer();
	}

	/** The owner's home (from the launcher) → SendFragment "我的运单" → GownSelfBillManageActivity as it was fired. */
	static Activity openWaybills(Intent ownerHome) {
		Activity home = JobSupport.start(ownerHome);
		JobSupport.tap(home, R.id.gownmybillm);
		return JobSupport.start(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * The tab must be tapped before its list is read; the tap is what shows that list.
	 */
	static ListView tab(Activity waybills, int tabId, int listId) {
		JobSupport.tap(waybills, tabId);
		return waybills.findViewById(listId);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** An owner with one published load that the given driver took and the owner accepted (op 21, op 11 as the app calls them). */
	static String acceptedLoad(Intent owner, Intent driver, String goods) {
		JobSupport.publish(owner.getStringExtra("username"), JobSupport.guid(owner), goods, "新疆乌鲁木齐天山区", "新疆喀什地区喀什市", "厢式货车");
		// The driver takes the owner's newest load, and the returned bill guid is the one to
		// accept.
		String bill = JobSupport.takeNewestLoad(driver, owner);
		// The test requires the accepting server call to return 2 for this bill and driver.
		assertEquals(2, new GownTopTabOperatorCla().noSelTruckDelItem(JobSupport.HOST, JobSupport.PORT, bill, "张三", JobSupport.guid(driver)));
		return bill;
	}

	@Test
	public void manageMyWaybills() {
		Intent owner = JobSupport.owner(), driver = JobSupport.driver();
		acceptedLoad(owner, driver, "钢材");
		JobSupport.publish(owner.getStringExtra("username"), JobSupport.guid(owner), "水泥", "新疆乌鲁木齐天山区", "新疆哈密地区哈密市", "平板车");
		Activity waybills = openWaybills(owner);
		// Only the cement load lacks an accepted driver, so tab one has one row.
		ListView one = waybills.findViewById(R.id.gowntoponelist);
		assertEquals(1, one.getAdapter().getCount());
		assertEquals("货物名称:水泥", text(one.getChildAt(0), R.id.gownselfgname));
		assertEquals("新疆哈密地区哈密市", text(one.getChildAt(0), R.id.truck_selfb_gelocation));
		ListView two = tab(waybills, R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		assertEquals(1, two.getAdapter().getCount());
		assertEquals("货物名称:钢材", text(two.getChildAt(0), R.id.gownselfgname));
		assertEquals(driver.getStringExtra("username"), text(two.getChildAt(0), R.id.gownselftbotruckphone));
	}

	@Test
	public void acceptADriverWhoApplied() {
		Intent owner = JobSupport.owner(), driver = JobSupport.driver();
		JobSupport.publish(owner.getStringExtra("username"), JobSupport.guid(owner), "钢材", "新疆乌鲁木齐天山区", "新疆喀什地区喀什市", "厢式货车");
		JobSupport.takeNewestLoad(driver, owner);
		Activity waybills = openWaybills(owner);
		ListView one = waybills.findViewById(R.id.gowntoponelist);
		View row = one.getChildAt(0);
		assertEquals("张三", text(row, R.id.gownselftbotruckrealname));
		// On tab one this button accepts the applying driver. The same id on tab two is the rating
		// button.
		row.findViewById(R.id.gownselftborevtruck).performClick();
		JobSupport.idle();
		// The accepted row leaves tab one at once, without reopening the screen.
		assertEquals(0, one.getAdapter().getCount());
		ListView two = tab(waybills, R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		assertEquals(1, two.getAdapter().getCount());
		assertEquals(driver.getStringExtra("username"), text(two.getChildAt(0), R.id.gownselftbotruckphone));
	}

	@Test
	public void deleteAWaybillThatHasATruck() {
		Intent owner = JobSupport.owner();
		acceptedLoad(owner, JobSupport.driver(), "钢材");
		ListView two = tab(openWaybills(owner), R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		longPressAndChoose(two, 0, "删除订单");
		assertEquals(0, two.getAdapter().getCount());
		// A reopened screen loads from the server, which shows the delete was stored and not only
		// removed from the adapter.
		assertEquals(0, tab(openWaybills(owner), R.id.gown_lytab_menu_topt, R.id.gowntoptwolist).getAdapter().getCount());
	}

	/** Long-presses row i of a list and picks the context-menu entry with the given title. */
	static void longPressAndChoose(ListView list, int i, String title) {
		// The menu shows up as an AlertDialog. Entries are matched by title, so their order does
		// not matter, and a title that is absent fails with an AssertionError.
		assertTrue(list.showContextMenuForChild(list.getChildAt(i)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int k = 0; k < items.getAdapter().getCount(); k++) {
			if (title.equals(String.valueOf(items.getAdapter().getItem(k)))) {
				shadowOf(menu).clickOnItem(k);
				JobSupport.idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	@Test
	public void rateADriver() {
		Intent owner = JobSupport.owner(), driver = JobSupport.driver();
		String bill = acceptedLoad(owner, driver, "钢材");
		ListView two = tab(openWaybills(owner), R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		// While the load is in transit, the rating button is hidden.
		assertEquals(View.GONE, two.getChildAt(0).findViewById(R.id.gownselftborevtruck).getVisibility()); // in transit
		// The driver marks the bill complete; the server call must return 2, and only a reopened
		// screen shows the rating button.
		assertEquals(2, new TruckGoodsAndBillCla().truckBillComplete(JobSupport.HOST, JobSupport.PORT, JobSupport.guid(driver), bill));
		Activity waybills = openWaybills(owner);
		two = tab(waybills, R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		View rate = two.getChildAt(0).findViewById(R.id.gownselftborevtruck);
		assertEquals(View.VISIBLE, rate.getVisibility());
		rate.performClick();
		Intent fired = shadowOf(waybills).getNextStartedActivity();
		Activity rating = JobSupport.start(fired);
		assertEquals("张三", JobSupport.text(rating, R.id.gown_selfassesT_name));
		assertEquals("0.0", JobSupport.text(rating, R.id.gown_selfassesT_level));
		// Tapping the stars in order ends on the fifth, which gives 5.0 on submit.
		for (int id : new int[] {R.id.gown_selfasses_one, R.id.gown_selfasses_two, R.id.gown_selfasses_three,
				R.id.gown_selfasses_four, R.id.gown_selfasses_five}) {
			JobSupport.tap(rating, id);
		}
		JobSupport.tap(rating, R.id.gown_selfasses_trucksub);
		assertEquals("评价已提交", JobSupport.dialogMessage());
		assertFalse(rating.findViewById(R.id.gown_selfasses_trucksub).isEnabled());
		// Starting the same intent again reloads the driver's level from the server, showing the
		// saved 5.0.
		assertEquals("5.0", JobSupport.text(JobSupport.start(fired), R.id.gown_selfassesT_level));
		two = tab(openWaybills(owner), R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		assertEquals(View.GONE, two.getChildAt(0).findViewById(R.id.gownselftborevtruck).getVisibility()); // rated
	}

	/** A star tapped again keeps its score; the score is the star's place (two stars = 0.4). */
	@Test
	public void starTappedAgainKeepsItsScore() {
		Activity rating = JobSupport.start(new Intent(RuntimeEnvironment.getApplication(), GownAssecsTruckActivity.class).putExtra("hostname", JobSupport.HOST)
				.putExtra("port", JobSupport.PORT).putExtra("userguid", JobSupport.guid(JobSupport.driver())).putExtra("doflag", 0));
		// Three taps on star two must leave its score at 0.4 rather than toggling it off.
		for (int k = 0; k < 3; k++) {
			JobSupport.tap(rating, R.id.gown_selfasses_two);
		}
		assertEquals("0.4", JobSupport.text(rating, R.id.gown_selfassesT_level));
	}

	/** After the screen is recreated (rotation) on tab two, one tab's list shows, not a new one over the restored ones. */
	@Test
	public void recreatedWaybillsShowOneTab() {
		Activity home = JobSupport.start(JobSupport.owner());
		JobSupport.tap(home, R.id.gownmybillm);
		ActivityController<GownSelfBillManageActivity> c = Robolectric.buildActivity(GownSelfBillManageActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		tab(c.get(), R.id.gown_lytab_menu_topt, R.id.gowntoptwolist);
		// Recreating on tab two restores the fragments; exactly one may be shown afterwards.
		c.recreate();
		JobSupport.idle();
		assertEquals(1, c.get().getFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());
	}
}
