/*
 * Fetches one page of goods listings from a server over a socket and turns each returned record
 * into a map of display-ready strings. GetGoodsData sends one SysData request (unit "unit1",
 * search "60") whose condition list carries paging, sort, user and flag values. It then reads
 * SysData replies until a null one arrives, mapping each reply's bklist by position. The finished
 * list is both returned and stored in dataList; an exception ends reading early, and the records
 * mapped so far are still returned.
 */
package com.elvivio.goods;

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

public class MateRoadGoodsServer {
	private String yuming = "www.haulage.example" ;
	public List<Map<String,Object>> dataList ;
	public List<Map<String,Object>> GetGoodsData(int start,int pagesize,String ip,int port,String orderfield,
			String userguid,int doflag,List<Object> extraConditions){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>() ;
		try{
			Socket socket = new Socket() ;
			// The connection attempt gives up after 3000 ms; the failure is caught below, and the
			// method returns an empty list.
			socket.connect(new InetSocketAddress(ip, port),3000) ;
			//2：连接后通过socket连接后，获取输出流
			OutputStream os = socket.getOutputStream() ;
			//创建对象输出流
			ObjectOutputStream dos = new ObjectOutputStream(os) ;
			//获取输入流 
			InputStream inputStream = socket.getInputStream() ;
			// The output stream is created first because the ObjectInputStream constructor blocks
			// until the peer's stream header arrives, and creating the output stream sends ours.
			ObjectInputStream dis = new ObjectInputStream(inputStream) ;
			//封装数据
			SysData sd = new SysData() ;
			sd.setUnitflag("unit1") ;
			sd.setSearchflag("60") ;
			// The server reads these by position: start index, page size, order field, user guid,
			// doflag, and the caller's extraConditions list as one element.
			List<Object> condationlist = new ArrayList<Object>() ;
			condationlist.add(start) ;			//起始索引
			condationlist.add(pagesize) ;						//每页显示的数据
			condationlist.add(orderfield) ;
			condationlist.add(userguid) ;
			condationlist.add(doflag) ;
			condationlist.add(extraConditions) ;
			sd.setCondationlist(condationlist);
			
			dos.writeObject(sd) ;
			while(true)
			{
				//接收检索信息，然后增加到集合里面
				//步骤 1将sd对象转换成Map对象   2：增加到集合里面
				SysData sd1 = (SysData) dis.readObject() ;
				// A null object marks the end of the results; apart from an exception, the loop
				// has no other exit.
				if(sd1 == null)
				{
					break ;
				}
				List<Object> bklist = sd1.getBklist() ;
				//对象转换成Map对象
				Map<String,Object> maprecord = new HashMap<String,Object>() ;
				maprecord.put("gownhisbillguid", bklist.get(0).toString()) ;
				if(bklist.get(1) != null && !bklist.get(1).toString().equals(""))
				{
					maprecord.put("gownhisgname", "货物名称:"+bklist.get(1).toString()) ;
				}else{
					maprecord.put("gownhisgname", "") ;
				}
				maprecord.put("goodslocation", bklist.get(2) == null ? "" : bklist.get(2).toString()) ;
				maprecord.put("goodelocation", bklist.get(3) == null ? "" : bklist.get(3).toString()) ;
				String gspline = bklist.get(4).toString()+" 体积/"+bklist.get(5).toString()+"(立方)  重量/"+bklist.get(6).toString()+"(吨)" ;
				String cptf = "" ;
				// Each of flags 7, 8 and 9 that equals "1" appends the over-height (21),
				// over-width (20) or over-length (19) value, so flags 1, 0, 1 give "超高:h 超长:l".
				if("1".equals(String.valueOf(bklist.get(7))))
					cptf = "超高:"+bklist.get(21).toString() ;
				if("1".equals(String.valueOf(bklist.get(8))))
					cptf += " 超宽:"+bklist.get(20).toString() ;
				if("1".equals(String.valueOf(bklist.get(9))))
					cptf += " 超长:"+bklist.get(19).toString() ;
				maprecord.put("gownhisgminfo", gspline+" "+cptf) ;
				maprecord.put("gownhisnote", "备注:"+(bklist.get(13) == null ? "" : bklist.get(13).toString())) ;
				
				// Index 15 must hold a date and a time separated by a space, and the seconds are
				// dropped, so a time part of 13:45:30 shows as 13:45; a value without a space
				// throws and stops reading.
				String [] dt = bklist.get(15).toString().split(" ") ;
				String[] timespl = dt[1].split(":") ;
				maprecord.put("gownhisbregdate", "发布日期:"+dt[0]+" "+timespl[0]+":"+timespl[1]) ;
				maprecord.put("gownhistrucktype", "车型: "+bklist.get(12).toString().trim()) ;
				maprecord.put("gownhispaytype", "付款类型: "+bklist.get(16).toString().trim()) ;
				maprecord.put("gownhispictpath", "http://"+ip+"/transweb/webapp/yatransserver/goodspict/"+bklist.get(11).toString()) ;
				maprecord.put("gownselfttguid", bklist.get(17).toString()) ;
				if(bklist.get(18) != null)
				{
					maprecord.put("gownselftbstat", bklist.get(18).toString()) ;
				}else{
					maprecord.put("gownselftbstat", "") ;
				}
				if(bklist.get(14) != null)
				{
					// A non-numeric price throws NumberFormatException, which ends the whole read;
					// zero or negative prices show nothing, while 120.5 shows "运单金额:￥120.5(元)".
					if(Float.parseFloat(String.valueOf(bklist.get(14))) > 0)
					{
						maprecord.put("gownselftranprice", "运单金额:￥"+bklist.get(14)+"(元)") ;
					}else{
						maprecord.put("gownselftranprice", "") ;
					}
				}else{
					maprecord.put("gownselftranprice", "") ;
				}
				maprecord.put("gownphone", bklist.get(23).toString()) ;
				if(bklist.get(24) != null)
				{
					maprecord.put("uphoto", bklist.get(24).toString()) ;
				}else{
					maprecord.put("uphoto", "") ;
				}
				if(bklist.get(25) != null)
				{
					maprecord.put("suname", bklist.get(25).toString()) ;
				}else{
					maprecord.put("suname", "暂无提供姓名") ;
				}
				if(bklist.get(26) != null)
				{
					maprecord.put("viewcount", "浏览量: "+bklist.get(26).toString()) ;
				}else{
					maprecord.put("viewcount", "") ;
				}
				
				list.add(maprecord);
				
			}
			dos.flush();
			dos.close();
			os.flush();
			os.close();
			dis.close(); 
			inputStream.close() ;
			socket.close() ;
		}catch(Exception e)
		{
			e.printStackTrace() ;
		}
		// This is assigned after the catch, so dataList also holds the result of a failed or
		// partial fetch.
		dataList = list ;
		return list ;
	}
}
