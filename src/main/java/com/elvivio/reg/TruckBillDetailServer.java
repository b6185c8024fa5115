/*
 * Fetches a page of the user's history bills from the server (search "46") through the same
 * SysData request and reply exchange. Each reply is mapped into the keys that TruckBillAdapter
 * reads: load and unload places, owner phone and name, photo file, bill status and the
 * owner-assessment flag. Records arrive until a null object. datalist is reset at the start of
 * each call and also returned, so when an exception stops reading, the records already added are
 * kept.
 */
package com.elvivio.reg;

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

public class TruckBillDetailServer {
	private String yuming = "www.haulage.example" ;
	public List<Map<String,Object>> datalist ;
	/**
	 * 历史运单
	 * @param start 查询索引号
	 * @param pagesize 查询的个数
	 * @param ip 主机名
	 * @param port 端口号
	 * @param orderfield 排序字段
	 * @param userguid 用户id
	 * @param doflag 查询标志
	 * @return
	 */
	public List<Map<String,Object>> getHistoryData(int start,int pagesize,String ip,int port,String orderfield,String userguid,int doflag){
		try{
			datalist = new ArrayList<Map<String,Object>>() ;
			Socket socket = new Socket() ;
			socket.connect(new InetSocketAddress(ip, port),3000) ;
			//2：连接后通过socket连接后，获取输出流
			OutputStream os = socket.getOutputStream() ;
			//创建对象输出流
			ObjectOutputStream dos = new ObjectOutputStream(os) ;
			//获取输入流 
			InputStream inputStream = socket.getInputStream() ;
			// This stream is opened after the output stream so that both sides' stream headers can
			// be exchanged without blocking.
			ObjectInputStream dis = new ObjectInputStream(inputStream) ;
			//封装数据
			SysData sd = new SysData() ;
			sd.setUnitflag("unit1") ;
			sd.setSearchflag("46") ;		//历史运单信息
			// There are five positional conditions: start index, page size, order field, user guid
			// and doflag; unlike the goods request, there is no extra-conditions entry.
			List<Object> condationlist = new ArrayList<Object>() ;
			condationlist.add(start) ;	//起始索引
			condationlist.add(pagesize) ;						//每页显示的数据
			condationlist.add(orderfield) ;
			condationlist.add(userguid) ;
			condationlist.add(doflag) ;
			
			sd.setCondationlist(condationlist);
			
			dos.writeObject(sd) ;
			while(true)
			{
				//接收检索信息，然后增加到集合里面
				//步骤 1将sd对象转换成Map对象   2：增加到集合里面
				SysData sd1 = (SysData) dis.readObject() ;
				
				if(sd1 == null)
				{
					break ;
				}
				List<Object> bklist = sd1.getBklist() ;
				//对象转换成Map对象
				Map<String,Object> map = new HashMap<String,Object>() ;
				map.put("gownhisbillguid", bklist.get(0).toString()) ;
				if(bklist.get(1) != null &&  !bklist.get(1).toString().equals(""))
				{
					map.put("gownhisgname", "货物名称:"+bklist.get(1).toString()) ;
				}else{
					map.put("gownhisgname","") ;
				}
				
				// Indexes 2 and 3 are dereferenced without a null check, so a missing place ends
				// the read with a NullPointerException.
				map.put("truckloadslocal", bklist.get(2).toString()) ;
				map.put("truckunloadlocal", bklist.get(3).toString()) ;
				
				String gweightandvol = bklist.get(4).toString() ;
				String gspline = "体积/"+bklist.get(5).toString()+"(立方)  重量/"+bklist.get(6).toString()+"(吨)" ;
				String cptf = "" ;
				if(bklist.get(7).toString().equals("1"))
					cptf += "超高:"+bklist.get(5).toString() ;
				if(bklist.get(8).toString().equals("1"))
					cptf += " 超宽:"+bklist.get(5).toString() ;
				if(bklist.get(9).toString().equals("1"))
					cptf += " 超长:"+bklist.get(5).toString() ;
				// The text is the raw value at index 4, then volume (5) and weight (6), then any
				// oversize parts whose flag at 7, 8 or 9 is "1".
				map.put("gownhisgminfo",gweightandvol+" "+gspline+" "+cptf ) ;
				
				map.put("gownhisnote", bklist.get(13).toString()) ;
				
				String date = bklist.get(15).toString() ;
				String [] dt = date.split(" ") ;
				String[] timespl = dt[1].split(":") ;
				map.put("gownhisbregdate","发布日期:"+dt[0]+" "+timespl[0]+":"+timespl[1]) ;
				map.put("gownhistrucktype", "车型:"+bklist.get(12).toString().trim()) ;
				map.put("gownhispaytype", "付款类型:"+bklist.get(16).toString().trim()) ;
				map.put("gownhispictpath", "http://" + ip+"/transweb/webapp/yatransserver/goodspict/"+bklist.get(11).toString()) ;
				if(bklist != null && bklist.get(17) != null)
					map.put("gownselfttguid",bklist.get(17).toString()) ;
				
				if(bklist != null && bklist.get(18) != null)
					map.put("gownselftbstat",bklist.get(18).toString()) ;			//这里是运单状态
				// A missing assessment flag defaults to "0", which the adapter treats as "owner
				// not yet assessed" on completed bills.
				if(bklist.get(19) != null)
				{
					map.put("assessgown",bklist.get(19).toString()) ;
				}else{
					map.put("assessgown","0") ;
				}
				
				if(bklist.get(14) != null)
				{
					// Zero or negative prices give an empty string, while 120.5 gives
					// "运单金额:￥120.5" with no unit suffix.
					if(Float.parseFloat(String.valueOf(bklist.get(14))) > 0)
					{
						map.put("gownselftranprice","运单金额:￥" +bklist.get(14)) ;
					}else{
						map.put("gownselftranprice","") ;
					}
				}else{
					map.put("gownselftranprice","") ;
				}
				
				//给用户添加电话和真实姓名
				map.put("hzphone","电话:"+bklist.get(24).toString()) ;
				if(bklist.get(25) != null)
				{
					map.put("truckhzrealname", bklist.get(25).toString()) ;		
				}else{
					map.put("truckhzrealname", "") ;
				}
				if(bklist.get(26) != null)
				{
					map.put("suphoto", bklist.get(26).toString()) ;		
				}else{
					map.put("suphoto", "") ;
				}
				datalist.add(map);
			}
			dos.flush();
			dos.close();
			os.flush();
			os.close();
			dis.close(); 
			inputStream.close() ;
			socket.close();
			}catch(Exception e)
			{
				e.printStackTrace() ;
			}
			
			return datalist ;
		
	}
}
