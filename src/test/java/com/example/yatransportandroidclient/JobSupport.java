package com.example.yatransportandroidclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.landerex.pack.CardUpload;
import com.landerex.pack.MessagePartInfoManage;

import freightstub.FreightServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps that the job tests share: the server stand-in, accounts, the log-in from the launcher. */
public final class JobSupport {
	public static final String HOST = MainActivity.HOSTNAME;
	public static final int PORT = MainActivity.PORT;
	public static final String PASSWORD = "secret1";
	private static final AtomicInteger SEQ = new AtomicInteger();

	private JobSupport() {
	}

	public static void startServer() {
		FreightServer.startOnce();
	}

	/** A phone number that no other account of this run has. */
	public static String newPhone() {
		long n = (System.currentTimeMillis() * 100 + SEQ.incrementAndGet()) % 1_000_000_000L;
		return "13" + String.format("%09d", n);
	}

	/** A new account of the given type (0 goods owner, 1 truck driver), registered as GoodsOwnRegActivity does. */
	public static String register(int usertype) {
		String phone = newPhone();
		new MessagePartInfoManage().saveMessagepartRegInfo(HOST, PORT, phone, PASSWORD, usertype);
		return phone;
	}

	/** Types phone and password into the launcher and taps log-in; returns the intent of the home it starts. */
	public static Intent logIn(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		new File(main.getFilesDir(), "userinfo.txt").delete();
		((TextView) main.findViewById(R.id.loginphone)).setText(phone);
		((TextView) main.findViewById(R.id.loginpwd)).setText(PASSWORD);
		main.findViewById(R.id.loginbtn).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The guid of a logged-in account, from the home's intent. */
	public static String guid(Intent home) {
		return home.getStringExtra("guid");
	}

	/** Fills the profile entries that the screens check (ID number, ID-card photos) as the profile forms send them. */
	public static void completeProfile(String phone, String guid) {
		CardUpload cu = new CardUpload();
		cu.upSendRegUserFlag(new ArrayList<String>(Arrays.asList(phone, guid, "张三", "650102199001011237",
				"新疆乌鲁木齐天山区", "解放路1号", "天山信息部")), HOST, PORT);
		cu.saveUserInfo(new ArrayList<String>(Arrays.asList("front.jpg", "back.jpg")), HOST, PORT,
				new ArrayList<String>(Arrays.asList(phone, guid)));
	}

	/** Starts the activity that an intent names, with its extras, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what the screens posted to the main thread. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The message of the newest dialog, or null when none is showing. */
	public static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}
}
