/*
 * Runs one search request over a socket and turns each reply row into a map of display strings
 * keyed for a list item. The request sends a `SysData` whose condition list is page plus three
 * strings. Reply objects are then read until a null arrives. Each row's `getBklist` values are
 * read by position, with most missing values replaced by empty strings. Any exception is printed,
 * and the rows collected so far are returned.
 */
package com.elvivio.reg;

import android.util.Log;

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

public class TruckSearchGoodsServer 
{
	/**
	 * Replaced with a new list at the start of each call; the caller receives this same list
	 * object.
	 */
	List<Map<String,Object>> dataList = null;
	private String yuming = "www.cargo-portal.example";
	
	public List<Map<String,Object>> searchGoodsData(String hostname,int port,String userguid,int page,String zdstr1,String zdstr2,String zdstr3)
	{
        try 
		{
			// Created before connecting, so a connection failure returns an empty list, not null.
			dataList =new ArrayList<Map<String, Object>>();
		  	Socket socket = new Socket();
			Map<String,Object> map = null;
			socket.connect(new InetSocketAddress(hostname,port), 3000);
			OutputStream os = socket.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream in = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(in);
			SysData ap = new SysData();
			ap.setUnitflag("unit1");
			ap.setSearchflag("40");
			List<Object> list = new ArrayList<Object>();
			// Conditions are positional: page first, then the three strings in argument order.
			list.add(page);
			list.add(zdstr1);
			list.add(zdstr2);
			list.add(zdstr3);
			ap.setCondationlist(list);
			oos.writeObject(ap);
			// The loop ends on a null object from the server. End of stream throws instead, and
			// the catch returns the rows gathered so far.
			while ( (ap = (SysData)ois.readObject()) != null )
			{
				list = ap.getBklist();
				// A reply with a null list is skipped without ending the loop.
				if( list != null )
				{
					map = new HashMap<String, Object>();
					// Indexes 0, 11, 12, 15, 16 and 17 are dereferenced without a null check. A
					// null at any of them stops the whole read through the catch, keeping earlier
					// rows.
					map.put("gownhisbillguid", list.get(0).toString());
					if( list.get(1) != null )
					{   
						if( !list.get(1).toString().equals("") )
						{
						    map.put("gownhisgname", "货物名称:" + list.get(1).toString());							
						}
						else
						{
							map.put("gownhisgname", "");
						}
					}
					else
					{
						map.put("gownhisgname", "");
					}
					//出发地
					if( list.get(2) != null )
					{
						map.put("goodslocation", list.get(2).toString());							
					}
					else
					{
						map.put("goodslocation", "");
					}
					//目的地
					if( list.get(3) != null )
					{
						map.put("goodelocation", list.get(3).toString());							
					}
					else
					{
						map.put("goodelocation", "");
					}
					
					String tjyi  = "";
					String tjsl  = "";
					String tzsl  = "";
					String tempstr = "";
					String overstr = "";
					
					if( list.get(4) != null )
					{
					    tjyi  = list.get(4).toString();								
					}
					if( list.get(6) != null )
					{
					    tzsl  = list.get(6).toString();								
					}
					if( list.get(5) != null )
					{
					    tjsl  = list.get(5).toString();
					}
					
					// Missing volume or weight values become empty strings, so the labels still
					// appear with blank numbers.
					tempstr  = tjyi+" 体积/"+tjsl+"(立方)  重量/"+tzsl+"(吨)";
					
					// Flags 7, 8 and 9 equal to "1" append labelled sizes from indexes 21, 20 and
					// 19. If only flag 8 is set, `overstr` starts with a space.
					if( list.get(7) != null )
					{
						if( list.get(7).toString().equals("1") )
					    {
							overstr = "超高:";
							overstr = overstr +list.get(21).toString();
						    
					    }
					}
					if( list.get(8) != null )
					{
						if( list.get(8).toString().equals("1") )
					    {
							overstr = overstr +" "+"超宽:";
							overstr = overstr +list.get(20).toString();
						    
					    }
					}
					if( list.get(9) != null )
					{
						if( list.get(9).toString().equals("1") )
					    {
							overstr = overstr +" "+"超长:";
							overstr = overstr +list.get(19).toString();
						    
					    }
					}
					tempstr = tempstr +" "+overstr;
					Log.e(TruckSearchGoodsServer.class.getCanonicalName(),">"+tempstr);
					//货物信息(货物体积和重量)
					map.put("gownhisgminfo", tempstr);
					if( list.get(13) != null )
					{
					    map.put("gownhisnote", "备注:" + list.get(13).toString());		
					}
					else
					{
						map.put("gownhisnote", "");
					}
					//发布日期
					String[] sdate  = list.get(15).toString().split(" ");
					String[] stime  = sdate[1].split(":");
					map.put("gownhisbregdate", "发布日期:" + sdate[0]+ " "+stime[0]+":"+stime[1]);		
					map.put("gownhistrucktype", "车型: " + list.get(12).toString().trim());
					
					map.put("gownhispaytype", "付款类型: " + list.get(16).toString().trim());
					
					String strurl = "http://" + hostname +"/transweb/webapp/yatransserver/goodspict/"+list.get(11).toString();
					map.put("gownhispictpath", strurl);
					map.put("gownselfttguid",list.get(17).toString());
					if( list.get(18) != null )
					{
						map.put("gownselftbstat",list.get(18).toString());
					}
					else
					{
						map.put("gownselftbstat","");
					}
					
					if( list.get(14) != null )
					{
					    // The price is parsed from its string form. Zero or negative hides the
					    // line, and non-numeric text throws and ends the read.
					    float price =  Float.parseFloat(String.valueOf(list.get(14)));
					    if( price > 0.0f )
					    {
						   map.put("gownselftranprice", "运单金额:￥"+ list.get(14) +"(元)");
					    }
					    else
					    {
					    	map.put("gownselftranprice", "");
					    }
					}
					else
					{
						map.put("gownselftranprice", "");
					}
					if( list.get(25) != null )
					{
						map.put("gownphone", list.get(25).toString());
					}
					else
					{
						map.put("gownphone", "");
					}
					//发布人姓名
					if( list.get(24) != null )
					{   
						map.put("suname", list.get(24).toString());
					}
					else
					{
						// A missing publisher name gets fixed placeholder text instead of an empty
						// string.
						map.put("suname", "暂未提供姓名");
					}
					//头像路径
					if( list.get(26) != null )
					{
						map.put("uphoto", list.get(26).toString());
					}
					else
					{
						map.put("uphoto", "");
					}
					//浏览量
					if( list.get(27) != null )
					{
						map.put("viewcount", "浏览量: "+list.get(27).toString() );
					}
					else
					{
						map.put("viewcount", "");
					}
					dataList.add(map);
				}
			}
			// Streams and socket are closed only after a null terminator; an exception skips these
			// lines.
			oos.flush();
		    oos.close();
			os.flush();
		    os.close();
			ois.close();
			in.close();
			socket.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dataList;
	}
}
