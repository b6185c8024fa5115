/*
 * Fetches goods records from a server over a TCP socket using Java object serialization and turns
 * each record into a map of labelled display strings. GetGoodsData sends one SysData request
 * holding the query conditions, then reads SysData replies until the server sends null. For each
 * reply it formats the positional fields of its list into the map. Rows are appended to the field
 * dataList, so repeated calls on one instance add to the same list, and that list is what gets
 * returned.
 */
package com.renlebex.pack;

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

public class GownGetRealtimeGoods {
	private List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
	private String yuming="www.transport.example";
	
	public List<Map<String, Object>> GetGoodsData(int siteid,int listcount,String hostname,int port,String transfromdate,String transtodate,int langtype){
		Socket socket=new Socket();
		try{
			// Connecting gives up after 3000 ms. A failed connect lands in the catch, and dataList
			// is returned without new rows.
			socket.connect(new InetSocketAddress(hostname, port), 3*1000);
			OutputStream os=socket.getOutputStream();
			ObjectOutputStream oos=new ObjectOutputStream(os);
			InputStream is=socket.getInputStream();
			// The ObjectInputStream constructor blocks until the peer's stream header arrives, so
			// this line already waits on the server.
			ObjectInputStream br=new ObjectInputStream(is);
			SysData objsd=new SysData();
			objsd.setUnitflag("unit1");
			objsd.setSearchflag("38");
			List<Object> list=new ArrayList<Object>();
			list.add(siteid);
			list.add(listcount);
			list.add(transfromdate);
			list.add(transtodate);
			list.add(langtype);
			objsd.setCondationlist(list);
			oos.writeObject(objsd);
			// A null object ends the loop normally. A read error such as end of stream throws
			// instead, and the catch keeps the rows already added.
			while(true){
				SysData sysObj=(SysData)br.readObject();
				if(sysObj==null)
					break;
				// Fields are read by index up to 26. Most are dereferenced with toString without a
				// null check, so a null at one of those indexes throws and ends the loop with the
				// rows so far.
				List<Object> bk=sysObj.getBklist();
				Map<String,Object> itemmap=new HashMap<String,Object>();
				//bill list
				itemmap.put("gownhisbillguid", bk.get(0).toString());				
				if(bk.get(1)!=null&&!bk.get(1).toString().equals(""))
					itemmap.put("gownhisgname", "货物名称:"+bk.get(1).toString());
				else
					itemmap.put("gownhisgname","");
				itemmap.put("goodslocation", bk.get(2).toString());
				itemmap.put("goodelocation", bk.get(3).toString());
				String goodsminfo=bk.get(4).toString()+" 体积/"+bk.get(5).toString()+"(立方)  重量/"+bk.get(6).toString()+"(吨)";
				String goodssize="";
				// Each of the flags at indexes 7, 8 and 9 that equals "1" appends the matching
				// size from index 21, 20 or 19. If only the index-8 flag is set, the text starts
				// with a space.
				if(bk.get(7).toString().equals("1"))
				{
		        	 goodssize="超高:"+bk.get(21).toString()+"(米)";
				}
				if(bk.get(8).toString().equals("1"))
				{
		        	 goodssize=goodssize+" 超宽:"+bk.get(20).toString()+"(米)";
				}
				if(bk.get(9).toString().equals("1"))
				{
		        	 goodssize=goodssize+" 超长:"+bk.get(19).toString()+"(米)";
				}
				itemmap.put("gownhisgminfo", goodsminfo+" "+goodssize);
				itemmap.put("gownhisnote","备注:"+bk.get(13).toString());				
				// Index 15 must hold a date part and a time part joined by one space, with the
				// time split by colons. For example "D 14:05:30" gives "D 14:05", and a value with
				// no space makes dateParts[1] throw.
				String []dateParts=bk.get(15).toString().split(" ");//将日期与时间分割
				String []timeParts=dateParts[1].split(":");
				itemmap.put("gownhisbregdate", dateParts[0]+" "+timeParts[0]+":"+timeParts[1]);
				if(bk.get(22)!=null&&!bk.get(22).toString().equals(""))
				{
					itemmap.put("gownhistrucktype", "车型:"+bk.get(12).toString().trim()+" "+bk.get(22).toString());					
				}
				else{
					itemmap.put("gownhistrucktype", "车型:"+bk.get(12).toString());						
				}
				itemmap.put("gownhispaytype", "付款方式:"+bk.get(16).toString().trim());
				itemmap.put("gownhispictpath", "http://"+hostname+"/transweb/webapp/yatransserver/goodspict/"+bk.get(11).toString());
				itemmap.put("gownselfttguid", bk.get(17).toString());
				if(bk.get(18)!=null)
					itemmap.put("gownselftbstat", bk.get(18).toString());
				else
					itemmap.put("gownselftbstat", "");
				// Index 14 is parsed as a float. "12.5" becomes "￥12.5(元)", "0" or a negative
				// value gives an empty string, and unparsable text throws, ending the loop.
				if(bk.get(14)!=null){
					if(Float.parseFloat(String.valueOf(bk.get(14)))>0)	
						itemmap.put("gownselftranprice","￥"+bk.get(14)+"(元)");
					else
						itemmap.put("gownselftranprice","");
				}
				else
					itemmap.put("gownselftranprice","");
				if(bk.get(23)!=null){
					itemmap.put("gownrealphone", "电话:"+bk.get(23).toString());
				}
				else
					itemmap.put("gownrealphone", "电话:暂无电话");
				//记录时间戳
				itemmap.put("sendate", bk.get(15).toString());
				if(bk.get(24)!=null)
					itemmap.put("suphoto", bk.get(24).toString());
				else
					itemmap.put("suphoto", "");
				if(bk.get(25)!=null)
					itemmap.put("realname", bk.get(25).toString());
				else
					itemmap.put("realname", "暂未提供姓名");
			    if(bk.get(26)!=null)
					itemmap.put("viewcount", "浏览量: "+bk.get(26).toString());
				else
					itemmap.put("viewcount", "");
				dataList.add(itemmap);								
			}
			//关闭连接
            oos.flush();
            oos.close();
            os.flush();
            os.close();
            br.close();
            is.close();
            socket.close();             
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			//出错时也关闭连接
			try{
				socket.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return dataList;
	} 
}
