/*
 * Robolectric job test, run with native graphics, that takes a newly registered driver from the
 * second tab's profile prompt through the registration form and back. It types the fields, chooses
 * a truck type and length in the chooser, picks a place, uploads a card and submits. It then logs
 * in again to find the route list on that tab and the profile screen refilled with the saved
 * values.
 */
package com.elvivio.reg;

import static com.example.yatransportandroidclient.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.searchgoods.TruckMakeRoadList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The driver's profile, from the "请先完善个人用户信息" dialog of the driver's second tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriverProfileJobTest {
	@BeforeClass
	public static void server() {
		startServer();
	}

	@Test
	public void completeDriverProfile() {
		String phone = register(1);
		Activity home = start(logIn(phone));
		tap(home, R.id.truckly_tab_menu_bill);
		assertEquals("请先完善个人用户信息", dialogMessage());
		dialogOk();
		Activity reg = start(shadowOf(home).getNextStartedActivity());
		type(reg, R.id.truck_regname_input, "王五");
		type(reg, R.id.truckupload_card, "650102199001011239");
		type(reg, R.id.truck_regtruckcard, "新A12345");
		type(reg, R.id.truckcard_detaillocal, "北京路2号");
		tap(reg, R.id.truck_regtrucktype_sel);
		Intent fired = shadowOf(reg).getNextStartedActivity();
		Activity types = start(fired);
		// Item 1, the second entry, is chosen in both the type grid and the length grid before
		// confirming.
		for (int g : new int[] {R.id.truckType_SelView, R.id.truckLength_SelView}) {
			GridView v = types.findViewById(g);
			v.performItemClick(v.getAdapter().getView(1, null, v), 1, 1);
		}
		tap(types, R.id.gowntrucktypeselcom);
		// The chooser's result is handed to the form by hand, because Robolectric does not deliver
		// results between the two activities started here.
		shadowOf(reg).receiveResult(fired, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		String truck = text(reg, R.id.truck_regtrucktype_sel);
		String place = pickPlace(reg, R.id.truckcard_local);
		uploadCard(reg, R.id.truck_regcard_upmore);
		assertEquals("已上传", text(reg, R.id.truck_regcard_upmore));
		tap(reg, R.id.truck_reginfo_com);
		// A successful submit shows the phone number in a dialog, and OK leads to MainActivity.
		assertEquals(phone, dialogMessage());
		dialogOk();
		assertEquals("com.example.yatransportandroidclient.MainActivity",
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		home = start(logIn(phone));
		tap(home, R.id.truckly_tab_menu_bill);
		assertTrue(home.getFragmentManager().findFragmentById(R.id.Tfragment_container) instanceof TruckMakeRoadList);
		Activity again = fromMyTab(phone, R.id.gownmyinfopoint);
		// Spaces are stripped, so the reopened screen must show the same type and length
		// regardless of how it spaces them.
		assertEquals(truck.replace(" ", ""), text(again, R.id.truck_regtrucktype_sel).replace(" ", ""));
		assertEquals("新A12345" + place + "已上传", text(again, R.id.truck_regtruckcard) + text(again, R.id.truckcard_local)
				+ text(again, R.id.truck_regcard_upmore));
	}
}
