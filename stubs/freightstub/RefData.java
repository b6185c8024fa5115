// Part of the stand-in for the app's back-end server (runs and tests on this machine only):
// the reference data read from stubs/freightstub/refdata.txt (format described at the top of that file).
package freightstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RefData {

	/** A node of the area tree: a province, a city or a district. Ids are numeric strings. */
	static final class Area {
		final String id, name;
		final Area parent;
		final List<Area> children = new ArrayList<>();
		Area(String id, String name, Area parent) { this.id = id; this.name = name; this.parent = parent; }
	}

	final Map<String, String> settings = new LinkedHashMap<>();
	final Map<Integer, List<String>> banners = new HashMap<>();
	final List<String> goodsTypes = new ArrayList<>(), truckTypes = new ArrayList<>(),
			truckLengths = new ArrayList<>(), forbidden = new ArrayList<>();
	final List<Area> provinces = new ArrayList<>();
	final Map<String, Area> areaById = new HashMap<>();
	String agreement = "";

	static RefData load(Path file) throws IOException {
		RefData d = new RefData();
		String section = "";
		StringBuilder agreement = new StringBuilder();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String t = line.trim();
			if (t.startsWith("[") && t.endsWith("]")) { section = t.substring(1, t.length() - 1); continue; }
			if (section.equals("agreement")) { agreement.append(line).append('\n'); continue; }
			if (t.isEmpty() || t.startsWith("#")) continue;
			int eq = t.indexOf('=');
			switch (section) {
				case "settings" -> { if (eq > 0) d.settings.put(t.substring(0, eq).trim(), t.substring(eq + 1).trim()); }
				case "banners" -> { if (eq > 0) d.banners.put(Integer.parseInt(t.substring(0, eq).trim()), split(t.substring(eq + 1))); }
				case "goodstypes" -> d.goodsTypes.add(t);
				case "trucktypes" -> d.truckTypes.add(t);
				case "trucklengths" -> d.truckLengths.add(t);
				case "forbidden" -> d.forbidden.add(t);
				case "areas" -> { if (eq > 0) d.addCity(t.substring(0, eq).trim(), split(t.substring(eq + 1))); }
				default -> { }
			}
		}
		d.agreement = agreement.toString().strip() + "\n";
		return d;
	}

	private static List<String> split(String s) {
		List<String> out = new ArrayList<>();
		for (String p : s.split(",")) if (!p.isBlank()) out.add(p.trim());
		return out;
	}

	/** "省/市" and its districts; ids: province 2 digits (11..), city +2 digits, district +2 digits. */
	private void addCity(String provCity, List<String> districts) {
		String[] pc = provCity.split("/", 2);
		Area prov = null;
		for (Area a : provinces) if (a.name.equals(pc[0])) prov = a;
		if (prov == null) {
			prov = new Area(String.valueOf(11 + provinces.size()), pc[0], null);
			provinces.add(prov);
			areaById.put(prov.id, prov);
		}
		Area city = new Area(prov.id + String.format("%02d", prov.children.size() + 1), pc.length > 1 ? pc[1] : pc[0], prov);
		prov.children.add(city);
		areaById.put(city.id, city);
		for (String dn : districts) {
			Area dist = new Area(city.id + String.format("%02d", city.children.size() + 1), dn, city);
			city.children.add(dist);
			areaById.put(dist.id, dist);
		}
	}

	Area province(String name) {
		for (Area a : provinces) if (a.name.equals(name)) return a;
		return null;
	}

	static Area child(Area parent, String name) {
		if (parent != null) for (Area a : parent.children) if (a.name.equals(name)) return a;
		return null;
	}

	int setting(String key, int def) {
		try { return Integer.parseInt(settings.getOrDefault(key, "").trim()); } catch (NumberFormatException e) { return def; }
	}

	String setting(String key) { return settings.getOrDefault(key, ""); }
}
