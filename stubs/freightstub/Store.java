// Part of the stand-in for the app's back-end server (runs and tests on this machine only):
// the data it keeps in memory (users, bills, truck applications, routes, ratings, feedback, SMS codes)
// and the lookups and rules the ops share. All access goes through FreightServer under the store's lock.
package freightstub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

	static final class User {
		String guid, username, password, created;
		int type;                      // 0 goods owner (货主), 1 truck driver (车主)
		String realname = "", idcard = "", cardFront = "", cardBack = "", address = "", detailAddress = "",
				unitName = "", truckType = "", truckLength = "", plate = "", photo = "";
	}

	static final class Bill {
		String guid, owner, goodsName, load, unload, goodsType, volume, weight;
		String overH = "0", overW = "0", overL = "0", overHVal = "", overWVal = "", overLVal = "";
		List<String> pictures = new ArrayList<>();
		String truckType, truckLength, remark, price, payType, created;
		String state = "";             // "" not taken, "1" in transit, "2" delivered
		String truck = "";             // userguid of the accepted driver
		String ownerRated = "0";       // "1" once the owner has rated the driver (op 15 doflag 0)
		boolean ownerHidden;           // removed from the owner's lists, kept for the driver's waybills
		int views;
		long seq;
	}

	/** A driver's application for a bill (交易记录). */
	static final class Apply {
		String guid, bill, truck, truckName, created;
		String status = "0";           // "0" pending, "1" accepted, "-1" not chosen, "-2" withdrawn by the driver
		String truckRated = "0";       // "1" once the driver has rated the owner (op 15 doflag 1)
		boolean truckDeleted;          // removed from the driver's waybill list (op 25)
		long seq;
	}

	static final class Route {
		String guid, user, start, end, created;
		long seq;
	}

	record Rating(String target, String bill, double stars, int doflag, String created) { }
	record Feedback(String userguid, String username, String text, String contact, String created) { }

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Bill> bills = new LinkedHashMap<>();
	final Map<String, Apply> applies = new LinkedHashMap<>();
	final Map<String, Route> routes = new LinkedHashMap<>();
	final List<Rating> ratings = new ArrayList<>();
	final List<Feedback> feedback = new ArrayList<>();
	final List<String> searchLog = new ArrayList<>();
	final Map<String, String> smsCodes = new LinkedHashMap<>();
	int appOpens;                      // op 63
	private long seq;

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static String now() { return LocalDateTime.now().format(TIME); }
	long nextSeq() { return ++seq; }
	static String newGuid() { return UUID.randomUUID().toString(); }

	// ---------- users ----------
	User user(String guid) { return guid == null ? null : users.get(guid); }

	User userByName(String username) {
		if (username == null || username.isEmpty()) return null;
		for (User u : users.values()) if (username.equals(u.username)) return u;
		return null;
	}

	/** Average rating in stars (0..5): the client sends 0.2 per star, so a score is stars/5. */
	String rating(String userguid) {
		double sum = 0; int n = 0;
		for (Rating r : ratings) if (r.target().equals(userguid)) { sum += r.stars(); n++; }
		return n == 0 ? "" : String.format("%.1f", sum / n);
	}

	/** Bills delivered ("2") with this user as owner or as the accepted driver. */
	int completedBills(String userguid) {
		int n = 0;
		for (Bill b : bills.values())
			if (b.state.equals("2") && (userguid.equals(b.owner) || userguid.equals(b.truck))) n++;
		return n;
	}

	// ---------- bills and applications ----------
	Bill bill(String guid) { return guid == null ? null : bills.get(guid); }

	static final Comparator<Bill> NEWEST = (a, b) -> Long.compare(b.seq, a.seq);

	List<Bill> openBills() {
		List<Bill> out = new ArrayList<>();
		for (Bill b : bills.values()) if (b.state.isEmpty() && !b.ownerHidden) out.add(b);
		out.sort(NEWEST);
		return out;
	}

	List<Apply> appliesOf(String billguid) {
		List<Apply> out = new ArrayList<>();
		for (Apply a : applies.values()) if (a.bill.equals(billguid)) out.add(a);
		out.sort(Comparator.comparingLong(a -> a.seq));
		return out;
	}

	List<Apply> pending(String billguid) {
		List<Apply> out = new ArrayList<>();
		for (Apply a : appliesOf(billguid)) if (a.status.equals("0")) out.add(a);
		return out;
	}

	Apply applyOf(String billguid, String truckguid) {
		for (Apply a : applies.values()) if (a.bill.equals(billguid) && a.truck.equals(truckguid)) return a;
		return null;
	}

	boolean hasApplied(String truckguid, String billguid) {
		Apply a = applyOf(billguid, truckguid);
		return a != null && !a.truckDeleted;
	}

	void deleteBill(String billguid) {
		bills.remove(billguid);
		applies.values().removeIf(a -> a.bill.equals(billguid));
	}

	// ---------- routes ----------
	List<Route> routesOf(String userguid) {
		List<Route> out = new ArrayList<>();
		for (Route r : routes.values()) if (r.user.equals(userguid)) out.add(r);
		out.sort(Comparator.comparingLong(r -> r.seq));  // stable: the client compares gcount by position
		return out;
	}

	// ---------- matching ----------
	/** Location texts are names run together ("新疆乌鲁木齐天山区…"); the client may leave a "null" in them. */
	static String place(String s) {
		return s == null ? "" : s.replace("null", "").replaceAll("\\s+", "");
	}

	/** A place filter matches when either text contains the other (a city matches its districts). */
	static boolean placeMatches(String filter, String location) {
		String f = place(filter), l = place(location);
		if (f.isEmpty()) return true;
		if (l.isEmpty()) return false;
		return l.contains(f) || f.contains(l);
	}

	static List<String> tokens(String s) {
		List<String> out = new ArrayList<>();
		if (s != null) for (String t : s.split("[\\s,，、;；]+")) if (!t.isEmpty() && !t.equals("不限")) out.add(t);
		return out;
	}

	/** carType "<types>&<lengths>" (either side may be empty, or no '&' at all = types only). */
	static boolean truckMatches(String carType, Bill b) {
		if (carType == null || carType.isBlank()) return true;
		int amp = carType.indexOf('&');
		String types = amp < 0 ? carType : carType.substring(0, amp);
		String lengths = amp < 0 ? "" : carType.substring(amp + 1);
		return anyMatch(tokens(types), tokens(b.truckType)) && anyMatch(tokens(lengths), tokens(b.truckLength));
	}

	/** No wanted value, or a bill that asks for none, matches; otherwise they must share a value. */
	private static boolean anyMatch(List<String> wanted, List<String> have) {
		if (wanted.isEmpty() || have.isEmpty()) return true;
		for (String w : wanted) for (String h : have) if (h.equals(w) || h.contains(w) || w.contains(h)) return true;
		return false;
	}

	// ---------- paging ----------
	static final int PAGE = 10;

	static <T> List<T> page(List<T> all, int offset) {
		if (offset < 0) offset = 0;
		if (offset >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + PAGE)));
	}
}
