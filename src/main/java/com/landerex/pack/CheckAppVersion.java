/*
 * Compares the installed app's version code with one fetched from a server. hasNewVersion reads
 * the local code from PackageManager and then calls getServerVersionCode. That method sends
 * request 53 over a socket with a 3000 ms connect timeout and parses the first entry of the
 * reply's bklist as an int.
 */
package com.landerex.pack;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class CheckAppVersion {
	public CheckAppVersion() {
		
	}
	
	/**
	 * Returns true only when the local code is strictly lower than the server's. A failed server
	 * query yields 0, which is not above a non-negative local code, so a failure reports no
	 * update.
	 */
	public boolean hasNewVersion(Context context,String yuming,int port) {
	    int versionCode=0;
	    try {
	        PackageManager manager = context.getPackageManager();
	        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	        versionCode= info.versionCode;
	        if(versionCode<this.getServerVersionCode(yuming,port))
	             return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return false;
	}
	
	private int getServerVersionCode(String yuming,int port){
	  int ncode=0;
      try{
    	    Socket socket=new Socket();
		    socket.connect(new InetSocketAddress(yuming, port), 3000);
		    
			OutputStream os = socket.getOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(os);
		    
			InputStream is=socket.getInputStream();
			ObjectInputStream ois=new ObjectInputStream(is);
			
			SysData sys = new SysData();
			sys.setUnitflag("unit1");
			sys.setSearchflag("53");
			oos.writeObject(sys);
			
			sys = (SysData)ois.readObject();
			List list=sys.getBklist();
		    // A non-numeric entry, an empty list or any connection error lands in the catch and
		    // gives 0.
		    ncode=Integer.parseInt(list.get(0).toString());
			

      }
      catch(Exception e){
    	  e.printStackTrace();
    	  ncode=0;
      }
	  return ncode;	
	}

}
