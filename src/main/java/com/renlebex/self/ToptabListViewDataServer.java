/*
 * Fetches history records from a server and turns each one into a map of display strings for a
 * list view. getHistoryData sends request 10 with paging and date conditions, then reads SysData
 * replies one after another. Each reply's bklist is converted by fixed index into one map. The
 * maps are appended to the instance's datalist field, which is not cleared here, so repeated calls
 * on the same object keep the earlier rows.
 */
package com.renlebex.self;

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

public class ToptabListViewDataServer {
	/**
	 * Shared by every call on this instance; each call appends to it and returns this same list
	 * object.
	 */
	private List<Map<String,Object>> datalist=new ArrayList<Map<String,Object>>();
	/**
	 * getHistoryData's parameter of the same name shadows this field, so the picture URLs use the
	 * host passed to the method.
	 */
	private String yuming="www.freight-app.example";
	public ToptabListViewDataServer() {
		
	}

	public List<Map<String,Object>> getHistoryData(int offset_index,int rows,String yuming,int port,String bdate,String fdate,int truckrowtype){
		try {			
			
			Socket socket=new Socket();
		    socket.connect(new InetSocketAddress(yuming, port), 3000);
		    
			
			OutputStream os = socket.getOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(os);
		    
			InputStream is=socket.getInputStream();
			ObjectInputStream ois=new ObjectInputStream(is);
			SysData sys = new SysData();
			sys.setUnitflag("unit1");
			sys.setSearchflag("10");
			// Positional conditions: offset, row count, begin date, end date and truck row type,
			// in that order.
			List condatalist=new ArrayList();
			condatalist.add(offset_index);
			condatalist.add(rows);
			condatalist.add(bdate);
			condatalist.add(fdate);
			condatalist.add(truckrowtype);
			sys.setCondationlist(condatalist);
			
			oos.writeObject(sys);		
			
			// Reads replies until a null object arrives. End of stream or any other exception
			// jumps to the catch, and the rows gathered so far are still returned.
			while ((sys = (SysData) ois.readObject()) != null) {				
			
				List rlist = sys.getBklist();
				Map map=new HashMap();
				
				// Each reply's bklist is read at indices up to 24; a shorter list throws, which
				// stops the loop.
				map.put("gownhisbillguid",rlist.get(0).toString());

				// A null or empty name gives an empty string, so the view shows no bare label.
				if(rlist.get(1) != null && !rlist.get(1).toString().equals(""))
					map.put("gownhisgname","货物名称:"+rlist.get(1).toString());
				else
					map.put("gownhisgname","");
								
				map.put("gownstartLoad",rlist.get(2).toString());
				map.put("gownendLoad",rlist.get(3).toString());
				String goodsytype=rlist.get(4).toString();				
				String ainfo="体积/"+rlist.get(5).toString()+"(立方)"+' '+"重量/"+rlist.get(6).toString()+"(吨)";
				String strotdname="";
				// Flags at indices 7, 8 and 9 equal to "1" add the values from indices 22, 21 and
				// 20. If only flags 8 and 9 are set, the result starts with a space.
				if(rlist.get(7).toString().equals("1"))
					strotdname="超高:"+rlist.get(22).toString();
				if(rlist.get(8).toString().equals("1"))
					strotdname=strotdname+" "+"超宽:"+rlist.get(21).toString();										
				if(rlist.get(9).toString().equals("1"))
					strotdname=strotdname+" "+"超长:"+rlist.get(20).toString();
				
				map.put("goodsmoreinfo",strotdname);				
				map.put("gownhisgminfo",goodsytype+" "+ainfo);
				
				if(!rlist.get(13).toString().equals(""))
					map.put("gownhisnote","备 注:"+rlist.get(13).toString());
				else
					map.put("gownhisnote","");
				// Expects index 15 as a date and a colon-separated time joined by one space. "D
				// HH:MM:SS" becomes "D HH:MM", dropping the seconds.
				String datearr[]=rlist.get(15).toString().split(" ");
				String timearr[]=datearr[1].split(":");
				map.put("gownhisbregdate",datearr[0]+" "+timearr[0]+":"+timearr[1]);
				
				map.put("gownhistrucktype","车型:"+rlist.get(12).toString().trim());
				map.put("gownhispaytype","付款类型:"+rlist.get(16).toString().trim());
				
				// The picture URL is built from the host parameter and the file name at index 11.
				map.put("gownhispictpath","http://"+yuming+"/transweb/webapp/yatransserver/goodspict/"+rlist.get(11).toString());
				
				if(rlist.get(17)!=null)
					map.put("gownselfttguid",rlist.get(17).toString());
				else
					map.put("gownselfttguid","");
				
				if(rlist.get(18) != null)
					map.put("gownselftbstat",rlist.get(18).toString());
				else
					map.put("gownselftbstat","");
				
				// Index 14 is parsed as a float. Only a positive amount produces the price label;
				// zero or a negative amount shows nothing, and a non-numeric value throws and ends
				// the loop.
				if(rlist.get(14)!= null){
					float tmoney=Float.parseFloat(String.valueOf(rlist.get(14)));
					if(tmoney>0)
						map.put("gownselftranprice","运单金额:￥"+rlist.get(14)+"(元)");
					else
						map.put("gownselftranprice","");
				}
				else
					map.put("gownselftranprice","");
				// A missing assessment flag defaults to "0".
				if(rlist.get(19) != null)
					map.put("has_assesstru_tv", rlist.get(19).toString());
				else
					map.put("has_assesstru_tv", "0");
				
				/*浏览量*/
				
				if(rlist.get(23) != null)
					map.put("viewcount", "浏览量: "+rlist.get(23).toString());
				else
					map.put("viewcount", "");
				
				// Index 24 is stored as the raw object, not converted to a string like the other
				// entries, so it may be null.
				map.put("truckrevinfo", rlist.get(24));
				datalist.add(map);
			}
			
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			
			
			ois.close();
			is.close();
			
			socket.close();
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datalist;
	}
    
}
