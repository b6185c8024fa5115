/*
 * Uploads picture files to a server over raw sockets, opening one connection per file. For each
 * file it sends the target name and waits for a reply, then sends the directory "goodspict/" and
 * waits again, then streams the file bytes and closes the connection. The two lists are paired by
 * index. The method returns true only if every file gets through; the first exception ends the
 * loop and returns false, though files sent before it stay sent. getPictName builds a random UUID
 * name that keeps the original file extension.
 */
package com.renlebex.pack;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.UUID;

public class GoodsImageUpload {
	//图片文件上传
	public boolean uploadGoodsImg(List<String> pictname,String hostname,int port,List<String> picturlist){
		// Stays false unless the loop finishes without an exception.
		boolean rmark=false;
		try{
			// pictname drives the count, so picturlist must hold at least as many entries or
			// get(i) throws and the method returns false.
			for(int i=0;i<pictname.size();i++){
				Socket socket=new Socket();
			    socket.connect(new InetSocketAddress(hostname, port), 3000);
			    OutputStream outStream = socket.getOutputStream();
			    InputStream instream=socket.getInputStream();
			    File f=new File(picturlist.get(i));
			    //先发送文件名，等待服务端应答
			    outStream.write(pictname.get(i).getBytes());
			    byte[] buffer = new byte[1024];
			    // The reply's contents are not examined; the blocking read only keeps the client
			    // in step with the server before the next part is sent.
			    int len =instream.read(buffer);
				String text = new String(buffer);
				//再发送保存目录，等待服务端应答
			    outStream.write(("goodspict"+"/").getBytes());
				buffer = new byte[1024];
			    len =instream.read(buffer);
				text = new String(buffer);
				//最后发送文件内容
			    FileInputStream fis = new FileInputStream(f);
			    byte[] buffer2 = new byte[1024];
				int len2 = 0;
			    while((len2 = fis.read(buffer2)) != -1){
				    outStream.write(buffer2, 0, len2);
			    }
			    outStream.flush();
			    fis.close();
			    outStream.flush();
			    // Closing the socket's output stream also closes the socket, which ends the stream
			    // so the server sees the end of the file.
			    outStream.close();
			    instream.close();
			    socket.close();
			}
			rmark=true;
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return rmark;
	}

	//获取图片文件名称
	private String getPictName(String filestr){
		String retstr="";
		try{
			// Splits on both backslash and slash, so "C:\pics/a.jpg" gives the last part "a.jpg",
			// then "jpg", and the result is "<uuid>.jpg". "a.b.jpg" yields "b". A name with no dot
			// throws on flist[1]; that is caught and "" is returned.
			String[] ulist = filestr.split("[\\\\/]"); 
			String[] flist = ulist[ulist.length-1].toString().split("\\.");
			retstr=UUID.randomUUID()+"."+flist[1].toString();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return retstr;
	}
	
	 private void myMessageDialog(String mytitle,String mymessage){
  		  new AlertDialog.Builder(null)
  	      .setTitle(mytitle)
  	      .setMessage(mymessage)
  	      .setNegativeButton("确  定", new DialogInterface.OnClickListener() {
  	          @Override
  	          public void onClick(DialogInterface dialog, int which) {
  		    	//nouse
  	              }
  	        }).show(); 
    }

}
