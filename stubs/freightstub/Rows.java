// Part of the stand-in for the app's back-end server (runs and tests on this machine only):
// the reply rows, one builder per reader layout (the readers disagree on positions, so each op
// gets the layout its own reader indexes). Every builder returns a NEW list.
package freightstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

final class Rows {
	private Rows() { }

	private static List<Object> sized(int n, Object fill) {
		List<Object> l = new ArrayList<>(n);
		for (int i = 0; i < n; i++) l.add(fill);
		return l;
	}

	private static String nz(String s) { return s == null ? "" : s; }
	private static String orNull(String s) { return s == null || s.isEmpty() ? null : s; }
	private static String firstPicture(Store.Bill b) { return b.pictures.isEmpty() ? "" : b.pictures.get(0); }

	/** U51: the user record (ops 51 and 14); ≥22 entries at the indices the readers use. */
	static List<Object> user(Store st, Store.User u) {
		List<Object> l = sized(24, "");
		if (u == null) { l.set(2, null); l.set(12, null); return l; }
		l.set(0, u.guid);
		l.set(1, u.username);
		l.set(2, u.type);
		l.set(3, u.realname);
		l.set(4, u.idcard);
		l.set(5, u.photo);
		l.set(6, u.truckType);
		l.set(9, u.cardFront);
		l.set(10, u.cardBack);
		l.set(11, st.rating(u.guid));           // "" shown as 0.0
		l.set(12, st.completedBills(u.guid));   // Integer (Float.parseFloat on the client)
		l.set(14, u.plate);
		l.set(15, u.truckLength);
		l.set(19, u.address);
		l.set(20, u.unitName);
		l.set(21, u.detailAddress);
		l.set(22, u.photo);
		l.set(23, u.created);
		return l;
	}

	/** Fields 0..9 and 11..16, common to every goods row (GownHistoryDataServer, TruckGetGoodsServer, …). */
	private static List<Object> common(int size, Store.Bill b) {
		List<Object> l = sized(size, null);
		l.set(0, b.guid);
		l.set(1, b.goodsName);
		l.set(2, b.load);
		l.set(3, b.unload);
		l.set(4, b.goodsType);
		l.set(5, b.volume);
		l.set(6, b.weight);
		l.set(7, b.overH);
		l.set(8, b.overW);
		l.set(9, b.overL);
		l.set(11, firstPicture(b));
		l.set(12, b.truckType);
		l.set(13, b.remark);
		l.set(14, b.price);                     // null or numeric text (Float.parseFloat)
		l.set(15, b.created);
		l.set(16, b.payType);
		return l;
	}

	/** Layout A: ops 20, 60 (TruckGetGoodsServer, MateRoadGoodsServer) and 38 (GownGetRealtimeGoods). */
	static List<Object> goodsA(Store st, Store.Bill b) {
		Store.User o = st.user(b.owner);
		List<Object> l = common(27, b);
		l.set(10, "");
		l.set(17, b.truck);
		l.set(18, b.state);
		l.set(19, b.overLVal);
		l.set(20, b.overWVal);
		l.set(21, b.overHVal);
		l.set(22, b.truckLength);               // read by op 38 only
		l.set(23, o == null ? "" : o.username); // owner phone, read unguarded by TruckGetGoodsServer
		l.set(24, o == null ? null : orNull(o.photo));
		l.set(25, o == null ? null : orNull(o.realname));
		l.set(26, String.valueOf(b.views));
		return l;
	}

	/** Layout B: op 40 (TruckSearchGoodsServer). */
	static List<Object> goodsB(Store st, Store.Bill b) {
		Store.User o = st.user(b.owner);
		List<Object> l = common(28, b);
		l.set(10, "");
		l.set(17, b.truck);
		l.set(18, b.state);
		l.set(19, b.overLVal);
		l.set(20, b.overWVal);
		l.set(21, b.overHVal);
		l.set(22, b.truckLength);
		l.set(23, "");
		l.set(24, o == null ? null : orNull(o.realname));
		l.set(25, o == null ? null : o.username);
		l.set(26, o == null ? null : orNull(o.photo));
		l.set(27, String.valueOf(b.views));
		return l;
	}

	/** Layout C: op 58 (RoadGoodsData). */
	static List<Object> goodsC(Store st, Store.Bill b) {
		Store.User o = st.user(b.owner);
		List<Object> l = common(28, b);
		l.set(10, b.state);
		l.set(17, b.truck);
		l.set(18, b.overLVal);
		l.set(19, b.overWVal);
		l.set(20, b.overHVal);
		l.set(21, b.truckLength);
		l.set(22, "");
		l.set(23, "");
		l.set(24, o == null ? null : o.username);
		l.set(25, o == null ? null : orNull(o.photo));
		l.set(26, o == null ? null : orNull(o.realname));
		l.set(27, String.valueOf(b.views));
		return l;
	}

	/** Layout D: op 46 (TruckBillDetailServer), one driver's application; state is the driver's view. */
	static List<Object> goodsD(Store st, Store.Bill b, Store.Apply a) {
		Store.User o = st.user(b.owner);
		List<Object> l = common(27, b);
		l.set(10, "");
		l.set(17, b.truck);
		// "1"/"2" only when this driver got the bill; otherwise "" ("货主未同意接单")
		l.set(18, b.truck.equals(a.truck) ? b.state : "");
		l.set(19, a.truckRated);
		for (int i = 20; i < 24; i++) l.set(i, "");
		l.set(24, o == null ? "" : o.username);
		l.set(25, o == null ? null : orNull(o.realname));
		l.set(26, o == null ? null : orNull(o.photo));
		return l;
	}

