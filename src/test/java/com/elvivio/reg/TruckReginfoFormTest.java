/*
 * Drives the driver's profile form through its refusal dialogs under Robolectric. Each test
 * registers a driver with register(1), logs in to get the guid, and opens the form through form().
 * check() then optionally types into one field, taps a button and compares the dialog text. The
 * upload and submit tests walk the checks in sequence, so each expected message only holds if
 * every earlier field already passed. The last two tests rely on completeProfile having stored a
 * profile before the form is opened.
 */
package com.elvivio.reg;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.TruckTypeUpdateActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The driver's profile form (TruckReginfoSetActivity): its checks, in the order the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class TruckReginfoFormTest {
	@BeforeClass
	public static void server() {
		// Runs once before the tests of this class, which all register and log in a user through
		// it.
		startServer();
	}

	/** The form as "我的信息" opens it for a driver. */
	static Activity form(String phone, String guid) {
		// ulist carries exactly two entries, phone then guid; uploadAfterFailedTap expects the
		// upload screen's ulist to begin with these same two.
		return start(new Intent(RuntimeEnvironment.getApplication(), TruckReginfoSetActivity.class).putExtra("hostname", HOST)
				.putExtra("port", PORT).putExtra("ulist", new ArrayList<>(Arrays.asList(phone, guid))).putExtra("autotype", 1));
	}

	/**
	 * A field of 0 skips typing, so the tap checks whatever the form already holds; typed values
	 * stay in their fields for later checks on the same activity.
	 */
	static void check(Activity a, int field, String value, int button, String expected) {
		if (field != 0) type(a, field, value);
		tap(a, button);
		assertEquals(expected, dialogMessage());
	}

	@Test
	public void uploadChecks() {
		String phone = register(1);
		Activity f = form(phone, guid(logIn(phone)));
		// truck_regcard_upmore is the card-upload button; its checks run name, ID number, plate,
		// then type/length, and each call below makes the previous field pass so the next message
		// appears.
		int up = R.id.truck_regcard_upmore;
		check(f, 0, null, up, "请录入用户姓名");
		// A name the form rejects for illegal content stops at the name check; 王五 then passes it.
		check(f, R.id.truck_regname_input, "赌博王", up, "用户姓名存在不合法信息");
		check(f, R.id.truck_regname_input, "王五", up, "请录入身份证号");
		// The two numbers differ only in the last digit: ...1238 is refused and ...1239 accepted,
		// so the check looks past the length.
		check(f, R.id.truckupload_card, "650102199001011238", up, "身份证号不合法");
		check(f, R.id.truckupload_card, "650102199001011239", up, "请录入车牌号码");
		// 毒品A1 fails the plate check and 新A12345 passes, leaving the missing type/length as the
		// last refusal.
		check(f, R.id.truck_regtruckcard, "毒品A1", up, "车牌号码不合法");
		check(f, R.id.truck_regtruckcard, "新A12345", up, "请选择车型、车长信息");
	}

	@Test
	public void submitChecks() {
		String phone = register(1), guid = guid(logIn(phone));
		// truck_reginfo_com is the final submit button, whose first check differs from the upload
		// button's.
		int com = R.id.truck_reginfo_com;
		// A fresh driver without a stored profile is asked to upload ID before any field is
		// checked.
		check(form(phone, guid), 0, null, com, "请上传身份证信息");
		completeProfile(phone, guid);
		// The form is reopened after completeProfile; it now stops at the ID-number check, and
		// typing a valid number moves the refusal on to type/length.
		Activity f = form(phone, guid);
		check(f, 0, null, com, "身份证号不合法");
		check(f, R.id.truckupload_card, "650102199001011239", com, "请选择车型、车长信息");
	}

	/** A type changed in the settings without a length: the form shows "type&" and still answers "完成". */
	@Test
	public void typeWithoutLength() {
		String phone = register(1), guid = guid(logIn(phone));
		completeProfile(phone, guid);
		// The settings' type screen takes username and userguid extras, not the ulist the form
		// uses.
		Activity t = start(new Intent(RuntimeEnvironment.getApplication(), TruckTypeUpdateActivity.class).putExtra("hostname", HOST)
				.putExtra("port", PORT).putExtra("username", phone).putExtra("userguid", guid));
		GridView types = t.findViewById(R.id.truckuType_SelView);
		// Only the first type in the grid is picked, with no length, before confirming.
		types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
		tap(t, R.id.truckuptypecom);
		Activity f = form(phone, guid);
		type(f, R.id.truckupload_card, "650102199001011239");
		type(f, R.id.truck_regtruckcard, "新A12345");
		// Both buttons must refuse with the type/length message even though a type is stored,
		// because no length goes with it.
		check(f, 0, null, R.id.truck_reginfo_com, "请选择车型、车长信息");
		check(f, 0, null, R.id.truck_regcard_upmore, "请选择车型、车长信息");
		// Neither refusal may start another screen.
		assertNull(Shadows.shadowOf(f).getNextStartedActivity());
	}

	/** A tap on the card upload that fails a check, then one that passes: the upload screen gets plate, type and length once. */
	@Test
	public void uploadAfterFailedTap() {
		String phone = register(1), guid = guid(logIn(phone));
		completeProfile(phone, guid);
		Activity f = form(phone, guid);
		type(f, R.id.truckupload_card, "650102199001011239");
		// The first upload tap fails at type/length; the typed ID and plate stay in place for the
		// second tap.
		check(f, R.id.truck_regtruckcard, "新A12345", R.id.truck_regcard_upmore, "请选择车型、车长信息");
		tap(f, R.id.truck_regtrucktype_sel);
		// The picker's answer is fed back directly: result code 6 with one-element arrays under
		// bkTtype and bkleng, which the form accepts as a type and length choice.
		Shadows.shadowOf(f).receiveResult(Shadows.shadowOf(f).getNextStartedActivity(), 6,
				new Intent().putExtra("bkTtype", new String[] {"高栏车"}).putExtra("bkleng", new String[] {"9.6米"}));
		tap(f, R.id.truck_regcard_upmore);
		// ulist grows from [phone, guid] to five entries with plate, type and length appended;
		// anything left over from the failed tap would show as extra entries and fail the
		// equality.
		assertEquals(Arrays.asList(phone, guid, "新A12345", "高栏车", "9.6米"),
				Shadows.shadowOf(f).getNextStartedActivity().getStringArrayListExtra("ulist"));
	}
}
