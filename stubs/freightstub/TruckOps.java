// Part of the stand-in for the app's back-end server (runs and tests on this machine only):
// the truck-driver side ops: goods lists matched by place and truck type, applications,
// waybills, routes. Loads published by goods owners (op 2) are what drivers find here.
package freightstub;

import com.landerex.pack.SysData;

import java.util.ArrayList;
import java.util.List;

import static freightstub.FreightServer.*;

final class TruckOps {
	private TruckOps() { }

	static Reply handle(int op, SysData q, Store st, RefData ref) {
		List<Object> u = q.getUlist(), c = q.getCondationlist();
		switch (op) {
			case 20: { // open goods, newest first: [1] page (0-based), [2] userguid; layout A
				// (bills this driver already applied for are left out: the list drops the row after op 21)
				String driver = str(c, 2);
				List<Store.Bill> all = new ArrayList<>();
				for (Store.Bill b : st.openBills()) if (!st.hasApplied(driver, b.guid)) all.add(b);
				return goods(all, offset(c), st, 'A');
			}
			case 21: { // apply for a bill: [0] record guid, [1] driver userguid, [2] driver username, [3] billguid
				// -> 1 applied, 2 already applied and waiting for the owner (UNCERTAIN 1 vs 2), 0 unknown/taken
				Store.Bill b = st.bill(str(c, 3));
				Store.User t = GoodsOps.owner(st, str(c, 1), str(c, 2));
				if (b == null || t == null || !b.state.isEmpty() || b.owner.equals(t.guid)) return result(0);
				Store.Apply a = st.applyOf(b.guid, t.guid);
				if (a != null && a.status.equals("0") && !a.truckDeleted) return result(2);
				if (a == null) {
					a = new Store.Apply();
					a.guid = str(c, 0).isEmpty() || st.applies.containsKey(str(c, 0)) ? Store.newGuid() : str(c, 0);
					a.bill = b.guid;
					a.truck = t.guid;
					st.applies.put(a.guid, a);
				}
				a.truckName = t.username;
				a.status = "0";
				a.truckDeleted = false;
				a.created = Store.now();
				a.seq = st.nextSeq();
				return result(1).note(t.username + " applied for " + b.guid);
			}
			case 22: { // bill detail by billguid (citystr): one 34-entry row (zero rows crash the screen); counts a view
				Store.Bill b = st.bill(nz(q.getCitystr()));
				if (b != null) b.views++;
				List<List<Object>> out = new ArrayList<>();
				out.add(Rows.billDetail(st, b));
				return rows(out).note("detail of " + (b == null ? "(unknown bill)" : b.guid));
			}
			case 24: { // driver marks delivered: ulist [driver userguid, billguid] -> 2
				Store.Bill b = st.bill(str(u, 1));
				if (b == null || !b.truck.equals(str(u, 0)) || b.state.isEmpty()) return result(0);
				b.state = "2";
				return result(2);
			}
			case 25: { // driver removes a waybill from its list: ulist [driver userguid, billguid, ""]
				Store.Apply a = st.applyOf(str(u, 1), str(u, 0));
				if (a == null || a.truckDeleted) return result(0);
				a.truckDeleted = true;
				if (a.status.equals("0")) a.status = "-2";   // a pending application is withdrawn
				return result(1);
			}
			case 40: { // search: [0] page (0-based), [1] carType "<types>&<lengths>", [2] from, [3] to; layout B
				List<Store.Bill> all = new ArrayList<>();
				for (Store.Bill b : st.openBills())
					if (Store.placeMatches(str(c, 2), b.load) && Store.placeMatches(str(c, 3), b.unload) && Store.truckMatches(str(c, 1), b)) all.add(b);
				return goods(all, num(c, 0, 0) * Store.PAGE, st, 'B');
			}
			case 46: { // driver's waybills: [0] start offset, [1] page size, user in [2] or [3] (guid or name), [4] doflag (ignored, UNCERTAIN); layout D
				// (TruckMyBillManageActivity sends (0, 10, "", userguid, 1), then (rows shown, 10, …))
				Store.User t = GoodsOps.owner(st, str(c, 2), str(c, 3));
				if (t == null) t = GoodsOps.owner(st, str(c, 3), str(c, 2));
				List<Store.Apply> mine = new ArrayList<>();
				if (t != null) for (Store.Apply a : st.applies.values())
					if (a.truck.equals(t.guid) && !a.truckDeleted && st.bill(a.bill) != null) mine.add(a);
				mine.sort((x, y) -> Long.compare(y.seq, x.seq));
				List<List<Object>> out = new ArrayList<>();
				int from = Math.max(0, num(c, 0, 0)), size = num(c, 1, Store.PAGE) > 0 ? num(c, 1, Store.PAGE) : Store.PAGE;
				for (Store.Apply a : mine.subList(Math.min(from, mine.size()), Math.min(mine.size(), from + size))) out.add(Rows.goodsD(st, st.bill(a.bill), a));
				return rows(out);
			}
			case 47: { // search log: [0] userguid, [1] from, [2] to, [3] cartype
				st.searchLog.add("search " + str(c, 0) + " " + str(c, 1) + " -> " + str(c, 2) + " " + str(c, 3));
				return result(1);
			}
			case 55: { // new routes: rows [userguid, start, end]; at most 20 per driver
				int n = 0;
				if (c != null) for (Object o : c) {
					if (!(o instanceof List<?> row) || row.size() < 3) continue;
					String user = String.valueOf(row.get(0)), s = String.valueOf(row.get(1)), e = String.valueOf(row.get(2));
					if (st.user(user) == null || st.routesOf(user).size() >= 20 || Store.place(s).isEmpty() || Store.place(e).isEmpty()) continue;
					Store.Route r = new Store.Route();
					r.guid = Store.newGuid();
					r.user = user; r.start = s; r.end = e;
					r.created = Store.now();
					r.seq = st.nextSeq();
					st.routes.put(r.guid, r);
					n++;
				}
				return result(n).note(n + " routes added");
			}
			case 56: { // delete route [0] of driver [1]; the caller reads nothing
				Store.Route r = st.routes.get(str(c, 0));
				if (r != null && r.user.equals(str(c, 1))) st.routes.remove(r.guid);
				return nothing(r == null ? "no such route" : "route deleted");
			}
			case 57: { // the driver's routes (citystr userguid), oldest first: [guid, start, end, gcount]
				List<List<Object>> out = new ArrayList<>();
				for (Store.Route r : st.routesOf(nz(q.getCitystr()))) {
					List<Object> l = new ArrayList<>();
					l.add(r.guid); l.add(r.start); l.add(r.end);
					l.add(String.valueOf(onRoute(st, r.start, r.end, r.user).size()));
					out.add(l);
				}
				return rows(out);
			}
			case 58: { // goods on one route: [0] start, [1] end, [2] routeguid, [3] page (0 and 1 = first, then 2, 3 …); layout C
				Store.Route r = st.routes.get(str(c, 2));
				int page = num(c, 3, 0);
				return goods(onRoute(st, str(c, 0), str(c, 1), r == null ? "" : r.user), Math.max(0, page - 1) * Store.PAGE, st, 'C');
			}
			case 60: { // goods on my routes: [1] page, [2] userguid, [5] route rows [guid, start, end, gcount]; layout A
				String driver = str(c, 2);
				List<String[]> routes = new ArrayList<>();
				if (c != null && c.size() > 5 && c.get(5) instanceof List<?> rl)
					for (Object o : rl) if (o instanceof List<?> row && row.size() > 2) routes.add(new String[] {String.valueOf(row.get(1)), String.valueOf(row.get(2))});
				if (routes.isEmpty()) for (Store.Route r : st.routesOf(driver)) routes.add(new String[] {r.start, r.end});
				List<Store.Bill> all = new ArrayList<>();
				for (Store.Bill b : st.openBills()) {
					if (st.hasApplied(driver, b.guid)) continue;
					// UNCERTAIN: a driver with no routes at all gets every open bill
					boolean hit = routes.isEmpty();
					for (String[] r : routes) hit |= Store.placeMatches(r[0], b.load) && Store.placeMatches(r[1], b.unload);
					if (hit) all.add(b);
				}
				return goods(all, offset(c), st, 'A');
			}
			case 63: // "add goods view count": no bill named, so only an app-wide counter; the caller reads nothing
				return nothing("app opened " + (++st.appOpens) + " times");
			case 65: { // route query log: [0] start, [1] end, [2] userguid
				st.searchLog.add("route " + str(c, 2) + " " + str(c, 0) + " -> " + str(c, 1));
				return result(1);
			}
			default:
				return null;
		}
	}

	/** Open bills from start to end, less those the driver already applied for. */
	private static List<Store.Bill> onRoute(Store st, String start, String end, String driver) {
		List<Store.Bill> out = new ArrayList<>();
		for (Store.Bill b : st.openBills())
			if (Store.placeMatches(start, b.load) && Store.placeMatches(end, b.unload) && !st.hasApplied(driver, b.guid)) out.add(b);
		return out;
	}

	private static Reply goods(List<Store.Bill> all, int offset, Store st, char layout) {
		List<List<Object>> out = new ArrayList<>();
		for (Store.Bill b : Store.page(all, offset))
			out.add(layout == 'A' ? Rows.goodsA(st, b) : layout == 'B' ? Rows.goodsB(st, b) : Rows.goodsC(st, b));
		return rows(out).note(out.size() + " of " + all.size() + " bills from " + offset);
	}
}
