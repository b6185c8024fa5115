// Part of the stand-in for the app's back-end server (runs and tests on this machine only):
// the goods-owner side ops: publish, history, tabs, accept a driver, details, profile, ratings.
package freightstub;

import com.landerex.pack.SysData;

import java.util.ArrayList;
import java.util.List;

import static freightstub.FreightServer.*;

final class GoodsOps {
	private GoodsOps() { }

	static Reply handle(int op, SysData q, Store st, RefData ref) {
		List<Object> u = q.getUlist(), c = q.getCondationlist();
		switch (op) {
			case 2: return publish(c, st);
			case 6: { // owner's history: [0] offset, [1] page, [2] userguid, [3] username; L6 rows
				Store.User owner = owner(st, str(c, 2), str(c, 3));
				List<List<Object>> out = new ArrayList<>();
				if (owner != null) for (Store.Bill b : Store.page(ownerBills(st, owner.guid, -1), offset(c))) out.add(Rows.history(st, b));
				return rows(out);
			}
			case 7: { // real name: ulist [username, userguid] -> citystr
				Store.User user = owner(st, str(u, 1), str(u, 0));
				Reply r = result(user == null ? 0 : 1);
				r.rows.get(0).setCitystr(user == null ? "" : user.realname);
				return r.note("real name of " + (user == null ? "(unknown)" : user.username));
			}
			case 8: { // ID-card photos (self-service): ulist [front, back, userguid, username]
				Store.User user = owner(st, str(u, 2), str(u, 3));
				if (user == null || str(u, 0).isEmpty() || str(u, 1).isEmpty()) return result(0);
				user.cardFront = str(u, 0);
				user.cardBack = str(u, 1);
				return result(1);
			}
			case 9: { // change password: ulist [username, old, new, userguid]
				Store.User user = owner(st, str(u, 3), str(u, 0));
				if (user == null || !user.password.equals(str(u, 1)) || str(u, 2).isEmpty()) return result(0);
				user.password = str(u, 2);
				return result(1);
			}
			case 10: { // owner's bills by tab: [4] 0 = no truck yet (with applicants), 1 = with a truck; L10 rows
				Store.User owner = owner(st, str(c, 2), str(c, 3));
				int type = num(c, 4, 0);
				List<List<Object>> out = new ArrayList<>();
				if (owner != null) for (Store.Bill b : Store.page(ownerBills(st, owner.guid, type), offset(c))) out.add(Rows.ownerTab(st, b));
				return rows(out);
			}
			case 11: { // owner accepts a driver: [0] billguid, [1] driver name, [2] driver userguid -> 2
				// (read as "accept": the button sits on an applicant row; the method name says delete)
				Store.Bill b = st.bill(str(c, 0));
				Store.Apply a = b == null ? null : st.applyOf(b.guid, str(c, 2));
				if (b == null || a == null || !b.state.isEmpty() || !a.status.equals("0")) return result(0);
				b.truck = a.truck;
				b.state = "1";
				for (Store.Apply other : st.appliesOf(b.guid)) if (other.status.equals("0")) other.status = "-1";
				a.status = "1";
				return result(2).note("bill " + b.guid + " given to " + a.truckName);
			}
			case 12: { // bill detail for the owner: [1] billguid; exactly one D12 row (zero rows crash the screen)
				Store.Bill b = st.bill(str(c, 1));
				if (b == null) b = st.bill(str(c, 0));
				if (b == null) b = st.bill(str(c, 2));
				List<List<Object>> out = new ArrayList<>();
				out.add(Rows.ownerDetail(st, b));
				return rows(out);
			}
			case 13: { // owner closes a bill: [0] billguid, [1] owner userguid -> state "2", 2 (UNCERTAIN: "closed" read as delivered)
				Store.Bill b = st.bill(str(c, 0));
				if (b == null || !b.owner.equals(str(c, 1)) || b.truck.isEmpty()) return result(0);
				b.state = "2";
				return result(2);
			}
			case 14: { // the person to rate: ulist [0] driver userguid (doflag 0) or billguid (doflag 1: its owner); one U51 row
				Store.User target;
				if (q.getDoflag() == 1) {
					Store.Bill b = st.bill(str(u, 0));
					target = b != null ? st.user(b.owner) : st.user(str(u, 0));
				} else target = st.user(str(u, 0));
				List<List<Object>> out = new ArrayList<>();
				if (target != null) out.add(Rows.user(st, target));
				return rows(out);
			}
			case 15: return rate(u, st);
			case 16: { // accepted driver of bill [0]: one row [guid, real name, phone, plate] or no row
				Store.Bill b = st.bill(str(c, 0));
				List<List<Object>> out = new ArrayList<>();
				Store.User t = b == null ? null : st.user(b.truck);
				if (t != null) {
					List<Object> l = new ArrayList<>();
					l.add(t.guid); l.add(t.realname); l.add(t.username); l.add(t.plate);
					out.add(l);
				}
				return rows(out);
			}
			case 17: { // tab 2 delete: [0] billguid, [1] owner -> hidden from the owner (the driver keeps its waybill); 0 once gone
				Store.Bill b = st.bill(str(c, 0));
				if (b == null || !b.owner.equals(str(c, 1)) || b.ownerHidden) return result(0);
				if (b.truck.isEmpty()) st.deleteBill(b.guid); else b.ownerHidden = true;
				return result(1);
			}
			case 18: { // change phone: ulist [userguid, username, new phone, password] -> 1 ok, 2 wrong password, 0 failed
				Store.User user = owner(st, str(u, 0), str(u, 1));
				String phone = str(u, 2);
				if (user == null) return result(0);
				if (!user.password.equals(str(u, 3))) return result(2);
				if (phone.isEmpty() || (st.userByName(phone) != null && st.userByName(phone) != user)) return result(0);
				user.username = phone;
				return result(1);
			}
			case 19: { // truck-owner profile: [0] username [1] userguid [2] type [3] length [6] plate [7] name [8] ID [9] region [10] detail
				Store.User user = owner(st, str(c, 1), str(c, 0));
				if (user == null) return result(0);
				user.truckType = str(c, 2);
				user.truckLength = str(c, 3);
				user.plate = str(c, 6);
				user.realname = str(c, 7);
				user.idcard = str(c, 8);
				user.address = str(c, 9);
				user.detailAddress = str(c, 10);
				return result(1);
			}
			case 26: { // copy a bill as a new open bill: citystr billguid, provincestr owner
				Store.Bill b = st.bill(nz(q.getCitystr()));
				String who = nz(q.getProvincestr());
				if (b == null || (!who.isEmpty() && !who.equals(b.owner))) return result(0);
				Store.Bill n = copy(b);
				n.guid = Store.newGuid();
				n.created = Store.now();
				n.seq = st.nextSeq();
				st.bills.put(n.guid, n);
				return result(1).note("bill " + b.guid + " copied as " + n.guid);
			}
			case 27: { // UNCERTAIN count: the user's bills; doflag 0 all, 1 not taken, 2 in transit, 3 delivered (rows then null)
				Store.User user = owner(st, str(u, 1), str(u, 0));
				int n = 0;
				if (user != null) for (Store.Bill b : st.bills.values()) {
					boolean mine = user.type == 1 ? st.hasApplied(user.guid, b.guid) : b.owner.equals(user.guid) && !b.ownerHidden;
					int d = q.getDoflag();
					if (mine && (d == 0 || b.state.equals(d == 1 ? "" : d == 2 ? "1" : "2"))) n++;
				}
				Reply r = new Reply(Mode.ROWS);
				r.rows.addAll(result(n).rows);
				return r.note("count " + n);
			}
			case 29: { // truck type/length: [0] String[] types, [1] String[] lengths, [2] userguid (several kept space-joined)
				Store.User user = st.user(str(c, 2));
				if (user == null) return result(0);
				String types = joined(c, 0), lengths = joined(c, 1);
				if (!types.isEmpty()) user.truckType = types;
				if (!lengths.isEmpty()) user.truckLength = lengths;
				return result(1);
			}
			case 31: { // ID-card photos: ulist [username, userguid] -> [front or null, back or null]
				Store.User user = owner(st, str(u, 1), str(u, 0));
				List<Object> l = new ArrayList<>();
				l.add(user == null || user.cardFront.isEmpty() ? null : user.cardFront);
				l.add(user == null || user.cardBack.isEmpty() ? null : user.cardBack);
				return one(l).note("card photos");
			}
			case 37: { // feedback: [0] userguid [1] username [2] text [3] contact
				if (str(c, 2).isEmpty()) return result(0);
				st.feedback.add(new Store.Feedback(str(c, 0), str(c, 1), str(c, 2), str(c, 3), Store.now()));
				return result(1).note("feedback #" + st.feedback.size() + " from " + str(c, 1));
			}
			case 38: { // real-time feed: open bills of all owners, newest first; [0] offset, [1] page; layout A (+[22] length)
				// (UNCERTAIN: [2]/[3] are the caller; its own open bills are listed too)
				List<List<Object>> out = new ArrayList<>();
				for (Store.Bill b : Store.page(st.openBills(), offset(c))) out.add(Rows.goodsA(st, b));
				return rows(out);
			}
			case 39: { // delete from history: citystr billguid; refused while in transit ("1")
				Store.Bill b = st.bill(nz(q.getCitystr()));
				if (b == null || b.state.equals("1")) return result(0);
				if (b.truck.isEmpty()) st.deleteBill(b.guid); else b.ownerHidden = true;
				return result(1);
			}
			case 48: { // "delete registration data": citystr = username; only the card photos are cleared (UNCERTAIN; no reply read)
				Store.User user = st.userByName(nz(q.getCitystr()));
				if (user != null) { user.cardFront = ""; user.cardBack = ""; }
				return nothing("card photos cleared for " + nz(q.getCitystr()));
			}
			case 49: { // profile: [0] username [1] userguid [2] name [3] ID [4] address [5] detail [6] 信息部
				Store.User user = owner(st, str(c, 1), str(c, 0));
				if (user == null) return result(0);
				user.realname = str(c, 2);
				user.idcard = str(c, 3);
				user.address = str(c, 4);
				user.detailAddress = str(c, 5);
				user.unitName = str(c, 6);
				return result(1);
			}
			case 52: { // ID-card photos (registration): [0] front [1] back [2] userguid
				Store.User user = st.user(str(c, 2));
				if (user == null || str(c, 0).isEmpty() || str(c, 1).isEmpty()) return result(0);
				user.cardFront = str(c, 0);
				user.cardBack = str(c, 1);
				return result(1);
			}
			case 61: { // photo name: [0] file name in userphoto/, [1] userguid
				Store.User user = st.user(str(c, 1));
				if (user == null || str(c, 0).isEmpty()) return result(0);
				user.photo = str(c, 0);
				return result(1);
			}
			case 62: { // photo name: citystr userguid -> bkstrlist [name or ""]
				Store.User user = st.user(nz(q.getCitystr()));
				List<String> l = new ArrayList<>();
				l.add(user == null ? "" : user.photo);
				return strings(l);
			}
			case 64: { // pending applications on the owner's untaken bills
				String owner = nz(q.getCitystr());
				int n = 0;
				for (Store.Bill b : st.bills.values())
					if (b.owner.equals(owner) && b.state.isEmpty() && !b.ownerHidden) n += st.pending(b.guid).size();
				return result(n);
			}
			default:
				return null;
		}
	}

