package com.example.yatransportandroidclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import freightstub.FreightServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start (README): the manifest's launcher activity against the server stand-in; prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		FreightServer.startOnce(); // uses the separately started stand-in when it is running
		Application app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's launcher entry and is null when there is none.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity in the manifest", launch);
		// The activity is built with the launch intent itself, so it sees the same intent as a
		// real start.
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("== " + launch.getComponent().getClassName() + " shows:");
		print(screen.getWindow().getDecorView());
		for (int id : new int[] {R.id.loginphone, R.id.loginpwd, R.id.loginbtn}) {
			// isShown is true only when the view and all its ancestors are visible.
			assertTrue(screen.findViewById(id).isShown()); // the log-in form
		}
	}

	/** The visible texts (or hints of empty fields) of a view tree, one per line. */
	private static void print(View v) {
		// A hidden view's whole subtree is skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Text takes precedence. A hint is printed only for empty text, and an empty field
			// without a hint prints nothing.
			if (t.getText().length() > 0) {
				System.out.println(t.getText());
			} else if (t.getHint() != null) {
				System.out.println(t.getHint() + "  (hint)");
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
