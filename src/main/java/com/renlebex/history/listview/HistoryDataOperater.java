/*
 * Two request-response helpers for the same object-stream socket server. Each call opens its own
 * connection with a 3-second connect timeout and sends a SysData tagged with unit "unit1" and a
 * numeric search flag. getOldBillData (flag "22") reads replies until a null object, while
 * addBillFunc (flag "26") reads exactly one reply. Failures are printed and the default result is
 * returned.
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
import java.util.List;

public class HistoryDataOperater {
	//获取历史订单
	public List<Object> getOldBillData(String ipaddress,int port,String userguid,String username)
	{
		List<Object> dlist=new ArrayList<Object>();
		try{
			Socket  client=new Socket();
			InetSocketAddress inetsocket=new InetSocketAddress(ipaddress,port);
			client.connect(inetsocket,3000);
			OutputStream os=client.getOutputStream();
			ObjectOutputStream out=new ObjectOutputStream(os);
			InputStream is=client.getInputStream();
			ObjectInputStream is2=new ObjectInputStream(is);
			SysData sdata=new SysData();
			sdata.setUnitflag("unit1");
			sdata.setSearchflag("22");
			// The user guid is carried in the citystr field.
			sdata.setCitystr(userguid);
			out.writeObject(sdata);
			while(true)
			{
				SysData sdata2=(SysData) is2.readObject();
				if(sdata2!=null)
				{
					// Each non-null reply replaces dlist, so only the last reply's bklist is
					// returned; it stays empty if the first object read is null.
					dlist=sdata2.getBklist();
				}
				else
					break;
			}
			out.flush();
			out.close();
			os.flush();
			os.close();
			
			is2.close();
			is.close();
			client.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dlist;
		
	}
	//保存发布的订单信息
	public int addBillFunc(String ipaddress,int port,String billguid,String useguid)
	{
		// This stays 0 when any step fails; callers treat a value of 1 or more as success.
		int resultflag=0;
		try{
			Socket client=new Socket();
			InetSocketAddress inetaddr=new InetSocketAddress(ipaddress,port);
			client.connect(inetaddr,3000);
			OutputStream outbuff=client.getOutputStream();
			ObjectOutputStream out=new ObjectOutputStream(outbuff);
			InputStream ins=client.getInputStream();
			ObjectInputStream is=new ObjectInputStream(ins);
				SysData sdata=new SysData();
				sdata.setUnitflag("unit1");
				sdata.setSearchflag("26");
				// The bill guid goes in citystr and the user guid in provincestr.
				sdata.setCitystr(billguid);
				sdata.setProvincestr(useguid);
				out.writeObject(sdata);
				sdata=(SysData) is.readObject();
				resultflag=sdata.getBkresult();
			out.flush();
			out.close();
			outbuff.flush();
			outbuff.close();
			is.close();
			ins.close();
			client.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return resultflag;
		
	}
}
