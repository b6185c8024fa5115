package com.renlebex.pack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yatransportandroidclient.JobSupport;
import com.example.yatransportandroidclient.R;

import java.util.function.Consumer;

/** Steps of the goods owner's publishing jobs, as a user takes them from the launcher. */
public final class PublishSteps {
	private PublishSteps() {
	}

	/** A new goods owner with a complete profile, logged in from the launcher; returns the home it opens. */
	public static Activity ownerHome() {
		// The server must be up before register and log-in reach it.
		JobSupport.startServer();
		String phone = JobSupport.register(0);
		Intent home = JobSupport.logIn(phone);
		// The profile is completed before the home starts.
		JobSupport.completeProfile(phone, JobSupport.guid(home));
		Activity a = JobSupport.start(home);
		// The home's start-up work finishes before callers tap its fragments.
		JobSupport.idle();
		return a;
	}

	/** Taps a button of the home's shown fragment (SendFragment first) and starts the screen it opens. */
	public static <T extends Activity> T open(Activity home, int id) {
		// Only the fragment now shown in fragment_container is searched for the id.
		home.getFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(id).performClick();
		JobSupport.idle();
		// The return type is the caller's choice. A wrong type fails with a ClassCastException at
		// the call site.
		return JobSupport.start(shadowOf(home).getNextStartedActivity());
	}

	/** Taps a view of caller, lets picker choose in the screen that opens, and hands its result back. */
	public static Activity pick(Activity caller, int id, Consumer<Activity> picker) {
		JobSupport.tap(caller, id);
		Intent fired = shadowOf(caller).getNextStartedActivity();
		// The screen is started from the fired intent, so its result can be matched back to the
		// request.
		Activity p = JobSupport.start(fired);
		picker.accept(p);
		// The fired intent is handed back with the result, so the caller's onActivityResult gets
		// its own request code. In nested picks the innermost answers first.
		shadowOf(caller).receiveResult(fired, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return p;
	}

	/** Taps item i of a grid or list. */
	public static void item(Activity a, int grid, int i) {
		AdapterView<?> g = a.findViewById(grid);
		// A fresh view from the adapter lets item i be tapped even when it is scrolled off screen.
		// The id passed is i.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		JobSupport.idle();
	}

	/** A place field of the form: GownLoadGoodsActivity → MyLocalGridActivity (inGrid chooses), detail, confirm. */
	public static void place(Activity form, int field, Consumer<Activity> inGrid, String detail) {
		pick(form, field, load -> {
			pick(load, R.id.gownsaveloca, inGrid);
			// The detail is typed after the region returns, and it may be empty.
			JobSupport.type(load, R.id.gownlocationmore, detail);
			JobSupport.tap(load, R.id.uregcardtitlecom);
		});
	}

	/** In MyLocalGridActivity: 疆外, then province, city and district in the screen it opens. */
	public static Consumer<Activity> outside(int province, int city, int district) {
		return grid -> pick(grid, R.id.outsideRB, out -> {
			item(out, R.id.truckregprovince, province);
			item(out, R.id.truckregcity, city);
			item(out, R.id.truckregdistrict, district);
		});
	}

	/** In MyLocalGridActivity: a 新疆 city and one of its counties. */
	public static Consumer<Activity> inside(int city, int county) {
		return grid -> {
			item(grid, R.id.gridView_localcity, city);
			item(grid, R.id.gridView_localdirect, county);
		};
	}

	/** The history screen's row i as the list shows it. */
	public static View row(Activity history, int i) {
		ListView lv = history.findViewById(R.id.gownhisview);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The history's rows, without the "loading" footer shown while a page loads. */
	public static int rows(Activity history) {
		ListView lv = history.findViewById(R.id.gownhisview);
		// Footers are not rows. Without subtracting them, a page still loading would count one
		// extra.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
