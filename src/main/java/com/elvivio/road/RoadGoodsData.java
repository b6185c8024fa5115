/*
 * Fetches one page of goods bills for a route from the server over a socket with Java object
 * serialization and turns each returned row into a map of display strings. The request carries
 * unit "unit1", search flag "58" and the conditions start place, end place, route id and page
 * number. Each reply object holds one row as a positional list, and its fields are formatted with
 * Chinese labels and units for the goods list item.
 */
package com.elvivio.road;

import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadGoodsData {
	public List<Map<String, Object>> getRoadData(int startpage,int nextpage,String hostname,int port,String sposition,String eposition,String roadguid) {
	Map<String, Object> map;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	try {
		Socket client = new Socket();
		// The connect attempt is limited to 3000 ms; a timeout or any other exception is caught
		// below, and the method then returns the rows built so far, or an empty list.
		client.connect(new InetSocketAddress(hostname, port), 3000);
		OutputStream ostream = client.getOutputStream();
		ObjectOutputStream ooputstream = new ObjectOutputStream(ostream);
		InputStream istream = client.getInputStream();
		ObjectInputStream oistream = new ObjectInputStream(istream);
		SysData sysinfo = new SysData();
		sysinfo.setUnitflag("unit1");
		sysinfo.setSearchflag("58");
		List<Object> searchcon = new ArrayList<Object>();
		searchcon.add(sposition);
		searchcon.add(eposition);
		searchcon.add(roadguid);
		searchcon.add(nextpage);
		sysinfo.setCondationlist(searchcon);
		ooputstream.writeObject(sysinfo);
		SysData cliretinfo;
		// Reply objects are read one per row until the server sends a null.
		while ((cliretinfo = (SysData) oistream.readObject()) != null) {
			List<Object> bklist = cliretinfo.getBklist();
			map = new HashMap<String, Object>();
			map.put("gownhisbillguid", bklist.get(0).toString());
			if (bklist.get(1) != null && !bklist.get(1).toString().equals("")) {
				map.put("gownhisgname", "货物名称:"+ bklist.get(1).toString());
			} else {
				map.put("gownhisgname", "");
			}
			map.put("goodslocation", bklist.get(2) == null ? "" : bklist.get(2).toString());
			map.put("goodelocation", bklist.get(3) == null ? "" : bklist.get(3).toString());
			String gownhisgminfo = bklist.get(4).toString() + " 体积/"
					+ bklist.get(5).toString() + "(立方)  重量/"
					+ bklist.get(6).toString() + "(吨)";
			String gownhisgownsiinfo = "";
			// String.valueOf makes the flag test match both the text "1" and the number 1, and
			// turns null into "null", so a missing flag adds nothing. The oversize flags at
			// positions 7, 8 and 9 take their measurements from positions 20, 19 and 18.
			if ("1".equals(String.valueOf(bklist.get(7)))) {
				gownhisgownsiinfo = "超高:" + bklist.get(20).toString() + "(米)";
			}
			if ("1".equals(String.valueOf(bklist.get(8)))) {
				gownhisgownsiinfo = gownhisgownsiinfo + " 超宽:"
						+ bklist.get(19).toString() + "(米)";
			}
			if ("1".equals(String.valueOf(bklist.get(9)))) {
				gownhisgownsiinfo = gownhisgownsiinfo + " 超长:"
						+ bklist.get(18).toString() + "(米)";
			}
			map.put("gownhisgminfo",
					gownhisgminfo + " " + gownhisgownsiinfo);
			map.put("gownhisnote", "备注:" + (bklist.get(13) == null ? "" : bklist.get(13).toString()));

			// Position 15 must hold a date and a time separated by a space; the time is cut to
			// hours and minutes, so "<day> 14:35:10" becomes "<day> 14:35".
			String[] bregdate = bklist.get(15).toString().split(" ");
			String[] bregminute = bregdate[1].split(":");
			map.put("gownhisbregdate", bregdate[0] + " " + bregminute[0]	+ ":" + bregminute[1]);
			if (bklist.get(21) != null && !bklist.get(21).toString().equals("")) {
				map.put("gownhistrucktype",
								"车型:"+ bklist.get(12).toString().trim()+ " "+ bklist.get(21).toString());
			} else {
				map.put("gownhistrucktype","车型:" + bklist.get(12).toString());
			}
			map.put("gownhispaytype", "付款方式:" + bklist.get(16).toString().trim());
			// The picture address is an HTTP path on the same host as the socket, ending with the
			// file name from position 11.
			map.put("gownhispictpath",	"http://" + hostname + "/transweb/webapp/yatransserver/goodspict/"+ bklist.get(11).toString());
			map.put("gownselfttguid", bklist.get(17).toString());
			if (bklist.get(10) != null)
				map.put("gownselftbstat", bklist.get(10).toString());
			else
				map.put("gownselftbstat", "");
			if (bklist.get(14) != null) {
				// The price is shown only when it parses to a positive number: "350" gives
				// "￥350(元)", while "0" or null gives an empty string.
				if (Float.parseFloat(String.valueOf(bklist.get(14))) > 0) {
					map.put("gownselftranprice", "￥" + bklist.get(14)
							+ "(元)");
				} else {
					map.put("gownselftranprice", "");
				}
			} else {
				map.put("gownselftranprice", "");
			}
			if (bklist.get(24) != null)
				map.put("gownphone","电话:"+bklist.get(24).toString());
			else
				map.put("gownphone", "电话:暂无电话");

			map.put("sendate", bklist.get(15).toString());
			if(bklist.get(25)!=null){
				map.put("uphoto", bklist.get(25).toString());
			 }else{map.put("uphoto", "");}
			if(bklist.get(26)!=null){
				map.put("suname", bklist.get(26).toString());
			 }else{map.put("suname", "暂无提供姓名");}
			if(bklist.get(27)!=null){
				map.put("viewcount", "浏览量： "+bklist.get(27).toString());
			 }else{map.put("viewcount", "");}
			list.add(map);
		}
		ooputstream.flush();
		ooputstream.close();
		ostream.flush();
		ostream.close();
		oistream.close();
		istream.close();
		client.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return list;
}
}
