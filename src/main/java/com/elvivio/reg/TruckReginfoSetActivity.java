/*
 * Android screen where a truck owner fills in the driver name, ID number, truck type and length,
 * plate number and the plate's locality and detail address. On creation it reads server details
 * and a user list from the launching intent, then loads the stored profile on a background thread
 * and fills the fields on the UI thread. Picker screens report back through onActivityResult, each
 * matched by its request code and result code. The upload button checks the input and appends
 * plate, type and length to ulist before opening the card upload screen. The finish button checks
 * the input again and posts upui, which sends everything on a worker thread and shows the outcome.
 */
package com.elvivio.reg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yatransportandroidclient.GownTruckTypeSElActivity;
import com.example.yatransportandroidclient.MainActivity;
import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.RegCardUploadActivity;
import com.landerex.pack.CardUpload;
import com.landerex.pack.CheckIsNum;
import com.landerex.pack.MessagePartInfoManage;
import com.landerex.pack.MyLocalGridActivity;
import com.landerex.pack.SensitivControl;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TruckReginfoSetActivity extends Activity {


	private EditText truck_regname_input;//车主姓名
	private EditText truckupload_card;//身份证号
	private TextView truck_regtrucktype_sel;//车型、车长选择
	private Button   truck_reginfo_com;//完成
	private TextView truck_regcard_upmore;//车主信息和车辆证件信息上传
	private EditText truck_regtruckcard;//车牌号码
	private TextView truckcard_local;//车牌所属地
	private EditText truckcard_detaillocal;//车牌详细所属地
	

	
	/**
	 * Stays 0 in all the shown code and is passed unchanged to the update call.
	 */
	private int sideflag=0;
	/**
	 * Written by the worker thread in upui and read afterwards in the runnable it posts back
	 * through uphandle.
	 */
	private int upflag=0;
	/**
	 * Read from the intent and forwarded to the card upload screen.
	 */
	private int autotype;
	private String type="";//车型
	private String len="";//车长
	/**
	 * Set only from a result with request code 2 and result code 8, and passed to the update call.
	 */
	private String savesellocalstr="";
	
	/**
	 * Built when the activity is constructed, which happens on the main thread, so runnables
	 * posted to it run on the UI thread.
	 */
	private Handler  uphandle=new Handler();
	/**
	 * Replaced by the list from the intent. Index 0 is shown as the success message and index 1 is
	 * sent as the user guid.
	 */
	private ArrayList<String> ulist=new ArrayList<String>();
	private String hostname;//主机IP地址
	private int    port;//端口

	/**
	 * A new dialog is made for each submit before upui is posted, because upui reads this field.
	 */
	private ProgressDialog   progressDlg;//进度条显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_truck_reginfo_set);
	    // Disk and network access on the main thread is only logged, not fatal; the user lookup in
	    // createMyControl and the update in upui run on their own threads.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
	    StrictMode.setThreadPolicy(policy);
	    createMyControl();
	    myEvent();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.truck_reginfo_set, menu);
		return true;
	}
	
	 //新建自定义控件
	 private void createMyControl(){
	    	//取得传递的参数
		    Bundle d = this.getIntent().getExtras();
			// Expects the extras hostname, port, autotype and ulist. ulist needs at least two
			// entries for the lookup below and for the subList call in the upload handler.
			hostname=d.getString("hostname");
			port=d.getInt("port");
			autotype=d.getInt("autotype");//车主类型
			ulist=d.getStringArrayList("ulist");
				
			truck_reginfo_com=(Button)findViewById(R.id.truck_reginfo_com);
			truck_regname_input=(EditText)findViewById(R.id.truck_regname_input);
			truck_regcard_upmore=(TextView)findViewById(R.id.truck_regcard_upmore);
			truck_regtrucktype_sel=(TextView)findViewById(R.id.truck_regtrucktype_sel);
			truck_regtruckcard=(EditText)findViewById(R.id.truck_regtruckcard);
			truckcard_local=(TextView)findViewById(R.id.truckcard_local);
			truckupload_card=(EditText)findViewById(R.id.truckupload_card);
			truckcard_detaillocal=(EditText)findViewById(R.id.truckcard_detaillocal);
			
			// The profile lookup runs off the UI thread, and its results are applied through
			// runOnUiThread because views may only be changed there.
			new Thread(new Runnable() {
				@Override
				public void run() {
			MessagePartInfoManage  mp=new MessagePartInfoManage();
					final List lolist=mp.getUserInfoByUserguid(hostname, port, ulist.get(1).toString());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
			// The returned list is read by position up to index 21, and each null entry leaves its
			// field as the layout set it.
			if(lolist.get(3)!=null){truck_regname_input.setText(lolist.get(3).toString()); }//真实名字
			if(lolist.get(4)!=null){truckupload_card.setText(lolist.get(4).toString()); }//身份证号
			// Type and length are joined with "&" so the same text passes the split-and-trim parse
			// in both button handlers.
			if(lolist.get(6)!=null && !lolist.get(6).toString().equals("")){truck_regtrucktype_sel.setText(lolist.get(6).toString()+"&"+lolist.get(15).toString()); }//车辆型号&车长
			if(lolist.get(14)!=null){truck_regtruckcard.setText(lolist.get(14).toString()); }//车牌号码
			if(lolist.get(19)!=null){truckcard_local.setText(lolist.get(19).toString()); }//车牌所属地址
			if(lolist.get(21)!=null){truckcard_detaillocal.setText(lolist.get(21).toString()); }//车牌详细所属地址
			// A non-empty value at index 9 marks the cards as already uploaded, which is enough
			// for the finish button's first check.
			if(lolist.get(9)!=null && !lolist.get(9).toString().equals("")){truck_regcard_upmore.setText("已上传"); }//已上传
						}
					});
				}
			}).start();
			
	 }
	 
	 //创建相关事件
	 private  void myEvent(){
		truckcard_local.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
					//车牌所属地选择
					Intent intent=new Intent(TruckReginfoSetActivity.this,MyLocalGridActivity.class);
					Bundle  b=new Bundle();
					b.putString("hostname", hostname);
					b.putInt("port", port);
					b.putInt("localselflag", 1);
					intent.putExtras(b);
					// Request code 1. A result code of 2 writes the chosen locality into
					// truckcard_local.
					startActivityForResult(intent,1);
			}
			
		});
		 
		 // Checks run in order, and the first one that fails shows a dialog and stops the submit.
		 truck_reginfo_com.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
					//车主信息提交
					SensitivControl   sc=new SensitivControl();
					// This label is filled either by the profile load or by the text returned from
					// the upload screen (request code 12).
					if(truck_regcard_upmore.getText().toString().equals("")){
						myMessageDialog("提示", "请上传身份证信息");
						return;
					}
					
					if(truckupload_card.getText().toString().equals("")){
						myMessageDialog("提示", "请录入身份证号");
						return;
					}else{
						CheckIsNum ic=new CheckIsNum();
						// isLegal returning 0 is the only case treated as an invalid ID number.
						if(ic.isLegal(truckupload_card.getText().toString())==0){
							myMessageDialog("提示", "身份证号不合法");
							return;
						}
					}
					
					
					/******车型、车长选择*****/
					String  vtname=truck_regtrucktype_sel.getText().toString();
					if(vtname.indexOf("&")>-1){
						// For example, "Van & 9.6" from the picker splits into "Van " and " 9.6",
						// which are trimmed to "Van" and "9.6". The -1 limit keeps a trailing
						// empty part instead of dropping it.
						String  s[]=vtname.split("&",-1);
						
						// Assigns type and len inside the test, so the fields keep whatever was
						// parsed even when this check fails. A value ending in "&" (a type without
						// a length) keeps an empty second part and gets the dialog.
						if(TextUtils.isEmpty(type=s[0].trim()) ||TextUtils.isEmpty(len=s[1].trim()) ){
							myMessageDialog("提示", "请选择车型、车长信息");
							return;
						}
						
					}else{
						myMessageDialog("提示", "请选择车型、车长信息");
						return;
					}
					
					
					/********验证车牌号*********/
					if(truck_regtruckcard.getText().toString().equals("")){
						myMessageDialog("提示", "请录入车牌信息");
						return;
					}
					
					//详细地址
					if(!truckcard_detaillocal.getText().toString().equals("")){
						// A count above zero from ProsessMark rejects the text. The detail address
						// is optional, so it is only checked when it is not empty.
						if( sc.ProsessMark(truckcard_detaillocal.getText().toString(), hostname, port)>0 ){
							myMessageDialog("提示", "详细地址存在非法信息");
							return;	
						}
					}
					
					// Stays disabled until the posted result runnable enables it again, so a
					// second tap cannot start another update while one is running.
					truck_reginfo_com.setEnabled(false);//锁死
					progressDlg=new ProgressDialog(TruckReginfoSetActivity.this);
					// upui shows the progress dialog on the UI thread and sends the update on its
					// own thread.
					uphandle.post(upui);

			}
		});
		 
		 
		 /************证件信息上传，页面跳转*************/
		 truck_regcard_upmore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Validates name, ID, plate, type and length, detail address and locality in that
				// order, and appends to ulist along the way. If a later check fails, the entries
				// already appended stay until the next tap clears them.
				SensitivControl   sc=new SensitivControl();
				CheckIsNum  cs=new CheckIsNum();
				
				//真实姓名录入
				if(truck_regname_input.getText().toString().equals("")){
					myMessageDialog("提示", "请录入用户姓名");
					return;
				}else{
					 //姓名敏感字检测
					if(sc.ProsessMark(truck_regname_input.getText().toString(), hostname, port)>0){
						myMessageDialog("提示信息", "用户姓名存在不合法信息");
						return;
					}
				}
				
				//身份证号判断
				if(truckupload_card.getText().toString().equals("")){
					myMessageDialog("提示", "请录入身份证号");
					return;
				}else{
					if(cs.isLegal(truckupload_card.getText().toString())==0){
						myMessageDialog("提示", "身份证号不合法");
						return;
					}
				}
				
				//车牌号
				if(truck_regtruckcard.getText().toString().equals("")){
					myMessageDialog("提示", "请录入车牌号码");
					return;
				}else{
					 if(sc.ProsessMark(truck_regtruckcard.getText().toString(), hostname, port)>0){
						 myMessageDialog("提示", "车牌号码不合法");
						return;
					 }
					 
					 // Entries appended by an earlier pass are dropped first, so repeated taps do not
					 // grow the list. The list is passed on to the upload screen and to the final
					 // update.
					 ulist.subList(2, ulist.size()).clear();//只保留上一页面传来的用户名和guid
					 ulist.add(truck_regtruckcard.getText().toString());//保存操作
					 
				}
				
		    	/******车型、车长选择*****/
				String  vtname=truck_regtrucktype_sel.getText().toString();
				String  tlen="";
				if(vtname.indexOf("&")>-1){
					String  s[]=vtname.split("&",-1);
					String  tname=s[0].trim();
				
					// Same parse as in the submit path; an empty part gets the dialog and nothing
					// more is appended.
					if(TextUtils.isEmpty(tname) ||TextUtils.isEmpty(tlen=s[1].trim()) ){
						myMessageDialog("提示", "请选择车型、车长信息");
						return;
					}
					
					ulist.add(tname);//保存操作
					ulist.add(tlen);//保存操作
				}else{
					myMessageDialog("提示", "请选择车型、车长信息");
					return;
				}
				
				if(!truckcard_detaillocal.getText().toString().equals("")){//详细地址
					if(sc.ProsessMark(truckcard_detaillocal.getText().toString(), hostname, port)>0){
						myMessageDialog("提示", "详细地址存在非法信息");
						return;
					}
				}
				
				if(truckcard_local.getText().toString().equals("")){
					myMessageDialog("提示", "请选择车牌所属地");
					return;
				}
				
					//车辆证件信息页面跳转
					Intent intent=new Intent(TruckReginfoSetActivity.this,RegCardUploadActivity.class);
					Bundle  b=new Bundle();
					b.putString("hostname", hostname);
					b.putInt("port", port);
					b.putString("realname", truck_regname_input.getText().toString());
					b.putInt("autotype", autotype);
					b.putStringArrayList("ulist", ulist);
					b.putString("regcardnumber", truckupload_card.getText().toString());
					//车牌所属地
					b.putString("regrealaddress", truckcard_local.getText().toString());
					b.putString("regaddressdetail", truckcard_detaillocal.getText().toString());
					intent.putExtras(b);
	                // Request code 12. Result code 7 returns the upflag text that becomes the
	                // upload label.
	                startActivityForResult(intent,12);
			}
			
		 });
		 
		//车型、车长选择
			truck_regtrucktype_sel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//车型页面显示
					Intent intent=new Intent(TruckReginfoSetActivity.this,GownTruckTypeSElActivity.class);
					Bundle  b=new Bundle();
					b.putString("hostname", hostname);
					b.putInt("port", port);
					intent.putExtras(b);
	                // Request code 11. Result code 6 returns the type and length arrays.
	                startActivityForResult(intent,11);
				}
				
			});

	 }
	 
	 //弹框提示
	 private void myMessageDialog(String s,String r){
			// Shows a title and message with one button that only closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle(s)
			.setMessage(r)
			.setNegativeButton("确  定",
			new android.content.DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
	
				}
			}).show();
			
	 }
	 
	 
	 
	@Override
	public void onActivityResult(int requestCode,int result,Intent intent){
		//车型选择
		if(requestCode==11 && result==6){
			 String []bkTtype= intent.getStringArrayExtra("bkTtype");
			 String []bkleng= intent.getStringArrayExtra("bkleng");
			 
			 String tt=null,leng=null;
			 // Takes the first non-empty entry of each array. For example, bkTtype ["", "Van",
			 // "Box"] gives "Van".
			 for (String temp : bkTtype) {
		            if (!TextUtils.isEmpty(temp)) {
		            	tt=temp;
		                break;
		            }
		        }

			 for (String temp : bkleng) {
		            if (!TextUtils.isEmpty(temp)) {
		            	leng=temp;
		                break;
		            }
		        }
			 
			 if(TextUtils.isEmpty(tt) ||TextUtils.isEmpty(leng)){
				 myMessageDialog("提示", "请选择车型、车长信息");
			 }else{
				 // The spaces around "&" are removed later by trim when the text is split.
				 truck_regtrucktype_sel.setText(String.format("%s & %s",tt,leng));
				 
			 }
			 
		}
		
		//身份证信息上传
		if(requestCode==12 && result==7){
			String  upflag=intent.getStringExtra("upflag");
			truck_regcard_upmore.setText(upflag);
		}
		
		if(requestCode==2 && result==8){
		   savesellocalstr=intent.getStringExtra("localstr");
		}
		
		//所属地点击
		if(requestCode==1 && result==2){
			truckcard_local.setText(intent.getStringExtra("localstr").toString());
		}
		
	}

	
	
	//完成
	private Runnable upui =new Runnable() {	
		@Override
		public void run() {
			 progressDlg.setTitle("完善信息");
			 progressDlg.setMessage("信息提交中...");
			 progressDlg.setIcon(R.drawable.ic_launcher);
			 progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 progressDlg.setCancelable(false);
			 progressDlg.show();
			 
			 new Thread(new Runnable() {
				@Override
				public void run() {
			 CardUpload  cu=new CardUpload();	
			 // Sends type and len as parsed by the finish handler, along with ulist, which holds
			 // the upload step's appended entries if that step ran.
			 upflag=cu.updateCzRegTrucktype(hostname, port,ulist,type,len,sideflag,savesellocalstr,truck_regtruckcard.getText().toString(),truck_regname_input.getText().toString(),truckupload_card.getText().toString(),truckcard_local.getText().toString(),truckcard_detaillocal.getText().toString());

					 uphandle.post(new Runnable() {
						@Override
						public void run() {
			 // The button is enabled and the spinner closed before the outcome is shown, on
			 // success and failure alike.
			 truck_reginfo_com.setEnabled(true);
			 progressDlg.dismiss(); 
			 // Any value of 1 or more counts as success, and then the OK button opens MainActivity
			 // and finishes this screen.
			 if(upflag>=1){
				//提示对话框
					new AlertDialog.Builder(TruckReginfoSetActivity.this)
					.setTitle("个人信息提交成功")
					.setMessage(ulist.get(0).toString())
					.setNegativeButton("确定",
					new android.content.DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							        //返回主界面
							        Intent intent=new Intent(TruckReginfoSetActivity.this,MainActivity.class);
									startActivity(intent);
									TruckReginfoSetActivity.this.finish();
						}
					}).show();
			 }else{
				 myMessageDialog("提示", "系统错误");
			 }
						}
					 });
				}
			 }).start();

		}
	};
	
	//进度条
	public class UpProgress extends Thread{
	 
			@Override
			public void run() {
				
			}
		
	}
	
	
	
}
