/*
 * Two socket requests, each on its own connection with a 3000 ms connect timeout. Each writes one
 * SysData tagged "unit1" with a search flag, reads one SysData back and closes its streams. The
 * first registers a message participant and returns the server's result code. The second fetches a
 * user's details by id. On any exception the error is printed and the default, 0 or an empty list,
 * is returned.
 */
package com.landerex.pack;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class MessagePartInfoManage {
	public MessagePartInfoManage() {
		
	}
	
	/**
	 * Request 50 carries its values in the ulist field, not in the condition list, as
	 * [messagenumber, openid, parttype]. parttype is boxed to an Integer.
	 */
	public int saveMessagepartRegInfo(String yuming,int port,String messagenumber,String openid,int parttype){
       int cide=0;
       try{
		  Socket socket=new Socket();
		  socket.connect(new InetSocketAddress(yuming, port), 3000);
		    
		  OutputStream os = socket.getOutputStream();
		  ObjectOutputStream oos = new ObjectOutputStream(os);
		    
		  InputStream is=socket.getInputStream();
		  ObjectInputStream ois=new ObjectInputStream(is);
		        
		  SysData sys = new SysData();
		  sys.setSearchflag("50");
		  sys.setUnitflag("unit1");

		  List ulist=new ArrayList();
		  ulist.add(messagenumber);
		  ulist.add(openid);
		  // parttype is serialized as an Integer, while the two entries before it are Strings.
		  ulist.add(parttype);
		  sys.setUlist(ulist);
		      
		  oos.writeObject(sys);
		      
		  sys=(SysData)ois.readObject();
		  cide=sys.getBkresult();
		  	      
		  oos.close();
		  os.close();
		  ois.close();
		  is.close();
		  socket.close();
		 
       }
       catch(Exception e){
    	   e.printStackTrace();
       }
	   return cide;	
    }	
	
	/**
	 * Request 51 sends the user id in citystr. It returns the reply's bklist as received, so the
	 * caller gets the server's list object. If the request fails before the reply is read, the
	 * empty ArrayList created here is returned instead.
	 */
	public List<Object> getUserInfoByUserguid(String yuming,int port,String uid){
		 List list=new ArrayList();
		 try{
			  Socket socket=new Socket();
			  socket.connect(new InetSocketAddress(yuming, port), 3000);
			        
			  OutputStream os = socket.getOutputStream();
			  ObjectOutputStream oos = new ObjectOutputStream(os);
			    
			  InputStream is=socket.getInputStream();
			  ObjectInputStream ois=new ObjectInputStream(is);
			  SysData sys = new SysData();
			  sys.setSearchflag("51");
			  sys.setUnitflag("unit1");
			  sys.setCitystr(uid);
			  oos.writeObject(sys);
			         
			  sys=(SysData)ois.readObject();
			  list=sys.getBklist();
			  	      
			  oos.close();
			  os.close();
			  ois.close();
			  is.close();
			  socket.close();
			 
	      }
	      catch(Exception e){
	   	     e.printStackTrace();
	      }
	      return list;	
	}
}