	/*
	 * op 2 publish a bill. condationlist (the order GownSendInfoActivity sends), all String:
	 *  [0] userguid  [1] username  [2] goods name  [3] load place  [4] unload place  [5] goods type
	 *  [6] volume m³  [7] weight t  [8] over-height "0"/"1"  [9] over-width  [10] over-length
	 *  [11] over-height value  [12] over-width value  [13] over-length value
	 *  [14] picture names in goodspict/ joined with "," ("" when none)  [15] truck type  [16] truck length
	 *  [17] remark  [18] price (numeric text)  [19] pay type
	 * -> bkresult 1 ok / 0 failed (unknown owner, no load or unload place).
	 */
	private static Reply publish(List<Object> c, Store st) {
		Store.User owner = owner(st, str(c, 0), str(c, 1));
		if (owner == null || str(c, 3).isEmpty() || str(c, 4).isEmpty()) return result(0).note("publish refused");
		Store.Bill b = new Store.Bill();
		b.guid = Store.newGuid();
		b.owner = owner.guid;
		b.goodsName = str(c, 2);
		b.load = str(c, 3);
		b.unload = str(c, 4);
		b.goodsType = str(c, 5);
		b.volume = number(str(c, 6), "0");
		b.weight = number(str(c, 7), "0");
		b.overH = flag(str(c, 8));
		b.overW = flag(str(c, 9));
		b.overL = flag(str(c, 10));
		b.overHVal = str(c, 11);
		b.overWVal = str(c, 12);
		b.overLVal = str(c, 13);
		b.pictures = new ArrayList<>();
		for (String p : str(c, 14).split(",")) if (FreightServer.safeName(p.trim()) != null) b.pictures.add(p.trim());
		b.truckType = str(c, 15);
		b.truckLength = str(c, 16);
		b.remark = str(c, 17);
		b.price = number(str(c, 18), null);
		b.payType = str(c, 19);
		b.created = Store.now();
		b.seq = st.nextSeq();
		st.bills.put(b.guid, b);
		return result(1).note("bill published " + b.guid + " " + b.load + " -> " + b.unload);
	}

