/*
 * Settings menu for a logged-in user: it reads the server address and user identity from the
 * launching intent, hides the truck-type row for user type 0, and attaches a click handler to each
 * option. Back closes with result code 5 and a confirmed logout closes with result code 4, so the
 * caller can tell the two apart in onActivityResult. The password, phone, truck-type and photo
 * options each start another activity and pass hostname, port, username and userguid in a bundle,
 * while usertype is not passed on.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlebex.self.GownSelfsetUpPhoneActivity;
import com.renlebex.self.GownSetInfoActivity;
import com.landerex.pack.MyDialog;

@SuppressLint("NewApi")
public class GownInfoSetOperatorActivity extends Activity {

	private TextView gown_selfminfo_setbk;
	private TextView gown_selfset_logout;
	private TextView gown_selfset_pwdup;
	private TextView gown_selfset_upphone;
	private TextView gown_selfset_trtypeup;
	private TextView ownset_upphoto;
	private LinearLayout truck_uptypelay;
	
	private boolean quitflag = false;
	// 获取用户信息
	private String hostname;
	private int port;
	private String username;
	private String userguid;
	private int usertype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gown_info_set_operator);
		// 线程策略：检测磁盘读写和网络访问并记录日志
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
		// Controls must be looked up before myEvent attaches listeners to them.
		createMyControl();
		myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gown_info_set_operator, menu);
		return true;
	}
	private void createMyControl(){
		//获取用户信息
		Bundle tb = this.getIntent().getExtras();
		hostname = tb.getString("hostname");  // 获取IP地址
		port = tb.getInt("port");             // 获取端口号
		
		// 获取登陆和注册的值
		userguid = tb.getString("userguid");
		username = tb.getString("username");
		// getInt returns 0 when the extra is absent, and 0 hides the truck-type row below.
		usertype = tb.getInt("usertype");
		
		gown_selfminfo_setbk = (TextView) findViewById(R.id.gown_selfminfo_setbk);
		gown_selfset_logout = (TextView) findViewById(R.id.gown_selfset_logout);
		gown_selfset_pwdup = (TextView) findViewById(R.id.gown_selfset_pwdup);
		gown_selfset_upphone = (TextView) findViewById(R.id.gown_selfset_upphone);
		gown_selfset_trtypeup = (TextView) findViewById(R.id.gown_selfset_trtypeup);
		ownset_upphoto = (TextView) findViewById(R.id.ownset_upphoto);
		truck_uptypelay = (LinearLayout) findViewById(R.id.truck_uptypelay);
		if(usertype == 0)//用户类型为0 表示货主
			truck_uptypelay.setVisibility(View.GONE);//隐藏设置车辆信息
	}
	
	/**
	 * Each handler is an anonymous class that reads the fields set in createMyControl at click
	 * time.
	 */
	private void myEvent(){
		// 返回按钮
		gown_selfminfo_setbk.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	            // Result code 5 marks a plain back; the logout path uses 4.
	            setResult(5, intent);
	            finish();
			}
			
		});
		// 退出程序
		gown_selfset_logout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Logout asks for confirmation first: only the positive button sets result 4 and
				// finishes, and the negative one just closes the dialog.
				MyDialog.Builder builder = new MyDialog.Builder(GownInfoSetOperatorActivity.this);
            	builder.setMessage(R.string.regbacksystemstr);
            	builder.setPositiveButton("",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                final DialogInterface dialog,
                                int which) {
            				Intent intent = new Intent();
                            setResult(4, intent);
                            finish();
                            // The dialog is dismissed here as well, so it does not outlive the
                            // finishing activity.
                            dialog.dismiss();
                        }
                    });
            	builder.setNegativeButton("",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });
            	builder.create().show();
			}
		});
		//密码修改
		gown_selfset_pwdup.setOnClickListener(new OnClickListener(){					
			@Override
			public void onClick(View v) {
				// Each child screen gets the same four values in a new bundle and is started with
				// startActivity, so no result comes back here.
				Intent intent = new Intent(GownInfoSetOperatorActivity.this,GownSetInfoActivity.class);
				Bundle b = new Bundle();
				b.putString("hostname", hostname);
				b.putInt("port", port);
				b.putString("username", username);
				b.putString("userguid", userguid);
				intent.putExtras(b);
				startActivity(intent);	
			}		
		});
		//电话修改
		gown_selfset_upphone.setOnClickListener(new OnClickListener(){
			
		@Override
			public void onClick(View v) {
				Intent intent = new Intent(GownInfoSetOperatorActivity.this,GownSelfsetUpPhoneActivity.class);
				Bundle b = new Bundle();
				b.putString("hostname", hostname);
				b.putInt("port", port);
				b.putString("username", username);
				b.putString("userguid", userguid);
				intent.putExtras(b);
				startActivity(intent);		
			}		
		});
		//车辆类型调整
		gown_selfset_trtypeup.setOnClickListener(new OnClickListener(){					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GownInfoSetOperatorActivity.this,TruckTypeUpdateActivity.class);
				Bundle b = new Bundle();
				b.putString("hostname", hostname);
				b.putInt("port", port);
				b.putString("username", username);
				b.putString("userguid", userguid);
				intent.putExtras(b);
				startActivity(intent);		
			}		
		});
		//头像上传事件
		ownset_upphoto.setOnClickListener(new OnClickListener(){					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GownInfoSetOperatorActivity.this,UserPhotoUpActivity.class);
				Bundle b = new Bundle();
				b.putString("hostname", hostname);
				b.putInt("port", port);
				b.putString("username", username);
				b.putString("userguid", userguid);
				intent.putExtras(b);
				startActivity(intent);		
			}		
		});

	}
}
