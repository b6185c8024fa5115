/*
 * Walks the publish form's refusals one by one, fixing a single input after each so that the next
 * check is reached, and then the place picker's two refusals on both place fields. Pickers are not
 * driven: answer replays a result straight into the form, so these tests depend only on the extras
 * the form reads. A submit that is refused must not reach the server, which the history row counts
 * confirm.
 */
package com.renlebex.pack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.yatransportandroidclient.JobSupport;
import com.example.yatransportandroidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The publish form's refusals, each in the order the form checks, and the place picker's. */
@RunWith(RobolectricTestRunner.class)
public class GownSendInfoRefusalTest {

	/** Taps a field whose picker GownSendInfoJobTest drives for real, and hands back the answer it gives. */
	private static void answer(Activity form, int id, int code, Intent data) {
		// The reply is matched to the intent the tap just fired, so the form sees it as the answer
		// to its own request.
		JobSupport.tap(form, id);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), code, data);
	}

	private static void submit(Activity form, String message) {
		JobSupport.tap(form, R.id.gownsendsub);
		assertEquals(message, JobSupport.dialogMessage());
	}

	@Test
	public void formRefusesMissingAndForbiddenInput() {
		Activity home = PublishSteps.ownerHome();
		Activity form = PublishSteps.open(home, R.id.btnleftsolidlay);
		submit(form, "请选择装货地点");
		answer(form, R.id.gownsendsload, 4, new Intent().putExtra("loadloca", "新疆吐鲁番高昌区"));
		submit(form, "请选择卸货地点");
		answer(form, R.id.gownsendeload, 4, new Intent().putExtra("loadloca", "新疆哈密伊州区"));
		submit(form, "请选择货物类型");
		answer(form, R.id.gownsendgtype, 5, new Intent().putExtra("goodstype", "建材"));
		// A negative volume is refused with the same message as an empty one.
		JobSupport.type(form, R.id.gownsendvolume, "-1");
		submit(form, "请输入货物体积");
		JobSupport.type(form, R.id.gownsendvolume, "3");
		submit(form, "请输入货物重量");
		JobSupport.type(form, R.id.gownsendweight, "2");
		JobSupport.tap(form, R.id.gownsendwidthcb);
		submit(form, "请输入超宽尺寸");
		JobSupport.type(form, R.id.gownsendwidth, "3.2");
		// A type array holding only null and empty counts as no truck type, even when a length is
		// given.
		answer(form, R.id.gownsendttype, 6, new Intent().putExtra("bkTtype", new String[] {null, ""}).putExtra("bkleng", new String[] {"6.8米"}));
		submit(form, "请选择车型、车长信息");
		// One real type with only a null length passes this check, since the next refusal is about
		// the price.
		answer(form, R.id.gownsendttype, 6, new Intent().putExtra("bkTtype", new String[] {"平板车"}).putExtra("bkleng", new String[] {null}));
		submit(form, "请输入运单金额");
		JobSupport.type(form, R.id.gownsendprice, "500");
		JobSupport.type(form, R.id.gownsendgname, "赌博机");
		submit(form, "货物名称存在不文明信息，请重新录入");
		JobSupport.type(form, R.id.gownsendgname, "砖");
		JobSupport.type(form, R.id.gownsendnote, "顺便带点毒品");
		submit(form, "备注信息存在不文明信息，请重新录入");
		// None of the refused submits reached the server, so the history is still empty.
		assertEquals(0, PublishSteps.rows(PublishSteps.open(home, R.id.btnrightsolidlay)));
		JobSupport.type(form, R.id.gownsendnote, "");
		submit(form, "货物信息已发布");
		assertEquals(1, PublishSteps.rows(PublishSteps.open(home, R.id.btnrightsolidlay)));
	}

	@Test
	public void placePickerRefusesNoRegionAndForbiddenDetail() {
		Activity form = PublishSteps.open(PublishSteps.ownerHome(), R.id.btnleftsolidlay);
		for (int field : new int[] {R.id.gownsendsload, R.id.gownsendeload}) {
			JobSupport.tap(form, field);
			Activity load = JobSupport.start(shadowOf(form).getNextStartedActivity());
			JobSupport.tap(load, R.id.uregcardtitlecom);
			assertEquals(field == R.id.gownsendsload ? "请选择装货地址" : "请选择卸货地址", JobSupport.dialogMessage());
			// Grid item 15 fills the region, which leaves the forbidden detail as the only
			// refusal.
			PublishSteps.pick(load, R.id.gownsaveloca, grid -> PublishSteps.item(grid, R.id.gridView_localcity, 15));
			JobSupport.type(load, R.id.gownlocationmore, "诈骗大楼");
			JobSupport.tap(load, R.id.uregcardtitlecom);
			assertEquals("详细地址存在不文明信息，请重新录入", JobSupport.dialogMessage());
			assertEquals(false, load.isFinishing());
		}
	}
}
