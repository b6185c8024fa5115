package com.example.yatransportandroidclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.landerex.pack.CardUpload;
import com.landerex.pack.MessagePartInfoManage;

import freightstub.FreightServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps that the job tests share: the server stand-in, accounts, the log-in from the launcher. */
public final class JobSupport {
	/**
	 * Same host and port as MainActivity, so the direct client calls below and the screens reach
	 * the same server.
	 */
	public static final String HOST = MainActivity.HOSTNAME;
	public static final int PORT = MainActivity.PORT;
	public static final String PASSWORD = "secret1";
	private static final AtomicInteger SEQ = new AtomicInteger();

	private JobSupport() {
	}

	/**
	 * Each test class calls this, and RealtimeFeedJobsTest calls it before every test, so
	 * FreightServer.startOnce has to tolerate repeats.
	 */
	public static void startServer() {
		FreightServer.startOnce();
	}

	/** A phone number that no other account of this run has. */
	public static String newPhone() {
		// Before the modulo, n only grows within a run, as long as the clock does not step back,
		// because both the time and SEQ rise. For example, n = 42 gives "13000000042", always 11
		// digits. The modulo wraps every 10^7 ms (about 2.8 hours), after which numbers can
		// repeat.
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
		// Removes userinfo.txt from the app's files dir, so no file from an earlier log-in is
		// there when this one runs.
		new File(main.getFilesDir(), "userinfo.txt").delete();
		((TextView) main.findViewById(R.id.loginphone)).setText(phone);
		((TextView) main.findViewById(R.id.loginpwd)).setText(PASSWORD);
		main.findViewById(R.id.loginbtn).performClick();
		// Null when the tap started no activity.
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
			// The intent must name a component. An intent without one makes getComponent() null
			// and this line throw.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume, and getIntent() returns
			// this intent with its extras.
			T a = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what the main thread has queued, waiting (at most 10 s) for the threads the screens start (loads, submits) to hand their results back. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
		// Waits while any thread with a default "Thread-" name has not started running (empty
		// stack) or has a frame in the app's packages. The cap is 200 rounds of 20 ms, 4 s of
		// sleeping plus the looper runs. Named threads and threads elsewhere are not waited for.
		for (int i = 0; i < 200 && Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().startsWith("Thread-")
				&& (e.getValue().length == 0 || java.util.Arrays.toString(e.getValue()).matches(".*\\bcom\\.(renlebex|elvivio|landerex|example)\\..*"))); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			ShadowLooper.idleMainLooper();
		}
		// Runs what the last finishing thread posted after the final check.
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
		// A dialog with a null message gives the string "null", not null.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Logs in from the launcher, starts the home it opens and taps its "我的" tab; returns the home. */
	public static Activity myTab(String phone) {
		Activity home = start(logIn(phone));
		// Owner and driver homes carry different tab ids; this picks the one the home has.
		tap(home, home.findViewById(R.id.ly_tab_menu_poi) != null ? R.id.ly_tab_menu_poi : R.id.truckly_tab_menu_poi);
		return home;
	}