	/** L6: op 6 (GownHistoryDataServer), the owner's history. */
	static List<Object> history(Store st, Store.Bill b) {
		Store.User o = st.user(b.owner);
		List<Object> l = common(23, b);
		l.set(10, b.state);
		l.set(14, b.price == null ? "0" : b.price); // shown as text, must not be null here
		l.set(17, b.overLVal);
		l.set(18, b.overWVal);
		l.set(19, b.overHVal);
		l.set(20, "");
		l.set(21, o == null ? null : o.realname);
		Store.User t = st.user(b.truck);
		if (t != null) {                        // [0] driver phone, [1] driver name; the reader casts to Vector
			Vector<List<Object>> v = new Vector<>();
			v.add(new ArrayList<>(Arrays.asList(t.username, t.realname)));
			l.set(22, v);
		}
		return l;
	}

	/** L10: op 10 (ToptabListViewDataServer); [24] applicants (type 0) or the accepted driver (type 1). */
	static List<Object> ownerTab(Store st, Store.Bill b) {
		List<Object> l = common(25, b);
		l.set(10, "");
		l.set(13, nz(b.remark));
		l.set(17, orNull(b.truck));
		l.set(18, b.state);
		l.set(19, b.ownerRated);
		l.set(20, b.overLVal);
		l.set(21, b.overWVal);
		l.set(22, b.overHVal);
		l.set(23, String.valueOf(b.views));
		Vector<List<Object>> v = new Vector<>();
		if (b.truck.isEmpty()) {
			for (Store.Apply a : st.pending(b.guid)) v.add(driver(st, a.truck, a.truckName));
		} else {
			v.add(driver(st, b.truck, null));
		}
		l.set(24, v.isEmpty() ? null : v);      // null, not an empty Vector (an empty box would show)
		return l;
	}

	/** A driver row for L10[24]: Strings only (GownTopTwoFragment reads them as List<String>). */
	private static List<Object> driver(Store st, String guid, String fallbackName) {
		Store.User t = st.user(guid);
		List<Object> r = new ArrayList<>();
		r.add(t == null ? "" : t.realname);
		r.add(t == null ? "" : st.rating(guid));
		r.add(t == null ? nz(fallbackName) : t.username);
		r.add(guid);
		r.add(t == null ? null : orNull(t.plate));
		return r;
	}

	/** D12: op 12 (GownSelfBillNotruckDetailActivity); flags "0" mean "不限". */
	static List<Object> ownerDetail(Store st, Store.Bill b) {
		List<Object> l = sized(22, "");
		if (b == null) { l.set(5, "0"); l.set(6, "0"); l.set(7, "0"); l.set(2, null); l.set(3, null); l.set(4, null); return l; }
		Store.User o = st.user(b.owner);
		l.set(0, b.load);
		l.set(1, b.unload);
		l.set(2, b.price);
		l.set(3, b.weight);
		l.set(4, b.volume);
		l.set(5, b.overH);
		l.set(6, b.overW);
		l.set(7, b.overL);
		l.set(9, b.truckType);
		l.set(13, b.truckLength);
		l.set(14, b.overLVal);
		l.set(15, b.overWVal);
		l.set(16, b.overHVal);
		l.set(17, b.remark);
		l.set(18, b.payType);
		l.set(19, o == null ? null : o.username);
		l.set(20, b.state);
		l.set(21, o == null ? null : o.realname);
		return l;
	}

	/** Op 22 detail (TruckGoodsDetailActivity): 34 entries; 31/32 read unguarded. */
	static List<Object> billDetail(Store st, Store.Bill b) {
		List<Object> l = sized(34, "");
		if (b == null) { for (int i : new int[] {6, 7, 8, 9, 13, 14, 15}) l.set(i, null); l.set(10, "0"); l.set(11, "0"); l.set(12, "0"); return l; }
		Store.User o = st.user(b.owner);
		l.set(0, b.guid);
		l.set(1, nz(b.goodsName));
		l.set(2, b.load);
		l.set(3, b.unload);
		l.set(4, b.goodsType);
		l.set(5, b.volume);
		l.set(6, b.weight);
		l.set(7, orNull(b.truckType));          // null shows "不限"
		l.set(8, b.price);
		l.set(9, b.payType);
		l.set(10, b.overH);
		l.set(11, b.overW);
		l.set(12, b.overL);
		for (int i = 0; i < 3; i++) l.set(13 + i, i < b.pictures.size() ? b.pictures.get(i) : null);
		l.set(16, b.remark);
		l.set(23, b.state);
		l.set(24, o == null ? null : orNull(o.realname));
		l.set(26, b.truckLength);
		l.set(27, o == null ? null : o.username);
		l.set(28, b.overLVal);
		l.set(29, b.overWVal);
		l.set(30, b.overHVal);
		l.set(31, o == null ? "" : o.unitName);   // UNCERTAIN 31/32/33: the owner's 信息部, address, detail address (U51 20/19/21)
		l.set(32, o == null ? "" : o.address);
		l.set(33, o == null ? null : orNull(o.detailAddress));
		return l;
	}
}
