/*
 * Fetches one page of order history from a socket server using Java object serialization. Each
 * returned record becomes a map of display strings, keyed by the names ListViewAdapter reads. A
 * single request with search flag "6" carries the paging and region conditions, and the server
 * then sends SysData objects until a null one ends the stream. Rows build up in an instance field,
 * so calling getHistoryData twice on one object appends to the earlier rows. Any exception is
 * printed, and whatever rows were read so far are returned.
 */
package com.renlebex.history.listview;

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
import java.util.Vector;

public class GownHistoryDataServer {
	private String yuming="www.freightapp.example";
	/**
	 * Shared result list; it is never cleared, so one instance accumulates rows across calls.
	 */
	private List<Map<String, Object>> datalist=new ArrayList<Map<String,Object>>();
	public List<Map<String, Object>> getHistoryData(int startindex,int nums,String ipaddress,int port,String citystr,String provincestr,int flag){
		try{
			Socket client=new Socket();
			InetSocketAddress inetsocketaddress=new InetSocketAddress(ipaddress,port);
			// The connect attempt gives up after 3000 ms, and the exception falls through to the
			// catch block.
			client.connect(inetsocketaddress, 3000);
			OutputStream out=client.getOutputStream();
			// The output stream is created before the ObjectInputStream because that constructor
			// blocks until it reads the peer's stream header.
			ObjectOutputStream oos=new ObjectOutputStream(out);
			InputStream in=client.getInputStream();
			ObjectInputStream obs=new ObjectInputStream(in);
			SysData sysbill=new SysData();
			sysbill.setUnitflag("unit1");
			sysbill.setSearchflag("6");
			// Conditions are positional: start index, row count, city, then province.
			List<Object> list3=new ArrayList<Object>();
			list3.add(startindex);
			list3.add(nums);
			list3.add(citystr);
			list3.add(provincestr);
			sysbill.setCondationlist(list3);
			oos.writeObject(sysbill);
			while(true){
				// readObject blocks for each record, and a null object marks the end of the result
				// set.
				SysData sysdata=(SysData) obs.readObject();
				if(sysdata!=null){
					// Fields in bklist are read by index. A null at an index that is read with
					// toString throws, which ends the loop through the catch block.
					List<Object> list=sysdata.getBklist();
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("gownhisbillguid", list.get(0).toString());
					if(list.get(1)!=null && !list.get(1).toString().equals(""))
						map.put("gownhisgname", "货物名称:"+list.get(1).toString());
					else
						map.put("gownhisgname", "");
					map.put("gownhisgsload", list.get(2).toString());
					map.put("gownhisgeload", list.get(3).toString());
					// For example, values "A", "2" and "5" at indexes 4 to 6 give "A  体积/2(立方)
					// 重量/5(吨)".
					String strinfo=list.get(4).toString()+"  体积/"+list.get(5).toString()+"(立方)"+"  重量/"+list.get(6).toString()+"(吨)";
					String lengthinfo="";
					// Flags at indexes 7, 8 and 9 equal to "1" append the measures held at 19, 18
					// and 17 respectively, in that reversed order.
					if(list.get(7).toString().equals("1"))lengthinfo=lengthinfo+"超高:"+list.get(19).toString();
					if(list.get(8).toString().equals("1")) lengthinfo=lengthinfo+" 超宽:"+list.get(18).toString();
					if(list.get(9).toString().equals("1")) lengthinfo=lengthinfo+" 超长:"+list.get(17).toString();
					map.put("gownhisgminfo",strinfo+" "+lengthinfo);
					String strstate="";
					// Only states "1" and "2" produce text. Any other value leaves an empty
					// string, which the adapter hides and also uses to choose the "notruck" detail
					// mode.
					if(list.get(10)!=null)
					{
						if(list.get(10).toString().equals("1")) strstate="订单状态:订单运输中";
						if(list.get(10).toString().equals("2")) strstate="订单状态:订单已送达";
					}
					map.put("gownhisbstat", strstate); 
					if(list.get(13)!=null && !list.get(13).toString().equals(""))
						map.put("gownhisnote", "备注:"+list.get(13).toString());
					else
						map.put("gownhisnote", "");
					map.put("gownhisprice", "运单金额:￥"+list.get(14).toString());
					// Index 15 must hold a space-separated day and time with colons. For example,
					// a time part "14:30:05" is shortened to "14:30". A value without a space
					// throws, which ends reading.
					String datearr[]=list.get(15).toString().split(" ");
					String timearr[]=datearr[1].split(":");
					map.put("gownhisbregdate", datearr[0]+" "+timearr[0]+":"+timearr[1]);
					map.put("gownhistrucktype", "车型:"+list.get(12).toString().trim());
					map.put("gownhispaytype", "付款类型:"+list.get(16).toString().trim());
					// The picture URL uses the socket host with no port, plus the file name from
					// index 11.
					map.put("gownhispictpath", "http://"+ipaddress+"/transweb/webapp/yatransserver/goodspict/"+list.get(11).toString());
					if(list.get(21)!=null && !list.get(21).toString().equals(""))
					{
						map.put("senduserrealname", list.get(21).toString());
					}
					else
						map.put("senduserrealname", "");
					//查询接单司机的信息
					Vector<List<Object>> vlist=(Vector<List<Object>>) list.get(22);
					if(vlist!=null && vlist.size()>0)
					{
						List<Object> temlist=vlist.get(0);
						if(temlist!=null)
						{
							map.put("gownhistory_truckname", "司机姓名:"+ temlist.get(1).toString() );
							map.put("gownhistory_truckphone", "司机电话:"+temlist.get(0).toString());
						}
						else
						{
							map.put("gownhistory_truckname", "");
							map.put("gownhistory_truckphone", "");
						}
					}
					else
					{
						map.put("gownhistory_truckname", "");
						map.put("gownhistory_truckphone", "");
					}
					
					
					datalist.add(map);
				}
				else
					break;
			}
			oos.flush();
			oos.close();
			out.flush();
			out.close();
			obs.close();
			in.close();
			client.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		   
		return datalist;
		
	}
	
}
