/*
 * Shows a feedback screen that fills the content field with a prompt text fetched from the server
 * and then sends the user's feedback to the same host and port. Both exchanges open a new socket,
 * write one SysData request and read one SysData reply; only the request code and payload differ.
 * The prompt is fetched on a worker thread started during onCreate. The submit runs its checks in
 * this order: non-empty content, non-empty contact, contact format, then a content check through
 * SensitivControl. Any failed check shows a dialog and stops.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.landerex.pack.CheckPhAndMail;
import com.landerex.pack.SensitivControl;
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
 * 功能描述:意见反馈和建议
 */
@SuppressLint("NewApi")
public class MyContextViewActivity extends Activity {

	/**
	 * Server address and port used by both the prompt request and the feedback submission sockets.
	 */
	private String hostname;            //IP地址
	private int port;                   //端口号
	private String username;            //登录用户名
	private String userguid;            //用户guid
	/**
	 * Sent in the provincestr slot of the prompt request in getBackMessage.
	 */
	private String userreanlname;       //用户真实姓名
	private ImageView  btnBack;			//返回上层按键
	private EditText viewconinput;      //反馈和建议信息录入
	private EditText myconviewtype;     //反馈联系方式录入
	private Button  myconviewsub;       //提交按键

	/**
	 * Replaces this thread's StrictMode policy with one that only logs disk and network access, so
	 * the socket work done by the submit click on this thread is logged instead of thrown.
	 * Controls must be looked up before myEvent binds listeners to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_my_context_view);
		
		// 1：解决网络引起的问题
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// 2:初始化控件的实例
		initMyControl();
		// 3：绑定响应事件
		myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_context_view, menu);
		return true;
	}
	
	// 功能描述：初始化控件的实例
	private void initMyControl(){
		// The launching intent must carry extras named hostname, port, username, userguid and
		// realname; getInt gives 0 for a missing port.
		Bundle mbundle = this.getIntent().getExtras();
		this.hostname = mbundle.getString("hostname");
		this.port = mbundle.getInt("port");
		this.username = mbundle.getString("username");
		this.userguid = mbundle.getString("userguid");
		this.userreanlname = mbundle.getString("realname");
		this.btnBack = (ImageView)this.findViewById(R.id.btnBack);
		this.viewconinput = (EditText)this.findViewById(R.id.viewconinput);
		this.myconviewtype = (EditText)this.findViewById(R.id.myconviewtype);
		this.myconviewsub = (Button)this.findViewById(R.id.myconviewsub);
		// Fetches the prompt on a worker thread so onCreate does not wait for the server; the text
		// comes back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyContextViewActivity.this.getBackMessage();
			}
		}).start();
	}	
	
	// 功能描述：为控件绑定响应事件
	private void myEvent(){
		this.btnBack.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				MyContextViewActivity.this.finish();
			}
		});
		this.myconviewsub.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Both fields are checked after trimming, so input made only of spaces counts as
				// empty.
				if(MyContextViewActivity.this.viewconinput.getText().toString().trim().equals("")){
					MyContextViewActivity.this.myMessage("系统提示","请录入提交内容");
				    return;
				}
				
				if(MyContextViewActivity.this.myconviewtype.getText().toString().trim().equals("")){
					MyContextViewActivity.this.myMessage("系统提示","请录入联系方式");
				    return;
				}
				
				// The contact passes if either the mobile check or the email check accepts it; it
				// is refused only when both reject it.
				CheckPhAndMail mpm = new CheckPhAndMail();
				if(!mpm.isMobileNO(MyContextViewActivity.this.myconviewtype.getText().toString())){
					if(!mpm.isEmail(MyContextViewActivity.this.myconviewtype.getText().toString())){
						MyContextViewActivity.this.myMessage("系统提示","联系方式不合法，请重新录入");
						return;
					}
				}
				
				// ProsessMark gets the trimmed content plus the server address; any count above
				// zero blocks the submit, and zero sends it.
				SensitivControl msct = new SensitivControl();
				int bcnt = msct.ProsessMark(MyContextViewActivity.this.viewconinput.getText().toString().trim(),hostname,port);
				if(bcnt>0)
					MyContextViewActivity.this.myMessage("系统提示","录入内容含有不文明信息，请重新录入");
				else
					MyContextViewActivity.this.submitMyConView();
			}
		});
	}

	// 功能描述：提交用户的反馈
	private void submitMyConView(){
		Socket socket = null;
		OutputStream os = null;
		ObjectOutputStream oos = null;
		InputStream is = null;
		ObjectInputStream ois = null;	
		try{
			socket = new Socket();
			// Connect waits at most 3000 ms before throwing into the catch below.
			socket.connect(new InetSocketAddress(MyContextViewActivity.this.hostname,MyContextViewActivity.this.port),3000);
			os = socket.getOutputStream();
			// The output stream is built before the input one because its constructor writes the
			// stream header, while the ObjectInputStream constructor blocks until the peer's
			// header arrives.
			oos = new ObjectOutputStream(os);
			is = socket.getInputStream();
			ois = new ObjectInputStream(is);
			
			SysData fsdata = new SysData();
			fsdata.setUnitflag("unit1");
			// Request code 37 carries a four-item list in this fixed order: user guid, username,
			// feedback text, contact.
			fsdata.setSearchflag("37");
			List<Object> mlist = new ArrayList<Object>();
			mlist.add(MyContextViewActivity.this.userguid);
			mlist.add(MyContextViewActivity.this.username);
			mlist.add(MyContextViewActivity.this.viewconinput.getText().toString());
			mlist.add(MyContextViewActivity.this.myconviewtype.getText().toString());
			fsdata.setCondationlist(mlist);
			oos.writeObject(fsdata);
			SysData bdata = (SysData)ois.readObject();
			// Only a positive bkresult shows the confirmation; zero or a negative value leaves the
			// screen unchanged.
			if(bdata.getBkresult()>0)
				MyContextViewActivity.this.myMessage("系统提示","反馈信息已提交");
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			
			ois.close();
			is.close();
			socket.close();
		}
		catch(Exception ex){
			// Any connect, stream or cast failure is only printed; the user sees no message.
			ex.printStackTrace();
		}
	}
	
	// 功能描述：返回消息录入提示
	private void myMessage(String title,String message){
		// The single button has an empty handler, so it only dismisses the dialog.
		AlertDialog.Builder abuilder = new AlertDialog.Builder(MyContextViewActivity.this).setTitle(title).
				setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					} }); 
		abuilder.show();
	}

	// 功能描述：获取提示信息
	private void getBackMessage(){	
		Socket socket = null;
		OutputStream os = null;
		ObjectOutputStream oos = null;
		InputStream is = null;
		ObjectInputStream ois = null;	
		
		try{
			socket = new Socket();
			socket.connect(new InetSocketAddress(MyContextViewActivity.this.hostname,MyContextViewActivity.this.port),3000);
			// Each read waits at most 10 seconds; after that readObject throws and the catch ends
			// the request.
			socket.setSoTimeout(10 * 1000);
			os = socket.getOutputStream();
			oos = new ObjectOutputStream(os);
			is = socket.getInputStream();
			ois = new ObjectInputStream(is);
			
			SysData fsdata = new SysData();
			fsdata.setUnitflag("unit1");
			// Request code 44 carries the user's real name in the provincestr field.
			fsdata.setSearchflag("44");
			fsdata.setProvincestr(MyContextViewActivity.this.userreanlname);
			oos.writeObject(fsdata);
			SysData bdata = (SysData)ois.readObject();
			List mlist = bdata.getBklist();
			// Joins the first two reply items with a blank line, e.g. "A" and "B" become
			// "A\r\n\r\nB"; a list with fewer than two items throws, and the field keeps its text.
			final String promptstr = mlist.get(0).toString() + "\r\n\r\n" + mlist.get(1).toString();
			// This method runs on the worker thread from initMyControl, so the EditText is changed
			// on the UI thread.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyContextViewActivity.this.viewconinput.setText(promptstr);
				}
			});
			
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			
			ois.close();
			is.close();
			socket.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