	/** Lifts a finger off a view whose action runs on touch-up (OnTouchListener forms). */
	public static void touchUp(Activity a, int id) {
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP at (1, 1) with no ACTION_DOWN before it.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Taps the OK button (the negative one, as these dialogs place it) of the newest dialog. */
	public static void dialogOk() {
		// Throws NullPointerException when no dialog has been shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** Idles the main thread until cond holds (work of background threads posted back), at most 10 s. */
	public static void until(BooleanSupplier cond) {
		// Gives up silently after 200 rounds of 50 ms, 10 s of sleeping plus each idle(). The
		// caller's assertion then reports the failure.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
	}

	/** Taps a place field (id) of caller, picks the first 新疆 city and its first county in MyLocalGridActivity,
	 *  and hands the picker's result back; returns the place. */
	public static String pickPlace(Activity caller, int id) {
		tap(caller, id);
		Intent fired = shadowOf(caller).getNextStartedActivity();
		Activity grid = start(fired);
		// Item 0 of each grid, city first, then county.
		for (int g : new int[] {R.id.gridView_localcity, R.id.gridView_localdirect}) {
			GridView v = grid.findViewById(g);
			v.performItemClick(v.getAdapter().getView(0, null, v), 0, 0);
		}
		// Robolectric does not deliver results by itself, so the picker's result is passed to the
		// caller by hand.
		shadowOf(caller).receiveResult(fired, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		return shadowOf(grid).getResultIntent().getStringExtra("localstr");
	}

	/** A small PNG picture file (in a folder without dots, as the upload code cuts names at the first '.'). */
	public static File picture() {
		try {
			// The temp name looks like "/tmp/pic123.png", so the first '.' is the one before the
			// extension.
			File f = File.createTempFile("pic", ".png", new File("/tmp"));
			f.deleteOnExit();
			// A 4×3 image; uploadAvatar checks the width of 4.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
			return f;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps view id of a, which opens the gallery, and answers it with picture f as the media store does. */
	public static void pickPicture(Activity a, int id, File f) {
		Robolectric.setupContentProvider(Media.class, "media");
		tap(a, id);
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1?f=" + f.getPath())));
	}

	/** The media store as the gallery's result is read: its _data column holds the file path. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores projection, selection and order, and always returns exactly one row.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {u.getQueryParameter("f")});
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Publishes a load through GownSendInfoActivity (extras as SendFragment passes them; the pickers' results handed back). */
	public static void publish(String ownerPhone, String ownerGuid, String goods, String load, String unload, String truckType) {
		// The form is named by class name, and start() loads that class.
		Intent i = new Intent().setClassName("com.example.yatransportandroidclient", "com.renlebex.pack.GownSendInfoActivity")
				.putExtra("hostname", HOST).putExtra("port", PORT).putExtra("username", ownerPhone).putExtra("userguid", ownerGuid);
		Activity f = start(i);
		type(f, R.id.gownsendgname, goods);
		// The number goes in as the result code: 4 for both place fields, 5 for goods type, 6 for
		// truck type and length.
		answer(f, R.id.gownsendsload, 4, new Intent().putExtra("loadloca", load));
		answer(f, R.id.gownsendeload, 4, new Intent().putExtra("loadloca", unload));
		answer(f, R.id.gownsendgtype, 5, new Intent().putExtra("goodstype", "建材"));
		answer(f, R.id.gownsendttype, 6, new Intent().putExtra("bkTtype", new String[] {truckType}).putExtra("bkleng", new String[] {"9.6米"}));
		type(f, R.id.gownsendvolume, "10");
		type(f, R.id.gownsendweight, "5");
		type(f, R.id.gownsendprice, "800");
		tap(f, R.id.gownsendsub);
		// Any other message fails the publish, including no dialog at all (null).
		if (!"货物信息已发布".equals(dialogMessage())) {
			throw new IllegalStateException("publish failed: " + dialogMessage());
		}
	}

	private static void answer(Activity a, int id, int code, Intent data) {
		tap(a, id);
		// Gets null here when the tap started nothing.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), code, data);
	}

	/** A new truck driver with a complete profile, logged in from the launcher; returns the home's intent. */
	public static Intent driver() {
		String phone = register(1);
		Intent home = logIn(phone);
		completeProfile(phone, guid(home));
		return home;
	}

	/** Adds a route through RoadMakeActivity (extras as TruckMakeRoadList passes them; the place pickers' results handed back). */
	public static void makeRoute(String userguid, String from, String to) {
		Intent i = new Intent().setClassName("com.example.yatransportandroidclient", "com.elvivio.road.RoadMakeActivity")
				.putExtra("hostname", HOST).putExtra("port", PORT).putExtra("userid", userguid);
		Activity m = start(i);
		// Both route ends are answered with result code 8.
		answer(m, R.id.trselstartRoad, 8, new Intent().putExtra("localstr", from));
		answer(m, R.id.trselendRoad, 8, new Intent().putExtra("localstr", to));
		tap(m, R.id.tkroadselsub);
	}

	/** A new goods owner with a complete profile, logged in from the launcher; returns the home's intent. */
	public static Intent owner() {
		String phone = register(0);
		Intent home = logIn(phone);
		completeProfile(phone, guid(home));
		return home;
	}

	/** The driver (home intent) takes the owner's newest untaken load as the truck lists do (op 21); returns its guid. */
	public static String takeNewestLoad(Intent driverHome, Intent ownerHome) {
		// Row 0 of page 0 of the owner's history is taken as the newest load. An owner with no
		// loads makes get(0) throw IndexOutOfBoundsException.
		String bill = (String) new com.renlebex.self.ToptabListViewDataServer().getHistoryData(0, 0, HOST, PORT,
				guid(ownerHome), ownerHome.getStringExtra("username"), 0).get(0).get("gownhisbillguid");
		new com.elvivio.reg.TruckGoodsAndBillCla().TruckReciveBill(HOST, PORT, guid(driverHome), bill,
				driverHome.getStringExtra("username"));
		return bill;
	}

	/** Logs in, opens the "我的" tab, taps id there and starts the screen it fires. */
	public static <T extends Activity> T fromMyTab(String phone, int id) {
		Activity home = myTab(phone);
		tap(home, id);
		return start(shadowOf(home).getNextStartedActivity());
	}

	/** Taps id on a profile form, picks front and back in RegCardUploadActivity, submits, confirms "身份证上传成功"
	 *  and hands the result back to the form; returns the two pictures. */
	public static File[] uploadCard(Activity form, int id) {
		tap(form, id);
		Intent fired = shadowOf(form).getNextStartedActivity();
		Activity card = start(fired);
		File[] f = {picture(), picture()};
		pickPicture(card, R.id.cardfront, f[0]);
		pickPicture(card, R.id.cardback, f[1]);
		touchUp(card, R.id.uregcardtitlecom);
		// The upload runs on a background thread, so this waits for its dialog instead of reading
		// it right away.
		until(() -> "身份证上传成功".equals(dialogMessage()));
		dialogOk();
		shadowOf(form).receiveResult(fired, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		return f;
	}

	/** The goods names ("货物名称:…" rows of TruckGoodsAdapter) a goods list shows, in order. */
	public static java.util.List<Object> goodsNames(android.widget.ListView lv) {
		android.widget.ListAdapter a = lv.getAdapter();
		// Unwraps the header and footer wrapper so indices count data rows only.
		if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		java.util.List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) out.add(((java.util.Map<?, ?>) a.getItem(i)).get("gownhisgname"));
		return out;
	}

	/** The row view of a goods list for goods name g (as the list's adapter draws it), to tap its buttons. */
	public static android.view.View goodsRow(android.widget.ListView lv, String g) {
		// Turns a data-row index into a list position by adding the header count.
		int i = goodsNames(lv).indexOf("货物名称:" + g);
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** Drags a list upwards until its end shows, lifting the finger only after it stops (as a user scrolls to the end). */
	public static void drag(android.widget.AbsListView list) {
		// Example: a list 101 px high gives h = 100. Each move lowers y by 99 (100, 1, -98, …),
		// reaching -2870 at step 30.
		int h = list.getHeight() - 1;
		// Drags at least once, and at most 5 times while the last row is not yet visible.
		for (int n = 0; n == 0 || n < 5 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
			long t = SystemClock.uptimeMillis();
			for (int i = 0; i <= 32; i++) {
				int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 32 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				// Steps are 50 ms apart. Steps 31 and 32 add 500 ms at the same y, so the finger
				// rests before lifting and the lift carries no speed.
				MotionEvent ev = MotionEvent.obtain(t, t + 50 * i + (i > 30 ? 500 : 0), action, 10, h - (h - 1) * Math.min(i, 30), 0);
				list.dispatchTouchEvent(ev);
				ev.recycle();
			}
			idle();
		}
	}

	/** Taps the item of a picker's grid or list whose name ("localname" of its row, or the item itself) is name. */
	public static void tapItem(android.widget.AdapterView<?> g, String name) {
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			Object item = g.getAdapter().getItem(i);
			// Map rows match on "localname", other items on the item itself.
			if (name.equals(item instanceof java.util.Map ? ((java.util.Map<?, ?>) item).get("localname") : item)) {
				g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
				idle();
				return;
			}
		}
		// Fails the test when no item has that name.
		throw new AssertionError("no item " + name);
	}
}
