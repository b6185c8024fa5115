/*
 * Uploads the two sides of an identity card picture to the server and records picture names
 * against a user. Each picture goes over its own raw socket with a short text handshake. The
 * server is told a generated file name built from a random UUID and the original extension.
 * saveUserInfo sends the front and back names with the user id and phone in a serialized SysData
 * request and returns the server's result code.
 */
package com.renlebex.self;

import com.landerex.pack.SysData;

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

public class GownSelfCardUp {
   //返回string 类型list，依次为 listpath[0]、listpath[1] 上传后的图片名称
   public List<String> uploadCardPict(String[] listpath,String myipname,int myport){
   	  List<String> plist=new ArrayList<String>();//保存身份证正反面图片名称
   	  String pictname=this.realUpPict(myipname, myport, listpath[0]);
   	  plist.add(pictname);
   	  String pictname2=this.realUpPict(myipname, myport, listpath[1]);
   	  plist.add(pictname2);
   	  return plist;
   }
   /**
    * Sends search flag 8 with the front name, back name, user id and phone in that order and
    * returns the reply's result; any connection, write or read failure returns 0.
    */
   public int saveUserInfo(String frontpictname,String backpictname,String myipname,
		                            int myport,String userphone,String userid){		
		int result=0;
		 try{
		    Socket  mysocket=new Socket();
		    mysocket.connect(new InetSocketAddress(myipname, myport), 3000);
		    OutputStream myOutputStream=mysocket.getOutputStream();
		    ObjectOutputStream outStream=new ObjectOutputStream(myOutputStream);
		    InputStream myInputStream=mysocket.getInputStream();
		    ObjectInputStream inStream=new ObjectInputStream(myInputStream);
		    SysData mysysdata=new SysData();//用户对象
	  	    mysysdata.setUnitflag("unit1");
		    mysysdata.setSearchflag("8");
		    List<Object> ulist=new ArrayList<Object>();
		    ulist.add(frontpictname);
		    ulist.add(backpictname);
		    ulist.add(userid);
		    ulist.add(userphone);
		    mysysdata.setUlist(ulist);
		    outStream.writeObject(mysysdata);
	        mysysdata=(SysData) inStream.readObject();
		    result=mysysdata.getBkresult();
		    outStream.flush();
		    outStream.close();
		    myOutputStream.flush();
		    myOutputStream.close();
		    inStream.close();
		    myInputStream.close();
		    mysocket.close();		    
		 }catch(Exception e){
			e.printStackTrace();
		 }			
		return result;
		
	}

	private String getPictName(String pict) {// 获得上传的图片的名字
		String pictname = "";
		try {
			// Splits on either slash or backslash, so the last piece is the file name for both
			// path styles.
			String[] svalues = pict.split("[\\\\/]");
			int svaluec = svalues.length;
			String ptname = svalues[svaluec - 1].toString();
			String[] ptname1 = ptname.split("\\.");
			// Keeps the piece after the first dot as the extension, so /sdcard/front.jpg gives a
			// random UUID plus .jpg. A name without a dot throws here, and the method returns an
			// empty string.
			pictname = UUID.randomUUID() + "." + ptname1[1].toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pictname;
	}

	private String realUpPict(String myipname, int myport, String pictpath) {
		String result = null;
		try {
			Socket  mysocket=new Socket();
			mysocket.connect(new InetSocketAddress(myipname, myport), 3000);
			OutputStream sendpict = mysocket.getOutputStream();
			InputStream geturl = mysocket.getInputStream();
			File file = new File(pictpath);
			String pictname = getPictName(pictpath);// 上传的文件名称
			// Handshake order: send the generated name, wait for a reply of up to 1024 bytes, send
			// the cardpict/ folder, wait again, then stream the file.
			sendpict.write(pictname.getBytes());
			byte[] bt = new byte[1024];
			int mylength = geturl.read(bt);
			String imgurl = new String(bt, 0, mylength);
			sendpict.write("cardpict/".getBytes());
			mylength = geturl.read(bt);
			imgurl = new String(bt);
			FileInputStream fis = new FileInputStream(file);
			byte[] butter = new byte[1024];
			int length = 0;
			// Copies the file in 1024-byte chunks; closing the output afterwards ends the data on
			// the socket.
			while ((length = fis.read(butter)) != -1) {
				sendpict.write(butter, 0, length);
			}
			sendpict.flush();
			fis.close();
			sendpict.flush();
			sendpict.close();
			geturl.close();
			mysocket.close();
			// Only a completed run returns the generated name; any exception returns null.
			result = pictname;
		} catch (Exception ex) {
			result = null;
			ex.printStackTrace();
		}
		return result;
	}
    
}
