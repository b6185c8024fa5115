/*
 * Fetches route rows for a city from the server as a list of maps. A single SysData request with
 * search flag "57" and the city name is sent, then SysData objects are read one by one. For each
 * reply whose bklist is not empty, its first four elements become the guid, sposition, eposition
 * and gcount entries that MakeRoadAdapter displays.
 */
package com.example.yatransportandroidclient.searchgoods;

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

public class MakeRoadData {
	private List<Map<String, Object>> datalist;

	public List<Map<String, Object>> getMakeRoadInfo(String hostname,int port, String cityname) {
		// A new list is made on each call, and it is returned even after an exception. If the
		// connection fails or breaks, the caller gets the rows read so far, possibly none.
		datalist=new ArrayList<Map<String, Object>>();
		try {

			Socket client = new Socket();
			InetSocketAddress isa = new InetSocketAddress(hostname, port);
			client.connect(isa,3000);
			OutputStream outputStream = client.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(outputStream);
			InputStream inputStream = client.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(inputStream);

			SysData sysData = new SysData();
			sysData.setUnitflag("unit1");
			sysData.setSearchflag("57");
			sysData.setCitystr(cityname);
			oos.writeObject(sysData);
			// Reading stops when the server sends a null object. A closed stream instead throws,
			// which is caught, and the rows read up to that point are returned.
			while (true) {
				SysData sysDataFromS = (SysData) ois.readObject();
				if (sysDataFromS == null)
					break;
				List<Object> bklist = sysDataFromS.getBklist();

				if (bklist != null && bklist.size() > 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("guid", bklist.get(0).toString());
					map.put("sposition", bklist.get(1).toString());
					map.put("eposition",bklist.get(2).toString());
					map.put("gcount", bklist.get(3).toString());
					datalist.add(map);
				}
			}
			ois.close();
			inputStream.close();
			oos.flush();
			oos.close();
			outputStream.flush();
			outputStream.close();
			client.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return datalist;
	}

}
