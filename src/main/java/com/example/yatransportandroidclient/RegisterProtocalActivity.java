/*
 * Shows the registration terms and lets the user go on to the registration-type screen only after
 * ticking the accept box. The terms are fetched on a background thread over a raw socket and
 * posted to the text view with runOnUiThread. Host and port come from the launching intent and are
 * forwarded to the next screen.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/*
 * 注册功能条款
 */
@SuppressLint("NewApi")
public class RegisterProtocalActivity extends Activity {
	private TextView regnextpro,procontext;
	private CheckBox allowcb;
	private ImageView regproleft;
	private String hostname;
	private int port;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_protocal);
		
		// The policy only logs violations, so it does not stop the network work on the background
		// thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork()
		.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		this.initMyControl();
		// Started after initMyControl so hostname and port are set before the socket connects.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegisterProtocalActivity.this.getProtocalContext();
			}
		}).start();
		this.myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.register_protocal, menu);
		return true;
	}
	//初始化组件
	private void initMyControl() {
		this.regnextpro = (TextView)this.findViewById(R.id.regnextpro);
		this.procontext = (TextView)this.findViewById(R.id.procontext);//协议内容
		this.allowcb = (CheckBox)this.findViewById(R.id.allowcb);
		this.regproleft = (ImageView)this.findViewById(R.id.regproleft);
		Bundle b = this.getIntent().getExtras();
		this.hostname = b.getString("hostname");
		this.port = b.getInt("port");
		
	}
	//从服务器读取注册协议内容
	private void getProtocalContext(){
		try{
			Socket regsocket = new Socket();
			// A 3-second connect timeout and a 10-second read timeout bound each blocking step; a
			// timeout throws into the catch and the terms stay blank.
			regsocket.connect(new InetSocketAddress(hostname, port),3000);
			regsocket.setSoTimeout(10 * 1000);
			
			
			 // The object output stream is created before the object input stream because the
			 // input constructor blocks until it reads the peer's stream header.
			 OutputStream out = regsocket.getOutputStream();
			 ObjectOutputStream outs = new ObjectOutputStream(out);
			
			 InputStream in = regsocket.getInputStream();
			 ObjectInputStream ins = new ObjectInputStream(in);
			 
			 SysData sd = new SysData();
			 sd.setUnitflag("unit1");
			 // Unit and search flags tell the server which content to return.
			 sd.setSearchflag("32");
			 outs.writeObject(sd);
			 String result="";
			 String str="";
			 // Reads the raw socket stream as UTF-8 after the object stream header, collecting
			 // chunks of up to 512 chars until the server closes the connection.
			 InputStreamReader isr = new InputStreamReader(in, "utf-8");
			 char[] buffer = new char[512];
			 for (int count=0;(count=isr.read(buffer))!=-1; ) {
				 str=new String(buffer,0,count);
				 byte[] tempData = str.getBytes(); 
				 result += new String(tempData);
			}
			 final String text = result;
			 // The text view is only touched on the UI thread; text is copied into a final local
			 // for the runnable.
			 this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RegisterProtocalActivity.this.procontext.setText(text);
				}
			 });
			 outs.flush();
			 outs.close();
			 out.flush();
			 out.close();
			 ins.close();
			 in.close();
			 regsocket.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	//按钮事件
	private void myEvent() {
		//下一步,跳转到注册类型界面
		this.regnextpro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the accept box ticked, only an alert is shown and no navigation happens.
				if(RegisterProtocalActivity.this.allowcb.isChecked()){//选中提示
					Intent regmessage = new Intent(RegisterProtocalActivity.this,AutoSelActivity.class);//跳转到注册类型界面
					Bundle bd = new Bundle();
					bd.putString("hostname", RegisterProtocalActivity.this.hostname);
					bd.putInt("port", RegisterProtocalActivity.this.port);
					regmessage.putExtras(bd);
					RegisterProtocalActivity.this.startActivity(regmessage);
				}else{
					AlertDialog.Builder builder=new AlertDialog.Builder(RegisterProtocalActivity.this);
					builder.setTitle(R.string.tellinfotitle).setMessage(R.string.selacceptprotoal).setNegativeButton(R.string.dialogregbtname,new DialogInterface.OnClickListener (){
					      public void onClick(DialogInterface dialog, int which) {
					       }  
					     }).show();	
				}
			}
		});
		this.regproleft.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger-up event navigates; returning true consumes every touch so the
				// up event is delivered.
				if(event.getAction()==MotionEvent.ACTION_UP){
					Intent regpro = new Intent(RegisterProtocalActivity.this,MainActivity.class);
					RegisterProtocalActivity.this.startActivity(regpro);
					RegisterProtocalActivity.this.finish();
				}
				return true;
			}
		});
	}

}
