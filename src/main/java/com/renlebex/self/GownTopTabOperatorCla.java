/*
 * Sends single requests to the server, opening a new socket for each call and using one method per
 * request type. Each method connects with a 3-second timeout, writes one SysData carrying the unit
 * flag, a request-type flag and a positional condition list, and then reads back SysData. Methods
 * that return int give getBkresult, and those that return a list give getBklist. Any exception is
 * printed and the method returns its starting value, 0 or an empty list, with no retry.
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
import java.util.List;

/**
 * 这个是针对于首页数据加载的一个业务类。
 */
public class GownTopTabOperatorCla {
	
	/**
	 * 删除没有车辆申请记录的账单业务类
	 */
	public int noSelTruckDelItem(String hostname,int port,String orderautoid,String realname,String truckuguid){
		int result=0;
		try {
			Socket s = new Socket();
			InetSocketAddress ip = new InetSocketAddress(hostname, port);
			// connect throws if the server is not reached within 3000 ms, and the catch then
			// leaves result at 0, which the fragment's check for 2 treats as not removed.
			s.connect(ip, 3000);
			OutputStream os = s.getOutputStream();
			// The output stream is built before the input stream because ObjectInputStream's
			// constructor blocks until it reads the peer's stream header; building it first could
			// leave both ends waiting if the server opens its streams in the same order.
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = s.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			//服务请求类型标记
			String searchflag="11";
			SysData data = new SysData();
			data.setUnitflag("unit1");
			data.setSearchflag(searchflag);
			List<Object> list = new ArrayList<Object>();
			// The condition list is positional: bill id, real name, then truck user guid.
			list.add(orderautoid);
			list.add(realname);
			list.add(truckuguid);
			data.setCondationlist(list);
			oos.writeObject(data);
			// Exactly one reply object is read, and its getBkresult becomes the return value.
			SysData sd = (SysData) ois.readObject();
			result = sd.getBkresult();
			
			//依然要关闭所有的流和端口
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取未接受的账单明细
	 */
	public List<Object> getNotruckBillDetail(String hostname, int port, String truckuguid,String truckrealname,String selectedBillguid){
		List<Object> list = new ArrayList<Object>();
		try {
			Socket s = new Socket();
			InetSocketAddress ip = new InetSocketAddress(hostname, port);
			s.connect(ip, 3000);
			OutputStream os = s.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = s.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			String searchflag="12";
			SysData data = new SysData();
			data.setUnitflag("unit1");
			data.setSearchflag(searchflag);
			List<Object> temp = new ArrayList<Object>();
			temp.add(truckrealname);
			temp.add(truckuguid);
			temp.add(selectedBillguid);
			data.setCondationlist(temp);
			oos.writeObject(data);
			SysData sd = null;
			// Reads objects until a null one arrives and keeps the list from the last one; if the
			// stream ends first, the exception skips the closes below, and the last list read is
			// still returned.
			while((sd=(SysData) ois.readObject())!=null){
				list = sd.getBklist();
			}
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 将当前账单状态置为关闭同时置交易记录表的接受状态
	 */
	public int setBillStateComplete(String hostname, int port, String billGuid,String ownerUguid,int optflag){
		int result = 0;
		try {
			Socket s = new Socket();
			InetSocketAddress ip = new InetSocketAddress(hostname, port);
			s.connect(ip, 3000);
			OutputStream os = s.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = s.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			//服务请求类型标记
			String searchflag="13";
			SysData data = new SysData();
			data.setUnitflag("unit1");
			data.setSearchflag(searchflag);
			List<Object> list = new ArrayList<Object>();
			list.add(billGuid);
			list.add(ownerUguid);
			// optflag is boxed to an Integer inside the condition list.
			list.add(optflag);
			data.setCondationlist(list);
			oos.writeObject(data);
			SysData sd = (SysData) ois.readObject();
			result = sd.getBkresult();
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据车辆id获取车辆的用户信息
	 */
	public List<Object> getTruckUserInfo(String hostname,int port,String uguid,String realname){
		List<Object> list = new ArrayList<Object>();
		try {
			Socket s = new Socket();
			InetSocketAddress ip = new InetSocketAddress(hostname, port);
			s.connect(ip, 3000);
			OutputStream os = s.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = s.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			//数据请求类型flag标记
			String searchflag="16";
			SysData data = new SysData();
			data.setUnitflag("unit1");
			data.setSearchflag(searchflag);
			List<Object> temp = new ArrayList<Object>();
			temp.add(uguid);
			temp.add(realname);
			data.setCondationlist(temp);
			oos.writeObject(data);
			SysData sd = null;
			// Same read loop as getNotruckBillDetail: the list from the last object read is
			// returned.
			while((sd=(SysData) ois.readObject())!=null){
				list = sd.getBklist();
			}
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 删除选中账单
	 */
	public int delSelTruckBill(String hostname,int port,String billAutoid,String uguid){
		int result = 0;
		try {
			Socket s = new Socket();
			InetSocketAddress ip = new InetSocketAddress(hostname, port);
			s.connect(ip, 3000);
			OutputStream os = s.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = s.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			//服务请求类型标记
			String searchflag="17";
			SysData data = new SysData();
			data.setUnitflag("unit1");
			data.setSearchflag(searchflag);
			List<Object> list = new ArrayList<Object>();
			// Two conditions here, in order: bill id, then user guid.
			list.add(billAutoid);
			list.add(uguid);
			data.setCondationlist(list);
			oos.writeObject(data);
			SysData sd = (SysData) ois.readObject();
			result = sd.getBkresult();
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
