/*
 * Sends text to a server over a fresh socket as a SysData request with unitflag "unit1" and
 * searchflag "5", then returns the reply's bkresult, or 0 when connecting, sending or reading
 * throws.
 */
package com.landerex.pack;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SensitivControl {

	/**
	 * 检查录入内容中的不文明信息，返回服务器找到的敏感词个数，网络出错返回0
	 */
	public int ProsessMark(String text, String hostname, int port) {
		int markcount = 0;
		try {
			Socket sock = new Socket();
			// 设置连接超时时间3000ms
			sock.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = sock.getOutputStream();
			// The ObjectInputStream constructor blocks until the peer's stream header arrives, so
			// the output stream, whose constructor writes this side's header, is built first.
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = sock.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData sysdata = new SysData();
			sysdata.setUnitflag("unit1");
			sysdata.setSearchflag("5"); // 敏感词检查
			sysdata.setCitystr(text);
			oos.writeObject(sysdata);
			markcount = ((SysData) ois.readObject()).getBkresult();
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
		return markcount;
	}
}
