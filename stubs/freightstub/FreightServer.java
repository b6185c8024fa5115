// A stand-in for the app's back-end server, for runs and tests on this machine only (not the real server).
// Object port 8899 (one SysData in, the reply in the form its caller reads), raw upload port 8881,
// HTTP port 8880 (serves pictures and the apk by path, also to proxy-form requests).
// Start: java -Djdk.net.hosts.file=stubs/hosts freightstub.FreightServer   (tests: FreightServer.startOnce()).
package freightstub;

import com.example.yatransportandroidclient.MainActivity;

import com.landerex.pack.SysData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class FreightServer {

	// the host name and port the app names (compile-time constants: no Android class is loaded)
	static final String HOST = MainActivity.HOSTNAME;
	static final int PORT = MainActivity.PORT;
	static final int UPLOAD_PORT = 8881;
	static final int HTTP_PORT = 8880;
	static final String WEB_PREFIX = "/transweb/webapp/yatransserver/";
	static final Set<String> UPLOAD_FOLDERS = Set.of("goodspict", "cardpict", "userphoto");
	static final Set<String> WEB_FOLDERS = Set.of("goodspict", "cardpict", "userphoto", "uploadBinner", "apppath");
	/** Uploads still being stored ("folder/name"): the client may ask for the file before the server has it. */
	static final Set<String> RECEIVING = ConcurrentHashMap.newKeySet();
	/** System property that overrides the data file's latest versionCode (op 53); tests raise it. */
	static final String VERSION_PROPERTY = "freightstub.versionCode";

	static final Store STORE = new Store();
	static RefData ref;
	static Path stubsDir, webDir;
	private static boolean started;
	private static final SecureRandom RANDOM = new SecureRandom();

	private FreightServer() { }

	public static void main(String[] args) throws Exception {
		start(false);
		Thread.currentThread().join();  // runs until stopped
	}

	/** Starts the stand-in in this JVM once (tests); an address already in use means it is already running. */
	public static synchronized void startOnce() {
		if (started) return;
		try {
			start(true);
		} catch (BindException e) {
			log("ports on " + HOST + " already in use: taken as already running");
		} catch (IOException e) {
			throw new IllegalStateException("freightstub: cannot start", e);
		}
		started = true;
	}

	/** Raises (or lowers) the latest versionCode that op 53 reports, for this JVM. */
	public static void setLatestVersionCode(int code) { System.setProperty(VERSION_PROPERTY, String.valueOf(code)); }

	/** The SMS code last made by op 35 for a phone (kept in a system property so every class loader sees it). */
	public static String lastSmsCode(String phone) { return System.getProperty("freightstub.sms." + phone); }

	private static void start(boolean daemon) throws IOException {
		InetAddress addr = InetAddress.getByName(HOST);
		stubsDir = findStubsDir();
		ref = RefData.load(stubsDir.resolve("freightstub/refdata.txt"));
		String wd = System.getProperty("freightstub.webdir");
		webDir = wd != null ? Paths.get(wd) : Files.createTempDirectory("freightstub-web-");
		if (wd == null) Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(webDir)));
		for (String f : UPLOAD_FOLDERS) Files.createDirectories(webDir.resolve(f));

		ServerSocket objects = bind(addr, PORT);
		ServerSocket uploads;
		try {
			uploads = bind(addr, UPLOAD_PORT);
		} catch (IOException e) { objects.close(); throw e; }
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress(addr, HTTP_PORT), 50);
		} catch (IOException e) { objects.close(); uploads.close(); throw e; }
		http.createContext("/", FreightServer::serveHttp);
		http.setExecutor(Executors.newCachedThreadPool(r -> thread(r, "freightstub-http", true)));
		http.start();
		thread(() -> acceptLoop(objects, FreightServer::serveObject), "freightstub-objects", daemon).start();
		thread(() -> acceptLoop(uploads, FreightServer::serveUpload), "freightstub-uploads", daemon).start();
		log("listening on " + addr.getHostAddress() + " (" + HOST + "): objects " + PORT + ", uploads " + UPLOAD_PORT
				+ ", http " + HTTP_PORT + "; uploads saved in " + webDir + "; data " + stubsDir.resolve("freightstub/refdata.txt"));
	}

	private static void deleteTree(Path dir) {
		try (var files = Files.walk(dir)) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (IOException e) { }
	}

	private static ServerSocket bind(InetAddress addr, int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		try {
			ss.bind(new InetSocketAddress(addr, port), 50);
		} catch (IOException e) { ss.close(); throw e; }
		return ss;
	}

	private static Thread thread(Runnable r, String name, boolean daemon) {
		Thread t = new Thread(r, name);
		t.setDaemon(daemon);
		return t;
	}

	interface Handler { void serve(Socket s) throws Exception; }

	private static void acceptLoop(ServerSocket ss, Handler h) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				thread(() -> {
					try (s) { h.serve(s); } catch (Exception e) { log("connection failed: " + e); }
				}, "freightstub-conn", true).start();
			} catch (IOException e) {
				log("accept failed: " + e);
			}
		}
	}

	/** stubs/ : -Dfreightstub.stubs, else the first stubs/freightstub/refdata.txt from the working folder upwards. */
	private static Path findStubsDir() throws IOException {
		String p = System.getProperty("freightstub.stubs");
		if (p != null) return Paths.get(p).toAbsolutePath();
		for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
			if (Files.isRegularFile(d.resolve("stubs/freightstub/refdata.txt"))) return d.resolve("stubs");
		throw new IOException("stubs/freightstub/refdata.txt not found from " + Paths.get("").toAbsolutePath()
				+ " (run from the project folder or set -Dfreightstub.stubs)");
	}

	static void log(String msg) { System.out.println("[freightstub] " + msg); }

	// ====================================================================== object port

	/** How the caller reads the answer. */
	enum Mode { ONE, ROWS, NOTHING, TEXT }

	static final class Reply {
		final Mode mode;
		final List<SysData> rows = new ArrayList<>();
		String text, note = "";
		Reply(Mode mode) { this.mode = mode; }
		Reply note(String n) { note = n; return this; }
	}

	static Reply result(int bkresult) {
		Reply r = new Reply(Mode.ONE);
		SysData d = new SysData();
		d.setBkresult(bkresult);
		r.rows.add(d);
		return r.note("bkresult " + bkresult);
	}

	static Reply one(List<Object> bklist) {
		Reply r = new Reply(Mode.ONE);
		SysData d = new SysData();
		d.setBklist(bklist);
		r.rows.add(d);
		return r;
	}

	static Reply strings(List<String> list) {
		Reply r = new Reply(Mode.ONE);
		SysData d = new SysData();
		d.setBkstrlist(list);
		r.rows.add(d);
		return r.note(list.size() + " strings");
	}

	/** Rows then null: a new SysData per row. */
	static Reply rows(List<List<Object>> rowLists) {
		Reply r = new Reply(Mode.ROWS);
		for (List<Object> l : rowLists) {
			SysData d = new SysData();
			d.setBklist(l);
			r.rows.add(d);
		}
		return r.note(rowLists.size() + " rows");
	}

	static Reply nothing(String note) { return new Reply(Mode.NOTHING).note(note); }

	private static void serveObject(Socket s) throws Exception {
		s.setSoTimeout(30_000);
		OutputStream raw = s.getOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(raw);
		oos.flush();                                     // the stream header first: the client waits for it
		ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
		Object in = ois.readObject();
		if (!(in instanceof SysData q)) { log("not a SysData: " + in); return; }
		int op;
		try { op = Integer.parseInt(String.valueOf(q.getSearchflag()).trim()); } catch (NumberFormatException e) { op = -1; }
		Reply r;
		try {
			synchronized (STORE) { r = dispatch(op, q); }
		} catch (RuntimeException e) {
			log("op " + op + " failed: " + e);
			oos.writeObject(null);
			oos.flush();
			return;
		}
		switch (r.mode) {
			case ONE -> oos.writeObject(r.rows.get(0));
			case ROWS -> { for (SysData d : r.rows) oos.writeObject(d); oos.writeObject(null); }
			case TEXT -> { oos.flush(); raw.write(r.text.getBytes(StandardCharsets.UTF_8)); }
			case NOTHING -> { }
		}
		oos.flush();
		raw.flush();
		log("op " + op + ": " + r.note);
	}

	static Reply dispatch(int op, SysData q) {
		Reply r = accountOrReference(op, q);
		if (r == null) r = GoodsOps.handle(op, q, STORE, ref);
		if (r == null) r = TruckOps.handle(op, q, STORE, ref);
		if (r == null) r = result(0).note("unknown op, bkresult 0");
		return r;
	}

	// ---------- request helpers ----------
	static String str(List<Object> l, int i) {
		if (l == null || i >= l.size() || l.get(i) == null) return "";
		return l.get(i).toString().trim();
	}

	static int num(List<Object> l, int i, int def) {
		if (l == null || i >= l.size() || l.get(i) == null) return def;
		Object o = l.get(i);
		if (o instanceof Number n) return n.intValue();
		try { return Integer.parseInt(o.toString().trim()); } catch (NumberFormatException e) { return def; }
	}

	static String nz(String s) { return s == null ? "" : s.trim(); }

	/** The list offset of a paged call: [0] rows already shown or [1] page index (page size 10). */
	static int offset(List<Object> c) { return Math.max(num(c, 0, 0), num(c, 1, 0) * Store.PAGE); }

	// ====================================================================== accounts and reference data

	private static Reply accountOrReference(int op, SysData q) {
		Store st = STORE;
		List<Object> u = q.getUlist(), c = q.getCondationlist();
		switch (op) {
			case 1: { // log in: ulist [phone, password] -> 1 + bklist [userguid, username, Integer usertype] / 0
				Store.User user = st.userByName(str(u, 0));
				if (user == null || !user.password.equals(str(u, 1))) return one(new ArrayList<>()).note("login refused for " + str(u, 0));
				List<Object> l = new ArrayList<>();
				l.add(user.guid); l.add(user.username); l.add(user.type);
				Reply r = one(l);
				r.rows.get(0).setBkresult(1);
				return r.note("login ok " + user.username + " type " + user.type);
			}
			case 3: { // province / city / district names (bkstrlist, mutable): doflag 1, 2 (provincestr), 3 (provincestr, citystr)
				List<String> names = new ArrayList<>();
				RefData.Area prov = ref.province(nz(q.getProvincestr()));
				List<RefData.Area> from = switch (q.getDoflag()) {
					case 1 -> ref.provinces;
					case 2 -> prov == null ? List.of() : prov.children;
					case 3 -> { RefData.Area city = RefData.child(prov, nz(q.getCitystr())); yield city == null ? List.of() : city.children; }
					default -> List.of();
				};
				for (RefData.Area a : from) names.add(a.name);
				return strings(names);
			}
			case 4: { // type lists: doflag 0 goods types, 2 truck types, 3 truck lengths
				List<String> src = switch (q.getDoflag()) {
					case 0 -> ref.goodsTypes;
					case 2 -> ref.truckTypes;
					case 3 -> ref.truckLengths;
					default -> List.of();
				};
				return strings(new ArrayList<>(src));
			}
			case 5: { // forbidden-word check: citystr text -> number of forbidden words found in it
				String text = nz(q.getCitystr());
				int n = 0;
				for (String w : ref.forbidden) if (text.contains(w)) n++;
				return result(n);
			}
			case 28: { // users whose username is this phone
				String phone = nz(q.getCitystr());
				int n = 0;
				for (Store.User user : st.users.values()) if (user.username.equals(phone)) n++;
				return result(n);
			}
			case 30: { // banner file names (uploadBinner/) for doflag
				List<Object> l = new ArrayList<>(ref.banners.getOrDefault(q.getDoflag(), ref.banners.getOrDefault(1, List.of())));
				return one(l).note(l.size() + " banners for doflag " + q.getDoflag());
			}
			case 32: { // registration agreement: raw UTF-8 text after the stream header, then close
				Reply r = new Reply(Mode.TEXT);
				r.text = ref.agreement;
				return r.note(r.text.length() + " characters of agreement text");
			}
			case 35: { // SMS gateway stand-in: make a code, keep it for op 36, print it
				String phone = nz(q.getCitystr());
				if (!phone.matches("\\d{5,20}")) return result(0);
				String code = String.valueOf(100000 + RANDOM.nextInt(900000));
				st.smsCodes.put(phone, code);
				System.setProperty("freightstub.sms." + phone, code);
				log("SMS code for " + phone + ": " + code);
				return result(1);
			}
			case 36: { // check SMS code: condationlist [phone, code]
				String code = st.smsCodes.get(str(c, 0));
				return result(code != null && code.equals(str(c, 1)) ? 1 : 0);
			}
			case 41: case 42: { // 新疆 cities [id, name]; 42: counties of city id (citystr)
				RefData.Area parent = op == 41 ? ref.province("新疆") : ref.areaById.get(nz(q.getCitystr()));
				List<List<Object>> out = new ArrayList<>();
				if (parent != null && (op == 41 || parent.parent != null))
					for (RefData.Area a : parent.children) out.add(new ArrayList<>(List.of(a.id, a.name)));
				return rows(out);
			}
			case 43: // banner interval, seconds
				return result(ref.setting("bannerInterval", 6));
			case 44: { // feedback prompt: provincestr = real name -> [greeting, hint]
				String name = nz(q.getProvincestr());
				List<Object> l = new ArrayList<>();
				l.add(ref.setting("feedbackGreeting").replace("{name}", name.isEmpty() ? "用户" : name));
				l.add(ref.setting("feedbackHint"));
				return one(l).note("feedback prompt");
			}
			case 50: { // register: ulist [phone, password, Integer user type]; refuses a phone already registered
				String phone = str(u, 0), pwd = str(u, 1);
				if (phone.isEmpty() || pwd.isEmpty()) return result(0).note("register refused: empty phone or password");
				if (st.userByName(phone) != null) return result(0).note("register refused: " + phone + " already registered");
				Store.User user = new Store.User();
				user.guid = Store.newGuid();
				user.username = phone;
				user.password = pwd;
				user.type = num(u, 2, 0) == 1 ? 1 : 0;
				user.created = Store.now();
				st.users.put(user.guid, user);
				st.smsCodes.remove(phone);
				return result(1).note("registered " + phone + " type " + user.type + " guid " + user.guid);
			}
			case 51: { // user record by userguid (citystr), ≥22 entries
				Store.User user = st.user(nz(q.getCitystr()));
				return one(Rows.user(st, user)).note("user record " + (user == null ? "(unknown)" : user.username));
			}
			case 53: { // latest versionCode: data file, or -Dfreightstub.versionCode
				int v = ref.setting("versionCode", 1);
				try { v = Integer.parseInt(System.getProperty(VERSION_PROPERTY, String.valueOf(v)).trim()); } catch (NumberFormatException e) { }
				List<Object> l = new ArrayList<>();
				l.add(v);
				return one(l).note("versionCode " + v);
			}
			case 54: { // area tree rows [id, name]: doflag 0 provinces, 1 cities of province id, 2 districts of city id
				List<RefData.Area> from = List.of();
				if (q.getDoflag() == 0) from = ref.provinces;
				else {
					RefData.Area a = ref.areaById.get(nz(q.getCitystr()));
					if (a != null && (q.getDoflag() == 1 ? a.parent == null : a.parent != null && a.parent.parent == null)) from = a.children;
				}
				List<List<Object>> out = new ArrayList<>();
				for (RefData.Area a : from) out.add(new ArrayList<>(List.of(a.id, a.name)));
				return rows(out);
			}
			default:
				return null;
		}
	}

	// ====================================================================== upload port

	/** Name (one read), ack, folder (one read), ack, then the bytes to EOF. */
	private static void serveUpload(Socket s) throws IOException {
		s.setSoTimeout(10_000);
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		byte[] b = new byte[1024];
		int n = in.read(b);
		if (n <= 0) { log("upload: no file name"); return; }
		String name = safeName(new String(b, 0, n, StandardCharsets.UTF_8));
		out.write("ok".getBytes(StandardCharsets.UTF_8));
		out.flush();
		n = in.read(b);
		String folder = n <= 0 ? "" : new String(b, 0, n, StandardCharsets.UTF_8).trim();
		if (folder.endsWith("/")) folder = folder.substring(0, folder.length() - 1);
		if (name == null || !UPLOAD_FOLDERS.contains(folder)) { log("upload refused: name '" + name + "' folder '" + folder + "'"); return; }
		String key = folder + "/" + name;
		RECEIVING.add(key);                              // before the ack: the client sends and closes after it
		Path dir = webDir.resolve(folder);
		Path tmp = null;
		try {
			out.write("ok".getBytes(StandardCharsets.UTF_8));
			out.flush();
			tmp = Files.createTempFile(dir, ".up-", ".part");
			long size = Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
			Files.move(tmp, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
			log("upload " + folder + "/" + name + " (" + size + " bytes)");
		} finally {
			if (tmp != null) Files.deleteIfExists(tmp);
			RECEIVING.remove(key);
		}
	}

	/** The file name without path separators; null when nothing usable is left. */
	static String safeName(String raw) {
		String n = raw.replace("/", "").replace("\\", "").replace("\0", "").trim();
		return n.isEmpty() || n.equals(".") || n.equals("..") || n.startsWith(".up-") ? null : n;
	}

	// ====================================================================== HTTP port

	/** GET /transweb/webapp/yatransserver/<folder>/<file>, also in proxy form (absolute URI). */
	private static void serveHttp(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			Path file = null;
			if (path != null && path.startsWith(WEB_PREFIX)) {
				String rest = path.substring(WEB_PREFIX.length());
				int slash = rest.indexOf('/');
				String folder = slash < 0 ? "" : rest.substring(0, slash);
				String name = slash < 0 ? null : safeName(rest.substring(slash + 1));
				if (WEB_FOLDERS.contains(folder) && name != null) {
					// a file still being uploaded is served once stored (at most 10 s)
					for (int i = 0; i < 500 && RECEIVING.contains(folder + "/" + name); i++) sleep(20);
					for (Path base : new Path[] {webDir, stubsDir.resolve("web")}) {
						Path f = base.resolve(folder).resolve(name);
						if (Files.isRegularFile(f)) { file = f; break; }
					}
				}
			}
			boolean head = "HEAD".equals(ex.getRequestMethod());
			if (file == null || !(head || "GET".equals(ex.getRequestMethod()))) {
				byte[] msg = "not found".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(404, head ? -1 : msg.length);
				if (!head) ex.getResponseBody().write(msg);
				log("http " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404");
				return;
			}
			byte[] body = Files.readAllBytes(file);
			ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
			ex.sendResponseHeaders(200, head ? -1 : body.length);
			if (!head) ex.getResponseBody().write(body);
			log("http " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + body.length + " bytes");
		}
	}

	private static void sleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}
}
