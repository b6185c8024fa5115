/*
 * Registration screen for a phone number, a password typed twice, and an SMS code. Submit runs the
 * local checks in order and stops at the first failure with a dialog. It then asks the server
 * whether the phone is already registered, verifies the SMS code, and saves the account with
 * autotype. The "get code" label first checks the phone with a regex, then requests an SMS. On
 * success it is disabled while the handler counts down 60 seconds, one message per second.
 */
package com.renlebex.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yatransportandroidclient.MainActivity;
import com.example.yatransportandroidclient.R;
import com.landerex.pack.CheckIsNum;
import com.landerex.pack.MessagePartInfoManage;
import com.landerex.pack.PassWordUpCal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class GoodsOwnRegActivity extends Activity {
	//主界面固定参数
    private String hostname;
    private int port;
    /**
     * Read from the intent and passed unchanged to saveMessagepartRegInfo. GoodsOwnMainActivity
     * launches with autotype 1.
     */
    private int autotype;
    //layout界面控件
    private EditText hzregphone,hzregpwd,hzregconet,hzphmark;
    private Button hzregsub;
    private ImageButton hzseepwd;
    private ImageView hzregbakleft;
    private TextView hzreglogon;
    private TextView hzpwdtimeshow;
    //Boolean显示密码变量
    private boolean showpwd = true;
    private CheckIsNum cis=new CheckIsNum();
    /**
     * Countdown state for the SMS button; handleMessage decrements it and restores it to 60 when
     * it reaches 0.
     */
    private int seconds = 60;   //倒计时60秒
    /**
     * Set to true just before the SMS code check on submit, so that check always runs.
     */
    private boolean resetflag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_goods_own_reg);
		 StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads() .detectDiskWrites().detectNetwork().penaltyLog().build());  
		 createMyControl();
		 myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goods_own_reg, menu);
		return true;
	}
	
	   //创建控制对象
		 private void createMyControl(){ 
			 //获取参数
			 Bundle  bund= this.getIntent().getExtras();
			 // The intent must carry extras with hostname, port and autotype, or this throws.
			 hostname=bund.getString("hostname");
			 port=bund.getInt("port");
			 autotype=bund.getInt("autotype");
			
			 hzseepwd=(ImageButton) findViewById(R.id.hzseepwd);
			 hzregpwd=(EditText) findViewById(R.id.hzregpwd);
			 hzregsub=(Button) findViewById(R.id.hzregsub);
			 hzregphone=(EditText) findViewById(R.id.hzregphone);
			 hzphmark=(EditText)findViewById(R.id.hzphmark);
			 hzregconet=(EditText) findViewById(R.id.hzregconet);
			 hzregbakleft=(ImageView) findViewById(R.id.hzregbakleft);
			 hzreglogon=(TextView) findViewById(R.id.hzreglogon);
			 hzpwdtimeshow=(TextView)findViewById(R.id.hzpwdtimeshow);
		 }
		 
		 //定义控件事件
		 private void myEvent(){
			 //具体设置事件
			 //显示密码事件
			 hzseepwd.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Switches between plain and masked password text; showpwd records which one
					// is currently applied.
					if(showpwd){
						hzregpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						showpwd = false;
					}else{						
						hzregpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
						showpwd = true;
					}				
				}
			});
			 
			 //注册提交事件btn
			 hzregsub.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						if(hzregphone.getText().toString().equals("")){
							//手机号码不能为空
							myMessageDialog(R.string.tellinfotitle,R.string.pleaseinputphone);
							return;
						}
						
						// Submit checks the phone format with returnIsNum, while the get-code
						// button uses the isMobileNO regex.
						if(!cis.returnIsNum(hzregphone.getText().toString())){
							//手机号码格式错误
							myMessageDialog(R.string.tellinfotitle,R.string.phonenumerror);
							return;
						}
						
						if(hzregpwd.getText().toString().equals("")){
							//密码不能为空
							myMessageDialog(R.string.tellinfotitle,R.string.pleaseinputupwd);
							return;
						}
						
						if(hzregconet.getText().toString().equals("")){
							myMessageDialog(R.string.tellinfotitle,R.string.hintregpwdname);
							return;
						}
			                
						if(!hzregpwd.getText().toString().equals(hzregconet.getText().toString())){
							//两次输入的密码不一致
							myMessageDialog(R.string.tellinfotitle,R.string.regpwdnoupwd);
							return;
						}  
		
						//判断手机号是否已经注册
						PassWordUpCal pwc=new PassWordUpCal();
						// A result of 1 or more means the number is already registered. This
						// server call runs before the SMS code field is checked for being empty.
						int rflag=pwc.checkPhoneRegflag(hostname, port, hzregphone.getText().toString());
						if(rflag>=1){
							myMessageDialog(R.string.tellinfotitle,R.string.phonenumhasreg);
							return;
						}
						
						if(hzphmark.getText().toString().equals("")){
							myMessageDialog(R.string.tellinfotitle,R.string.pleaseinputphonemark);
							return;
						}
						resetflag=true;
						if(resetflag){
							//校验短信验证码
							int dresult=pwc.checkRegPhoneMark(hostname, port, hzregphone.getText().toString(),hzphmark.getText().toString());
								// Zero or a negative result means the code was rejected, and the
								// save is not attempted.
								if(dresult<=0){
									myMessageDialog(R.string.tellinfotitle,R.string.phonemarkerror);
									return;
								}
						}
					
				        MessagePartInfoManage mpm=new MessagePartInfoManage();
				        int saveresult=mpm.saveMessagepartRegInfo(hostname, port, hzregphone.getText().toString(),hzregpwd.getText().toString(), autotype);
				        // A positive result means the account was saved. The dialog then opens
				        // MainActivity without finishing this screen.
				        if(saveresult>0){
	  		      		  new AlertDialog.Builder(GoodsOwnRegActivity.this)
	  		      		  .setTitle(R.string.tellinfotitle)
	  		      		  .setMessage(R.string.userinforegsucc)
	  		      		  .setNegativeButton(R.string.dialogregbtname, new DialogInterface.OnClickListener() {
	  		      			  @Override
	  		      			  public void onClick(DialogInterface dialog, int which) {
	  		      				  //直接返回主界面
	  		      				Intent intent = new Intent();
	  		         			  intent.setClass(GoodsOwnRegActivity.this, MainActivity.class);
	  		         			  startActivity(intent);
	  		      			  	}
	  		      		  }).show(); 
				        }else{
				        	myMessageDialog(R.string.tellinfotitle,R.string.userinforegfail);
				        }
					}
				});
			 
			 hzregbakleft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the screen without saving anything.
					finish();
				}
			});
			 
			 hzreglogon.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(GoodsOwnRegActivity.this, MainActivity.class);
					startActivity(intent);
				
				}
			 });
			 
			 hzpwdtimeshow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    if(hzregphone.getText().toString().equals("")){
						//手机号码不能为空
						myMessageDialog(R.string.tellinfotitle,R.string.pleaseinputphone);
						return;
					}
					
					if(!isMobileNO(hzregphone.getText().toString())){
						//手机号码格式错误
						myMessageDialog(R.string.tellinfotitle,R.string.phonenumerror);
						return;
					}
					
					PassWordUpCal pwc=new PassWordUpCal();
					// The countdown starts only on a positive result; any other result leaves the
					// button enabled and shows nothing.
					int resultorder=pwc.getRegPhoneOrder(hostname, port, hzregphone.getText().toString());
					if(resultorder>0){
					     hzpwdtimeshow.setEnabled(false);
					     // The first tick arrives after one second, so the label first reads 59.
					     handler.sendEmptyMessageDelayed(1, 1000);
			         }
				}
			});
			 
		 }

		private void myMessageDialog(int mytitle,int mymessage){
			 new AlertDialog.Builder(this)
		      .setTitle(mytitle)
		      .setMessage(mymessage)
		      .setNegativeButton(R.string.dialogregbtname, new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int which) {
			    	//nouse
		              }
		        }).show(); 
     }
		 
		//判断手机号码
		 private boolean isMobileNO(String mobiles){
		        // Matches exactly 11 digits starting with 1, for example "13800000000".
		        // "+8613800000000" and 10-digit numbers fail because matches() requires the whole
		        // string to match.
		        Pattern p = Pattern.compile("[1][0123456789]\\d{9}");
		        Matcher m = p.matcher(mobiles);
		        return m.matches();
		}
		 
		//获取短信验证码倒计时的handler
			private Handler handler=new Handler() {
				@Override
				public void handleMessage(Message msg) {
					seconds--;
					// Shows the label text followed by the remaining seconds, for example the
					// label plus "42".
					hzpwdtimeshow.setText(String.format(getResources().getString(R.string.replacegetmark)+"%d", seconds));
					if(seconds>0) {
						handler.sendEmptyMessageDelayed(1, 1000);
					}else {
						seconds=60;
						hzpwdtimeshow.setEnabled(true);
						hzpwdtimeshow.setText(R.string.replacegetmark);
					}
				}
			};

}
