/*
 * Client calls that talk to a server over plain TCP sockets. The picture upload streams file bytes
 * after a short text exchange. The other calls each send one serialized SysData request, and three
 * of the four read one SysData reply. Every public call opens its own connection with a 3000 ms
 * connect timeout. Each request is tagged with unit flag "unit1" and a numeric search flag.
 * Exceptions are caught and printed, and the method then returns null, 0 or whatever it had built,
 * so a failed call looks the same as a zero result.
 */
package com.landerex.pack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CardUpload {
  public CardUpload() {
    
  }
    
  /**
   * Uploads the first two paths over one connection each and returns their generated server names
   * in the same order. A failed upload leaves null in its slot. The array must hold at least two
   * entries, because an index error here is outside any try and propagates to the caller.
   */
  public List<String> uploadCardPict(String localpath[],String yuming,int port){
     List<String> datalist=new ArrayList<String>();
     datalist.add(this.realUpPict(yuming, port, localpath[0]));
     datalist.add(this.realUpPict(yuming, port, localpath[1]));
     return datalist;    	  
   }
  
  /**
   * The order of steps matters: send the generated name, wait for a reply, send the folder prefix,
   * wait for a second reply, then stream the file and close. Returns the generated name, or null
   * if any step throws.
   */
  private String realUpPict(String yuming,int port,String path){

	  String pictname=null;
      try{
    	    Socket socket=new Socket();
		    socket.connect(new InetSocketAddress(yuming, port), 3000);
		    
			OutputStream os = socket.getOutputStream();
			InputStream is=socket.getInputStream();
			
			File file=new File(path);
	        pictname=this.getPictName(path);
	        
	        // The name goes out as bytes in the platform default charset with no length prefix or
	        // terminator. The read that follows makes the client wait for the server's answer
	        // before sending anything else.
	        os.write(pictname.getBytes());
	        
	        byte b[]=new byte[1024];
	        // Blocks until the server answers the name, so the folder prefix is never sent ahead
	        // of that answer.
	        int ilen=is.read(b);
	        /*查询返回数据*/
	        String ms=new String(b,0,ilen);
	                
	        /*写 图片在服务器中的路径*/
			os.write("cardpict/".getBytes());
			
			// Waits for the server's answer to the "cardpict/" prefix before any file bytes go
			// out.
			byte rb[]=new byte[1024];
			is.read(rb);
			String rString=new String(rb);	
			
		   	FileInputStream fis=new FileInputStream(file);
		     
			byte buffer[]=new byte[1024];
			int length=0;
	        
			// Copies the file in chunks of up to 1024 bytes and writes only the count actually
			// read, so the last partial chunk carries no leftover bytes from the previous read.
			while((length=fis.read(buffer))!=-1){		    	   
		       os.write(buffer, 0, length);
		    }
			os.flush();
		    fis.close();
		    
		    os.flush();
		    // Closing a socket's output stream also closes the socket, which ends the stream for
		    // the server.
		    os.close();
		        
	        is.close();
	        socket.close();

      }
      catch(Exception e){
    	  // Null marks this picture as failed for uploadCardPict, even if a name had already been
    	  // generated.
    	  pictname=null;
    	  e.printStackTrace();
      }
      return pictname;
  }
  
  /**
   * Sends request 52 with three values: the first two entries of uidlist and the second entry of
   * uinfolist (index 1). Returns the reply's result code. Each list needs at least two entries; a
   * shorter list throws inside the try, and the method returns 0.
   */
  public int saveUserInfo(List<String> uidlist,String yuming,int port,ArrayList<String> uinfolist){
	  int bkflag=0;
      try{
   	  
	    Socket socket=new Socket();
	    socket.connect(new InetSocketAddress(yuming, port), 3000);
	    
		OutputStream os = socket.getOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(os);
	    
		InputStream is=socket.getInputStream();
		// Both object streams are created before anything is written. ObjectOutputStream writes
		// its stream header at once, and ObjectInputStream blocks until it reads the peer's
		// header, so the server must send its own header for the call to proceed.
		ObjectInputStream ois=new ObjectInputStream(is);
		
		SysData sys = new SysData();
		sys.setUnitflag("unit1");
		sys.setSearchflag("52");

		List list=new ArrayList();
		list.add(uidlist.get(0).toString());
		list.add(uidlist.get(1).toString());
		list.add(uinfolist.get(1).toString());

		sys.setCondationlist(list);
		
		oos.writeObject(sys);
		
		// Reads exactly one reply object; its bkresult becomes the return value.
		sys = (SysData)ois.readObject();
		bkflag=sys.getBkresult();
        
		oos.flush();
		oos.close();
		
		os.flush();
		os.close();
		
		ois.close();
		is.close();
		
		socket.close();
	

     }
     catch(Exception e){
    	 e.printStackTrace();
     }
	return bkflag;   	  
  }
  
  /**
   * Sends request 48 with guid in the citystr field and reads no reply. It returns 0 whether or
   * not the send succeeded.
   */
  public int delRegUserInfo(String guid,String yuming,int port){
      try{
    	  
	    Socket socket=new Socket();
	    socket.connect(new InetSocketAddress(yuming, port), 3000);
	    
		OutputStream os = socket.getOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(os);
			    
	    InputStream is=socket.getInputStream();
	    ObjectInputStream ois=new ObjectInputStream(is);
		        
		SysData sys = new SysData();
		sys.setUnitflag("unit1");
	    sys.setSearchflag("48");
	    sys.setCitystr(guid);
		oos.writeObject(sys);
	        
	    oos.flush();
	    os.flush();	      
	        
	    oos.close();
	    os.close();
	        
	    ois.close(); 
	    is.close(); 
	    
      }
      catch(Exception e){
    	  e.printStackTrace();
      }
	return 0;   	  
  }
  
  /**
   * Builds a random UUID name that keeps the picture's extension. The last path segment is split
   * on dots and its second piece is appended, so "/sdcard/a.jpg" becomes "<uuid>.jpg". A name with
   * no dot throws inside the try, and the empty string is returned.
   */
  private String getPictName(String path){
      String sname="";	
	  try{
		  // The regex is a character class holding a backslash and a forward slash, so both
		  // separator styles split the path.
		  String ss[]=path.split("[\\\\/]");
		  String s1[]=ss[ss.length-1].toString().split("\\.");
		  sname=UUID.randomUUID()+"."+s1[1].toString();
	  }
	  catch(Exception e){
		  e.printStackTrace();
	  }
	  return sname;	
  }
  
  /**
   * Sends request 19 and returns the reply's result code, or 0 on any exception. The condition
   * list is positional, holding eleven values in fixed order, so reordering or inserting entries
   * changes what each index carries.
   */
  public int updateCzRegTrucktype(String yuming,int port,ArrayList<String> idlist,String cartype,
		               String ownername,int sex,String cartravel,String drivingtype,String drivingguid,
		               String phonenumber,String attidlist,String id_code){
	  int bkflag=0;
      try{
   	  
	    Socket socket=new Socket();
	    socket.connect(new InetSocketAddress(yuming, port), 3000);
	    
		OutputStream os = socket.getOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(os);
	    
		InputStream is=socket.getInputStream();
		ObjectInputStream ois=new ObjectInputStream(is);
		
		SysData sys = new SysData();
		sys.setUnitflag("unit1");
		sys.setSearchflag("19");

		List list=new ArrayList();
		list.add(idlist.get(0).toString());
		list.add(idlist.get(1).toString());
		list.add(cartype);
		list.add(ownername);
		// sex is boxed to an Integer, so unlike its neighbours it is serialized as a number, not a
		// String.
		list.add(sex);
		list.add(cartravel);
		list.add(drivingtype);
		list.add(drivingguid);
		
		list.add(phonenumber);
		list.add(attidlist);
		list.add(id_code);
		sys.setCondationlist(list);
		
		oos.writeObject(sys);
		
		sys = (SysData)ois.readObject();
		bkflag=sys.getBkresult();
        
		oos.flush();
		oos.close();
		
		os.flush();
		os.close();
		
		ois.close();
		is.close();
		
		socket.close();
	

     }
     catch(Exception e){
    	 e.printStackTrace();
     }
	return bkflag;   	  
  }

  /**
   * Sends request 49 carrying every string of dlist in order and returns the reply's result code,
   * or 0 on any exception. The list is also printed to standard output first.
   */
  public int upSendRegUserFlag(List<String> dlist,String yuming,int port){
	  System.out.println(dlist);
	  int bkflag=0;
    try{
 	  
	    Socket socket=new Socket();
	    socket.connect(new InetSocketAddress(yuming, port), 3000);
	    
		OutputStream os = socket.getOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(os);
	    
		InputStream is=socket.getInputStream();
		ObjectInputStream ois=new ObjectInputStream(is);
		
		SysData sys = new SysData();
		sys.setUnitflag("unit1");
		sys.setSearchflag("49");

		// Copying into a fresh ArrayList means the serialized list is an ArrayList, whatever List
		// implementation the caller passed in.
		List list=new ArrayList();
		for(String s : dlist)
		   list.add(s);	
		
		sys.setCondationlist(list);
		
		oos.writeObject(sys);
		
		sys = (SysData)ois.readObject();
		bkflag=sys.getBkresult();
      
		oos.flush();
		oos.close();
		
		os.flush();
		os.close();
		
		ois.close();
		is.close();
	

   }
   catch(Exception e){
  	 e.printStackTrace();
   }
	return bkflag;   	  
}

}
