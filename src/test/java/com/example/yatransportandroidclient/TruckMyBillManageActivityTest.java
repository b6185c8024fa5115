/*
 * Follows a driver's waybills through their states in the list opened from the 我的 tab. takeLoad
 * creates each waybill in three steps: a new owner publishes a load, the driver takes the newest
 * bill and, if requested, the owner accepts it. It asserts the exact return code of each server
 * call. openWaybills is called again whenever a test needs the state as the server now holds it.
 * row builds one row straight from the adapter, so its texts and buttons can be checked without
 * laying out the list.
 */
package com.example.yatransportandroidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvivio.reg.TruckGoodsAndBillCla;
import com.renlebex.history.listview.GownHistoryDataServer;
import com.renlebex.self.GownAssecsTruckActivity;
import com.renlebex.self.GownTopTabOperatorCla;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The driver's waybills from the launcher ("我的" → "我的运单"), and the row's rules by state. */
@RunWith(RobolectricTestRunner.class)
public class TruckMyBillManageActivityTest {

	@BeforeClass
	public static void server() {
		JobSupport.startServer();
	}

	/** A new owner publishes a load and the driver takes it (op 21); the owner accepts it (op 11) when asked. */
	private static String takeLoad(String driverPhone, String driverGuid, boolean accept) {
		String owner = JobSupport.register(0);
		String ownerGuid = JobSupport.guid(JobSupport.logIn(owner));
		JobSupport.publish(owner, ownerGuid, "钢材", "新疆乌鲁木齐天山区", "新疆喀什地区喀什市", "厢式车");
		// Reads page 0 of the owner's history and takes the first entry's bill guid. The owner was
		// just registered, so that entry is the load published above.
		String bill = (String) new GownHistoryDataServer().getHistoryData(0, 0, JobSupport.HOST, JobSupport.PORT,
				ownerGuid, owner, 0).get(0).get("gownhisbillguid");
		// The driver takes the bill; TruckReciveBill must return 1.
		assertEquals(1, new TruckGoodsAndBillCla().TruckReciveBill(JobSupport.HOST, JobSupport.PORT, driverGuid, bill, driverPhone));
		if (accept) {
			// Acceptance must return 2. It is skipped when a test needs a bill still waiting for
			// the owner.
			assertEquals(2, new GownTopTabOperatorCla().noSelTruckDelItem(JobSupport.HOST, JobSupport.PORT, bill, "张三", driverGuid));
		}
		return bill;
	}

	/** Driver's home → "我的" tab → "我的运单". */
	private static TruckMyBillManageActivity openWaybills(String driverPhone) {
		Activity home = JobSupport.myTab(driverPhone);
		JobSupport.tap(home, R.id.gownmybillpoint);
		// The tap fires an intent, which is started here and returned typed as the waybill screen.
		return JobSupport.start(shadowOf(home).getNextStartedActivity());
	}

	private static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.truckmybilllist);
		// No convertView is passed, so each call inflates a new row. A test that clicks a row
		// keeps that same view object to see its update.
		return list.getAdapter().getView(i, null, list);
	}

	private static String state(View row) {
		return ((android.widget.TextView) row.findViewById(R.id.gown_selftst_billstat)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void driverCompletesAndDeletesWaybill() {
		Intent home = JobSupport.driver();
		String phone = home.getStringExtra("username");
		takeLoad(phone, JobSupport.guid(home), true);
		TruckMyBillManageActivity bills = openWaybills(phone);
		View row = row(bills, 0);
		assertEquals("运单状态:运输中", state(row));
		// The detail opened from the waybill list is expected to hide its take-bill button.
		row.findViewById(R.id.truck_goods_detail).performClick(); // read-only detail, ops 22 and 16
		Activity detail = JobSupport.start(shadowOf(bills).getNextStartedActivity());
		assertEquals("订单运输中", JobSupport.text(detail, R.id.Tgoodsmore_billstatetv));
		assertEquals(View.GONE, detail.findViewById(R.id.truck_goodsdeta_revbill).getVisibility());
		row.findViewById(R.id.truck_bill_complete).performClick(); // op 24
		// Completing updates the row in place without reloading, and the new label has no 运单状态:
		// prefix.
		assertEquals("订单已送达", state(row));

		// The reopened list reads the state back from the server, now 已完成.
		bills = openWaybills(phone);
		row = row(bills, 0);
		assertEquals("运单状态:已完成", state(row));
		row.findViewById(R.id.truck_billmang_del).performClick();
		assertEquals("确认删除该运单", JobSupport.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the delete finish before the rows are counted.
		JobSupport.idle(); // op 25
		assertEquals(0, ((ListView) bills.findViewById(R.id.truckmybilllist)).getAdapter().getCount());
		// A freshly opened list must also be empty, which shows the delete reached the server.
		assertEquals(0, ((ListView) openWaybills(phone).findViewById(R.id.truckmybilllist)).getAdapter().getCount());
	}

	@Test
	public void rowActionsFollowState() {
		Intent home = JobSupport.driver();
		String phone = home.getStringExtra("username");
		// First bill: accepted, then completed directly through truckBillComplete, which must
		// return 2.
		String delivered = takeLoad(phone, JobSupport.guid(home), true);
		assertEquals(2, new TruckGoodsAndBillCla().truckBillComplete(JobSupport.HOST, JobSupport.PORT, JobSupport.guid(home), delivered));
		// The second bill stays in transit; the third is never accepted by its owner.
		takeLoad(phone, JobSupport.guid(home), true);
		takeLoad(phone, JobSupport.guid(home), false);
		TruckMyBillManageActivity bills = openWaybills(phone);
		// Rows are newest first, so index 0 is the unaccepted bill and index 2 the delivered one.
		View pending = row(bills, 0), transit = row(bills, 1), done = row(bills, 2); // newest first
		assertEquals("运单状态:货主未同意接单", state(pending));
		// Of these three rows, complete shows only on the row in transit. Delete shows on the
		// pending and done rows.
		assertTrue(!shown(pending, R.id.truck_bill_complete) && shown(pending, R.id.truck_billmang_del));
		assertTrue(shown(transit, R.id.truck_bill_complete) && !shown(transit, R.id.truck_billmang_del));
		assertTrue(!shown(done, R.id.truck_bill_complete) && shown(done, R.id.truck_billmang_del));
		assertTrue(!shown(pending, R.id.truck_assess_gown) && !shown(transit, R.id.truck_assess_gown));

		// a delivered load can rate its goods owner once
		done.findViewById(R.id.truck_assess_gown).performClick();
		GownAssecsTruckActivity rate = JobSupport.start(shadowOf(bills).getNextStartedActivity());
		// Both rating choices are tapped before submitting.
		JobSupport.tap(rate, R.id.gown_selfasses_one);
		JobSupport.tap(rate, R.id.gown_selfasses_two);
		JobSupport.tap(rate, R.id.gown_selfasses_trucksub); // op 15
		assertEquals("评价已提交", JobSupport.dialogMessage());
		// After rating, the reopened list hides the rating button on the delivered row.
		assertTrue(!shown(row(openWaybills(phone), 2), R.id.truck_assess_gown));
	}
}