	/*
	 * op 15 submit a rating: ulist [0] target, [1] billguid, [2] Float score (+0.2 a star tap), [3] Integer doflag:
	 * 0 the owner rates the driver [0]; 1 the driver rates the owner of bill [0] (the caller passes the billguid).
	 */
	private static Reply rate(List<Object> u, Store st) {
		int doflag = num(u, 3, 0);
		double score;
		try { score = Double.parseDouble(str(u, 2)); } catch (NumberFormatException e) { return result(0); }
		Store.Bill b = st.bill(str(u, 1));
		if (b == null) b = st.bill(str(u, 0));
		String target;
		if (doflag == 1) {
			target = b != null ? b.owner : str(u, 0);
			Store.Apply a = b == null ? null : st.applyOf(b.guid, b.truck);
			if (a != null) a.truckRated = "1";
		} else {
			target = str(u, 0);
			if (b != null) b.ownerRated = "1";
		}
		if (st.user(target) == null) return result(0);
		double stars = Math.max(0, Math.min(1.0, score)) * 5;  // 5 taps = 1.0 = five stars
		st.ratings.add(new Store.Rating(target, b == null ? "" : b.guid, stars, doflag, Store.now()));
		return result(1).note("rating " + stars + " stars for " + target);
	}

	// ---------- helpers ----------
	/** A user named by guid, else by user name. */
	static Store.User owner(Store st, String guid, String name) {
		Store.User user = st.user(guid);
		if (user == null) user = st.userByName(name);
		if (user == null) user = st.userByName(guid);
		return user;
	}

