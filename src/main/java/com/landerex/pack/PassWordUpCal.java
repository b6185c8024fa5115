/*
 * Client calls for password change and phone verification, each opening its own socket to the
 * given host and port. Each sends one SysData tagged unit1 with a search flag, reads back a single
 * SysData and returns its result number. The methods share no state and may be called in any
 * order. Each blocks for the full network round trip, so callers must run them where blocking is
 * allowed. A connection, stream or class failure is printed, and the method returns its initial 0.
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

public class PassWordUpCal {
  
    /**
     * Search flag 9 carries username, old password, new password and regflag in the ulist, in that
     * order, and the reply's result number is returned.
     */
    public int updateUserPwd(String hostname,int port,String username,String oldpass,String newpass,
    		String regflag){
   	    int backresult=0;
		try {		
	        Socket sock = new Socket();   
	           /**
	             * 设置连接超时时间3000ms
	             */
	            
	            sock.connect(new InetSocketAddress(hostname, port), 3000);                                                                          
	        OutputStream os = sock.getOutputStream();
	        // The output stream comes first because constructing the ObjectInputStream blocks
	        // until the peer's stream header arrives.
	        ObjectOutputStream oos = new ObjectOutputStream(os);	        
			InputStream is = sock.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData sysdata=new SysData();
			sysdata.setUnitflag("unit1");
			sysdata.setSearchflag("9");		                                //更改密码功能
			List<Object> uplist=new ArrayList<Object>();
			uplist.add(username);
			uplist.add(oldpass);
			uplist.add(newpass);
			uplist.add(regflag);
			sysdata.setUlist(uplist);
			oos.writeObject(sysdata);
            // Exactly one reply object is read; its result number is the method's answer.
            backresult=((SysData)ois.readObject()).getBkresult();   
		    oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			sock.close();
	    } catch (Exception e) {
            e.printStackTrace();          
        } 
		return backresult;	   	
    }
    
    /**
     * Search flag 28 carries the phone number in the citystr field; the server's result number is
     * returned, or 0 if any step throws.
     */
    public int checkPhoneRegflag(String hostname,int port,String phonenum){
    	 int regresult=0;
  	    try {		
  	        Socket sock = new Socket();   
  	           /**
  	             * 设置连接超时时间3000ms
  	             */
  	            
  	            sock.connect(new InetSocketAddress(hostname, port), 3000);                                                                              
  	        OutputStream os = sock.getOutputStream();
  	        ObjectOutputStream oos = new ObjectOutputStream(os);	        
  			InputStream is = sock.getInputStream();
  			ObjectInputStream ois = new ObjectInputStream(is);
  			SysData sysdata=new SysData();
  			sysdata.setUnitflag("unit1");
  			sysdata.setSearchflag("28");		                                //用户输入用户名时检测是否注册
            sysdata.setCitystr(phonenum);
   			oos.writeObject(sysdata);
            regresult=((SysData)ois.readObject()).getBkresult();   
  		    oos.flush();
  			oos.close();
  			os.flush();
  			os.close();
  			ois.close();
  			is.close();
  			sock.close();
  	    } catch (Exception e) {
              e.printStackTrace();          
          } 
  		return regresult;	   	
    }
    
    /**
     * Search flag 35 uses the same exchange as checkPhoneRegflag, with the phone number again in
     * citystr.
     */
    public int getRegPhoneOrder(String hostname,int port,String phonenum){
   	 int regresult=0;
 	    try {		
 	        Socket sock = new Socket();   
 	           /**
 	             * 设置连接超时时间3000ms
 	             */
 	            
 	            sock.connect(new InetSocketAddress(hostname, port), 3000);                                                                              
 	        OutputStream os = sock.getOutputStream();
 	        ObjectOutputStream oos = new ObjectOutputStream(os);	        
 			InputStream is = sock.getInputStream();
 			ObjectInputStream ois = new ObjectInputStream(is);
 			SysData sysdata=new SysData();
 			sysdata.setUnitflag("unit1");
 			sysdata.setSearchflag("35");		                                //输入手机来获取手机验证码
           sysdata.setCitystr(phonenum);
  			oos.writeObject(sysdata);
           regresult=((SysData)ois.readObject()).getBkresult();   
 		    oos.flush();
 			oos.close();
 			os.flush();
 			os.close();
 			ois.close();
 			is.close();
 			sock.close();
 	    } catch (Exception e) {
             e.printStackTrace();          
         } 
 		return regresult;	   	
   }
    
    /**
     * Search flag 36 sends the phone number and the entered code as elements 0 and 1 of
     * condationlist.
     */
    public int checkRegPhoneMark(String hostname,int port,String phonenum,String regmark){
      	 int regresult=0;
    	    try {		
    	        Socket sock = new Socket();   
    	           /**
    	             * 设置连接超时时间3000ms
    	             */
    	            
    	            sock.connect(new InetSocketAddress(hostname, port), 3000);                                                                              
    	        OutputStream os = sock.getOutputStream();
    	        ObjectOutputStream oos = new ObjectOutputStream(os);	        
    			InputStream is = sock.getInputStream();
    			ObjectInputStream ois = new ObjectInputStream(is);
    			SysData sysdata=new SysData();
    			sysdata.setUnitflag("unit1");
    			sysdata.setSearchflag("36");		                                //输入验证码
              List<Object> clist=new ArrayList<Object>();
              clist.add(phonenum);
              clist.add(regmark);
              sysdata.setCondationlist(clist);
     			oos.writeObject(sysdata);
              regresult=((SysData)ois.readObject()).getBkresult();   
    		    oos.flush();
    			oos.close();
    			os.flush();
    			os.close();
    			ois.close();
    			is.close();
    			sock.close();
    	    } catch (Exception e) {
                e.printStackTrace();          
            } 
    		return regresult;	   	
      }
}
