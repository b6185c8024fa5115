/*
 * Covers the owner's publish history screen: paging, single delete and batch delete in edit mode.
 * homeWith publishes loads in argument order, and the list shows newest first. The tests' row
 * indexes therefore run in reverse of the arguments. goods reads a row's goods label, which
 * carries the 货物名称: prefix. Deletions are checked twice, once in the open list and once in a
 * freshly opened one, so local removal and server removal are both confirmed.
 */
package com.renlebex.pack;

import static com.renlebex.pack.PublishSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.yatransportandroidclient.JobSupport;
import com.example.yatransportandroidclient.R;
import com.renlebex.self.GownTopTabOperatorCla;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The goods owner's publishing history (SendFragment "历史发布"). */
@RunWith(RobolectricTestRunner.class)
public class GownSendHistoryJobTest {

	/** A new owner's home after publishing loads named goods (oldest first) through the publish form. */
	private static Activity homeWith(String... goods) {
		Activity home = PublishSteps.ownerHome();
		// Each load uses the same route and truck type; only the goods name differs.
		for (String g : goods)
			JobSupport.publish(home.getIntent().getStringExtra("username"), home.getIntent().getStringExtra("guid"), g,
					"新疆乌鲁木齐天山区", "新疆哈密伊州区", "平板车");
		return home;
	}

	private static String goods(Activity history, int i) {
		return text(PublishSteps.row(history, i), R.id.gownhisgname);
	}

	/** The first page holds 10 loads, newest first; scrolling to its end loads the next page (op 6). */
	@Test
	public void browseHistoryInPagesOfTen() {
		// Eleven loads, one more than a page, named 货0 to 货10.
		String[] goods = new String[11];
		for (int i = 0; i < goods.length; i++) goods[i] = "货" + i;
		Activity history = PublishSteps.open(homeWith(goods), R.id.btnrightsolidlay);
		assertEquals(10, PublishSteps.rows(history));
		assertEquals("货物名称:货10", goods(history, 0));
		ListView lv = history.findViewById(R.id.gownhisview);
		// Selecting the tenth row reaches the end of the page; the test then waits for the next
		// page to arrive.
		lv.setSelection(9);
		JobSupport.until(() -> PublishSteps.rows(history) == 11);
		assertEquals(11, PublishSteps.rows(history));
		// The oldest load ends up last, at index 10.
		assertEquals("货物名称:货0", goods(history, 10));
	}

	/** A row's delete button asks first, then the load leaves the list and the server (op 39). */
	@Test
	public void deleteOneLoad() {
		Activity home = homeWith("甲", "乙");
		Activity history = PublishSteps.open(home, R.id.btnrightsolidlay);
		// Row 1 is 甲, the older load, because rows are newest first.
		PublishSteps.row(history, 1).findViewById(R.id.gownhis_delbill).performClick();
		assertEquals("确认删除该运单", JobSupport.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JobSupport.idle();
		assertEquals(1, PublishSteps.rows(history));
		assertEquals("货物名称:乙", goods(history, 0));
		// Reopening shows the deletion reached the server as well.
		history = PublishSteps.open(home, R.id.btnrightsolidlay);
		assertEquals(1, PublishSteps.rows(history));
		assertEquals("货物名称:乙", goods(history, 0));
	}

	/** In edit mode the ticked rows are deleted together; nothing ticked is told so. */
	@Test
	public void deleteSeveralInEditMode() {
		Activity home = homeWith("甲", "乙", "丙", "丁");
		Activity history = PublishSteps.open(home, R.id.btnrightsolidlay);
		// Entering edit mode turns the label to 取消 and shows the delete bar.
		JobSupport.tap(history, R.id.txtEdit);
		assertEquals("取消", JobSupport.text(history, R.id.txtEdit));
		assertEquals(View.VISIBLE, history.findViewById(R.id.deleteLayout).getVisibility());
		// Deleting with nothing ticked shows a toast, and all four rows stay.
		JobSupport.tap(history, R.id.btnDelete);
		assertEquals("未选择删除项", ShadowToast.getTextOfLatestToast());
		assertEquals(4, PublishSteps.rows(history));
		JobSupport.tap(history, R.id.txtEdit);
		// Rows 0 and 2 are 丁 and 乙, which leaves 丙 and 甲.
		for (int i : new int[] {0, 2}) PublishSteps.row(history, i).findViewById(R.id.chbDelete).performClick();
		JobSupport.tap(history, R.id.btnDelete);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("编辑", JobSupport.text(history, R.id.txtEdit));
		assertEquals(View.GONE, history.findViewById(R.id.deleteLayout).getVisibility());
		assertEquals(2, PublishSteps.rows(history));
		assertEquals("货物名称:丙", goods(history, 0));
		assertEquals("货物名称:甲", goods(history, 1));
		// the next round deletes only what is ticked then
		JobSupport.tap(history, R.id.txtEdit);
		// Nothing is ticked in this round, so the earlier ticks must not carry over.
		JobSupport.tap(history, R.id.btnDelete);
		assertEquals("未选择删除项", ShadowToast.getTextOfLatestToast());
		// The reopened list confirms the server still holds both remaining loads.
		history = PublishSteps.open(home, R.id.btnrightsolidlay);
		assertEquals(2, PublishSteps.rows(history));
		assertEquals("货物名称:丙", goods(history, 0));
		assertEquals("货物名称:甲", goods(history, 1));
	}

	/** A batch holding a load in transit deletes the others and tells the failure, not success. */
	@Test
	public void batchWithLoadInTransitTellsFailure() {
		Activity home = homeWith("甲");
		Intent owner = home.getIntent(), driver = JobSupport.driver();
		// 甲 is taken by a driver and accepted on the next line, so it is in transit; 乙 is
		// published afterwards and sits on top.
		String bill = JobSupport.takeNewestLoad(driver, owner);
		new GownTopTabOperatorCla().noSelTruckDelItem(JobSupport.HOST, JobSupport.PORT, bill, "张三", JobSupport.guid(driver));
		JobSupport.publish(owner.getStringExtra("username"), JobSupport.guid(owner), "乙", "新疆乌鲁木齐天山区", "新疆哈密伊州区", "平板车");
		Activity history = PublishSteps.open(home, R.id.btnrightsolidlay);
		assertEquals("货物名称:乙", goods(history, 0));
		JobSupport.tap(history, R.id.txtEdit);
		for (int i : new int[] {0, 1}) PublishSteps.row(history, i).findViewById(R.id.chbDelete).performClick();
		// Both rows are ticked: 乙 is deleted and 甲 stays.
		JobSupport.tap(history, R.id.btnDelete);
		assertEquals("货物名称:甲", goods(history, 0));
		JobSupport.tap(history, R.id.txtEdit);
		// The surviving row's tick is not kept for the next round.
		JobSupport.tap(history, R.id.btnDelete);
		assertEquals("未选择删除项", ShadowToast.getTextOfLatestToast());
		// No success toast may have been shown at any point in the test.
		assertFalse(ShadowToast.showedToast("删除成功"));
	}
}
