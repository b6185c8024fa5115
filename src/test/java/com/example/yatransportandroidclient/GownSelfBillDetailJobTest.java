/*
 * Checks the owner's own load detail, opened from the publishing history, before and after a
 * driver takes the load. detail() walks home, history, first row's detail button, then starts the
 * screen that button fires, so calling it again yields a freshly loaded detail. The first half
 * compares fourteen fields with what publish() sent; the second half lets a driver take the load
 * and the owner accept him through direct client calls, then checks the in-transit state and the
 * driver's name and phone.
 */
package com.example.yatransportandroidclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvivio.reg.TruckGoodsAndBillCla;
import com.renlebex.pack.PublishSteps;
import com.renlebex.self.GownTopTabOperatorCla;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My load's detail from the publishing history (ops 12, 16), before and after a driver takes it. */
@RunWith(RobolectricTestRunner.class)
public class GownSelfBillDetailJobTest {

	private static Activity detail(Activity home) {
		Activity history = PublishSteps.open(home, R.id.btnrightsolidlay);
		// Row 0 of the history list is used, so the load published just before must be the one
		// that row shows.
		PublishSteps.row(history, 0).findViewById(R.id.gownhistory_billdetail).performClick();
		return JobSupport.start(shadowOf(history).getNextStartedActivity());
	}

	@Test
	public void myLoadDetailShowsFieldsAndState() {
		Activity home = PublishSteps.ownerHome();
		String phone = home.getIntent().getStringExtra("username");
		JobSupport.publish(phone, home.getIntent().getStringExtra("guid"), "钢管", "新疆乌鲁木齐天山区", "新疆哈密伊州区", "平板车");
		Activity d = detail(home);
		String[] shown = {"货物名称:钢管", "新疆乌鲁木齐天山区", "新疆哈密伊州区", "800.0元", "5.0(吨)", "10.0(立方)", "建材", "不限", "平板车",
				"9.6米", "不限", phone, "张三", "尚未接单"};
		int[] ids = {R.id.gown_selfbinfogname, R.id.gown_selfbinfosLoca, R.id.gown_selfbinfoeLoca, R.id.gown_selfbinfogPrice,
				R.id.gown_selfbinfo_gweight, R.id.gown_selfbinfo_gnotsize, R.id.gown_selfbinfo_gtype, R.id.gown_selfnotruck_limithight,
				R.id.gown_selfbinfo_ntrucktype, R.id.gown_selfbinfo_ntruckleng, R.id.txvPay, R.id.goodsmore_hzphonetv,
				R.id.gown_selfbinfo_grealname, R.id.goodsmore_billstatetv};
		// ids and shown are parallel arrays matched by index; for example the price typed as "800"
		// in publish() must show as "800.0元" and the weight "5" as "5.0(吨)".
		for (int i = 0; i < ids.length; i++) assertEquals(shown[i], JobSupport.text(d, ids[i]));
		// The selected-truck section stays hidden while no driver is attached to the load.
		assertEquals(View.GONE, d.findViewById(R.id.gown_selfbillselT_detail).getVisibility());
		// a driver takes it (op 21) and the owner accepts him (op 11): the detail shows the driver and "in transit"
		Intent driver = JobSupport.driver();
		// The bill guid comes from the extras the history row put on the detail intent, so both
		// client calls act on the load shown.
		String bill = d.getIntent().getStringExtra("billguid");
		new TruckGoodsAndBillCla().TruckReciveBill(JobSupport.HOST, JobSupport.PORT, JobSupport.guid(driver), bill,
				driver.getStringExtra("username"));
		// "张三" is the real name completeProfile() gives every driver it sets up, and it is what
		// the detail later shows.
		new GownTopTabOperatorCla().noSelTruckDelItem(JobSupport.HOST, JobSupport.PORT, bill, "张三", JobSupport.guid(driver));
		// The earlier detail screen holds the old state, so the history is walked again to load
		// the changed bill.
		d = detail(home);
		assertEquals("hastruck", d.getIntent().getStringExtra("doflag"));
		assertEquals("订单运输中", JobSupport.text(d, R.id.goodsmore_billstatetv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.gown_selfbillselT_detail).getVisibility());
		assertEquals("张三", JobSupport.text(d, R.id.gown_selfbinfo_gTrealname));
		assertEquals(driver.getStringExtra("username"), JobSupport.text(d, R.id.goodsmore_truckphonetv));
	}
}