	/** The owner's bills, newest first: tab -1 all (history), 0 not taken, 1 taken ("1"/"2"); others = all. */
	static List<Store.Bill> ownerBills(Store st, String owner, int tab) {
		List<Store.Bill> out = new ArrayList<>();
		for (Store.Bill b : st.bills.values()) {
			if (!b.owner.equals(owner) || b.ownerHidden) continue;
			if (tab == 0 && !b.state.isEmpty()) continue;
			if (tab == 1 && b.state.isEmpty()) continue;
			out.add(b);
		}
		out.sort(Store.NEWEST);
		return out;
	}

	static String flag(String s) { return s.equals("1") || s.equalsIgnoreCase("true") ? "1" : "0"; }

	static String number(String s, String def) {
		try { Double.parseDouble(s); return s; } catch (NumberFormatException e) { return def; }
	}

	private static String joined(List<Object> c, int i) {
		if (c == null || i >= c.size() || !(c.get(i) instanceof String[] arr)) return "";
		StringBuilder sb = new StringBuilder();
		for (String s : arr) if (s != null && !s.isBlank()) sb.append(sb.length() == 0 ? "" : " ").append(s.trim());
		return sb.toString();
	}

	private static Store.Bill copy(Store.Bill b) {
		Store.Bill n = new Store.Bill();
		n.owner = b.owner; n.goodsName = b.goodsName; n.load = b.load; n.unload = b.unload; n.goodsType = b.goodsType;
		n.volume = b.volume; n.weight = b.weight; n.overH = b.overH; n.overW = b.overW; n.overL = b.overL;
		n.overHVal = b.overHVal; n.overWVal = b.overWVal; n.overLVal = b.overLVal; n.pictures = new ArrayList<>(b.pictures);
		n.truckType = b.truckType; n.truckLength = b.truckLength; n.remark = b.remark; n.price = b.price; n.payType = b.payType;
		return n;
	}
}
