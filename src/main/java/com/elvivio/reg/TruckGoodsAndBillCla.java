/*
 * Sends requests to a server over TCP with Java object serialization. Each method opens its own
 * socket with a 3-second connect timeout and writes one SysData request. That request has unitflag
 * "unit1" and a searchflag that picks the operation, and the method then reads back a SysData
 * reply. No state is kept between calls. Every exception is caught and printed, so on connect
 * failure, timeout or a bad reply the caller gets the default: 0, or the list held at that moment.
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
import java.util.List;
import java.util.UUID;

public class TruckGoodsAndBillCla {
	public int TruckReciveBill(String hostname,int port,String userguid,String billguid,String username){
		int backint=0;
		try{
			Socket so = new Socket();
			so.connect(new InetSocketAddress(hostname,port),3000);
			OutputStream os = so.getOutputStream();
			// The output stream is created before the input stream. The ObjectInputStream
			// constructor blocks until it reads the peer's stream header, so writing this side's
			// header first keeps the two ends from waiting on each other.
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream in = so.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(in);
			//发送接收对象
			SysData sd=new SysData();
			sd.setUnitflag("unit1");
			sd.setSearchflag("21");	//用户接收货物
			List<Object> condationlist=new ArrayList<Object>();
			// The request list order is a fresh random UUID, then userguid, username and billguid.
			condationlist.add(UUID.randomUUID().toString());
			condationlist.add(userguid);
			condationlist.add(username);
			condationlist.add(billguid);
			sd.setCondationlist(condationlist);
			oos.writeObject(sd);
			//读取服务器发来的对象
			SysData sydt=(SysData) ois.readObject();
			// The reply's result code is returned. It stays 0 if any step above threw.
			backint=sydt.getBkresult();
			//结束流
			oos.flush();
            oos.close();
            os.flush();
            os.close();
            ois.close();
		    in.close();
		    so.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return backint;
	}
	//获取预定车主单的信息
	public List<Object> getBillDetail(String hostname,int port,String guid){
		List<Object> billdetlist=new ArrayList<Object>();
		try{
			Socket so = new Socket();
			so.connect(new InetSocketAddress(hostname,port),3000);
			OutputStream os = so.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream in = so.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(in);
			//发送接收对象
			SysData sd=new SysData();
			sd.setUnitflag("unit1");
			sd.setSearchflag("22");	//获取车主详情单
			sd.setCitystr(guid);
			oos.writeObject(sd);
			SysData sydt = null;
			// Reads replies until a null object arrives, and each one replaces the list. If the
			// server closes instead, readObject throws, and the method returns whichever list was
			// assigned last.
			while((sydt=(SysData) ois.readObject())!=null){
				billdetlist=sydt.getBklist();
				
			}
			//结束流
			oos.flush();
	        oos.close();
	        os.flush();
	        os.close(); 
	        ois.close();
		    in.close();
		    
		    so.close();
			return billdetlist;
		}catch(Exception e){
			e.printStackTrace();
		}
		return billdetlist;
	}
	//用户确认已完成
	public int truckBillComplete(String hostname,int port,String peopleuguid,String billguid){
		int backint=0;
		try {
			Socket so = new Socket();
			so.connect(new InetSocketAddress(hostname,port),3000);
			OutputStream os = so.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream in = so.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(in);
			//发送接收对象
			SysData sd=new SysData();
			sd.setUnitflag("unit1");
			sd.setSearchflag("24");	//用户确认货物运送完成
			List<Object> ulist=new ArrayList<Object>();
			ulist.add(peopleuguid);
			ulist.add(billguid);
			sd.setUlist(ulist);
			oos.writeObject(sd);
			//读取服务器发来的对象
			SysData sydt=(SysData) ois.readObject();
			backint=sydt.getBkresult();
			//结束流
			oos.flush();
            oos.close();
            os.flush();
            os.close();
            ois.close();
		    in.close();
		    so.close();
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return backint;
	}
	//删除view中的元素
	public int delViewItem(String hostname,int port,String peopleuguid,String billguid,String touguid){
		int backint=0;
		try {
			Socket so = new Socket();
			so.connect(new InetSocketAddress(hostname,port),3000);
			OutputStream os = so.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream in = so.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(in);
			//发送接收对象
			SysData sd=new SysData();
			sd.setUnitflag("unit1");
			sd.setSearchflag("25");	//用户删除item
			List<Object> ulist=new ArrayList<Object>();
			ulist.add(peopleuguid);
			ulist.add(billguid);
			// A null touguid is sent as "", so the list always carries three entries.
			if(touguid==null){
				ulist.add("");
			}else{
				ulist.add(touguid);
			}
			sd.setUlist(ulist);
			oos.writeObject(sd);
			//读取服务器发来的对象
			SysData sydt=(SysData) ois.readObject();
			backint=sydt.getBkresult();
			//结束流
			oos.flush();
            oos.close();
            os.flush();
            os.close();
            ois.close();
		    in.close();
		    so.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return backint;
	}
	//更新车主资料类型
	public int truckUpdateType(String hostname,int port,String atype,List<Object> ulist){
		int backint=0;
		try {
			Socket so = new Socket();
			so.connect(new InetSocketAddress(hostname,port),3000);
			OutputStream os = so.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream in = so.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(in);
			//发送接收对象
			SysData sd=new SysData();
			sd.setUnitflag("unit1");
			sd.setSearchflag("29");	//更新车主资料
			// atype is appended to the caller's own list. Reusing one list for two calls therefore
			// sends both atype values on the second call.
			ulist.add(atype);
			sd.setCondationlist(ulist);
			oos.writeObject(sd);
			//读取服务器发来的对象
			SysData sydt=(SysData) ois.readObject();
			backint=sydt.getBkresult();
			//结束流
			oos.flush();
            oos.close();
            os.flush();
            os.close();
            ois.close();
		    in.close();
		    so.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return backint;
	}
	
	
}
