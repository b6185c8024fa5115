/*
 * Fetches one page of goods bills over a socket: it connects with a three-second timeout, writes a
 * SysData command with unit "unit1", search flag "20" and a condition list, then reads SysData
 * replies until a null one arrives. Each reply's bklist is a row of values by position and becomes
 * one map of labelled display strings in the public dataList. Any exception is printed and the
 * rows read so far are returned, so a failed connect gives an empty list.
 */
package com.elvivio.reg;

import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TruckGetGoodsServer
{
/**
 * Replaced with a new list on each call.
 */
public List<Map<String,Object>> dataList;   //货源列表数据
	
	private String yuming = "www.freight-host.example";
	
	public  List<Map<String,Object>> GetGoodsData(int shard,int fshard,String hostname
			,int port,String username,String userguid,int pagefalg)  //根据货源类型获取货源列表
	{
		try
		{
			// The list is created before connecting, so the return value is not null even when the
			// connect fails.
			dataList = new ArrayList<Map<String,Object>>();
			Socket so = new Socket();  //创建连接对象
			SocketAddress sockaddr = new InetSocketAddress(hostname,port);
    		so.connect(sockaddr,3000);  //连接到服务器
    		
    		OutputStream os = so.getOutputStream();
    		ObjectOutputStream oos=new ObjectOutputStream(os);
    		
    		InputStream mInputStream = so.getInputStream();  //获取服务器端返回消息流
    		// The ObjectInputStream constructor blocks until the server sends its stream header,
    		// so the output stream is built first.
    		ObjectInputStream oin = new ObjectInputStream(mInputStream);  //将流转换成对象流
    		
    		SysData sended = new SysData();  //创建命令对象
    		sended.setUnitflag("unit1");
    		sended.setSearchflag("20");
    		
    		// The server reads the conditions by position: shard, fshard, username, userguid,
    		// pagefalg.
    		List<Object> coodlist = new ArrayList<Object>();  //设置命令内容
    		coodlist.add(shard);          //货源类型
    		coodlist.add(fshard);          //配货类型
    		coodlist.add(username);       //用户名
    		coodlist.add(userguid);       //用户GUID
    		coodlist.add(pagefalg);       //查询起始数据标志
    		sended.setCondationlist(coodlist);
    		
    		oos.writeObject(sended);
    		
    		SysData receive;
    		// A null object ends the loop; if the stream closes without one, the exception goes to
    		// the catch and the rows read so far are still returned.
    		while((receive = (SysData)oin.readObject()) != null)
    		{
    			List<Object> bklist = receive.getBklist();
    			Map<String,Object> map = new HashMap<String,Object>();
    			map.put("gownhisbillguid", bklist.get(0).toString());
    			// An empty or null goods name becomes "" with no label.
    			if(bklist.get(1)!=null && !bklist.get(1).toString().equals(""))
    			{
    				map.put("gownhisgname", "货物名称:" + bklist.get(1).toString());
    			}
    			else
    			{
    				map.put("gownhisgname", "");
    			}
    			map.put("goodslocation", bklist.get(2).toString());
    			map.put("goodelocation", bklist.get(3).toString());
    			// Values "A", 12 and 3 at indexes 4 to 6 give "A 体积/12(立方)  重量/3(吨)".
    			String lastinfo = bklist.get(4).toString() + " 体积/"+bklist.get(5).toString()
						+ "(立方)  重量/" + bklist.get(6).toString() + "(吨)";
    			String exterinfo = "";
    			// Flags at indexes 7, 8 and 9 pick up the sizes at 21, 20 and 19.
    			if(bklist.get(7).toString().equals("1"))
				{
					exterinfo = "超高:" + bklist.get(21).toString();
				}
				if(bklist.get(8).toString().equals("1"))
				{
					exterinfo = exterinfo + " 超宽:" + bklist.get(20).toString();
				}
				if(bklist.get(9).toString().equals("1"))
				{
					exterinfo = exterinfo + " 超长:" + bklist.get(19).toString();
				}
    			map.put("gownhisgminfo", lastinfo + " " + exterinfo);
    			map.put("gownhisnote", "备注:" + bklist.get(13).toString());
    			// "D H:M:S" becomes "D H:M" with the seconds dropped; a value with no space
    			// throws, which ends the read.
    			String[] sttr = bklist.get(15).toString().split(" ");
    			String[] sn = sttr[1].split(":");
    			map.put("gownhisbregdate", "发布日期:" + sttr[0] + " " + sn[0] + ":" + sn[1]);
    			map.put("gownhistrucktype", "车型: " + bklist.get(12).toString().trim());
    			map.put("gownhispaytype", "付款类型: " + bklist.get(16).toString().trim());
    			// Builds the picture address from the host name and the file name at index 11.
    			map.put("gownhispictpath", "http://" + hostname + "/transweb/webapp/yatransserver/goodspict/" + bklist.get(11).toString());
    			map.put("gownselfttguid", bklist.get(17).toString());
    			if(bklist.get(18)!=null)
    			{
    				map.put("gownselftbstat", bklist.get(18).toString());
    			}
    			else
    			{
    				map.put("gownselftbstat", "");
    			}
    			if(bklist.get(14)!=null)
    			{
    				// Only a positive price is shown; a value that is not a number throws
    				// NumberFormatException, which ends the read.
    				float fpf = Float.parseFloat(String.valueOf(bklist.get(14)));
    				if(fpf > 0)
    				{
    					map.put("gownselftranprice", "运单金额:￥" + bklist.get(14) + "(元)");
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
    			map.put("gownphone", bklist.get(23).toString());
    			if(bklist.get(24) != null)
    				map.put("uphoto", bklist.get(24).toString());
    			else
    				map.put("uphoto", "");
    			if(bklist.get(25) != null)
    				map.put("suname", bklist.get(25).toString());
    			else
    				map.put("suname", "暂无提供姓名");
    			if(bklist.get(26) != null)
    				map.put("viewcount", "浏览量: " + bklist.get(26).toString());
    			else
    				map.put("viewcount", "");
    			
    			dataList.add(map);
    		}
    		
    		// Streams and socket are closed once the null reply has been read.
    		oos.flush();
    		oos.close();
    		os.flush();
    		os.close();
    		oin.close();
    		mInputStream.close();
    		so.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dataList;
	}

}
