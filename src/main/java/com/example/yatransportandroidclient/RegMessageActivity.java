/*
 * Collects a user's real name, ID-card number, address, detail address and info-unit name,
 * pre-filled from a server lookup by the user id passed in, and submits them once an ID-card photo
 * is marked uploaded. The caller's extras supply host, port, a list whose first two entries are
 * phone and user id, and a registration type. Address picking and photo upload run in other
 * activities started for result, and their replies update the address label and the upload-status
 * label. Submitting validates each field and rebuilds the list in a fixed order. A handler-posted
 * runnable then shows a spinner while a worker thread sends the list and posts the outcome back to
 * the UI thread.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landerex.pack.CardUpload;
import com.landerex.pack.CheckIsNum;
import com.landerex.pack.MessagePartInfoManage;
import com.landerex.pack.MyLocalGridActivity;
import com.landerex.pack.SensitivControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @notes 点击下一步填写用户详细资料，可进行拍照上传图片
 *
 */
@SuppressLint("NewApi")
public class RegMessageActivity extends Activity {
	private TextView uregtitleback,regucard;
	private Button uregtitlecom;
	private EditText regrealname,regcardnumber,reg_infounitname,regaddressdetail;
	private TextView regrealaddress,regcard_text;
	private String hostname;
	private int port;
	private List<String> ucardpictpath = null;
	/**
	 * Holds the last submit result; it is assigned on the UI thread after the worker returns.
	 */
	private int upflag = 0;
	/**
	 * Arrives from the caller with phone at index 0 and user id at index 1; the submit handler
	 * replaces it with a fresh list holding the form values.
	 */
	private ArrayList<String> ulist;
	private int autotype;//reg类型标识符
	/**
	 * Phone and user id are cached so the list can be rebuilt from scratch on every submit without
	 * losing its first two entries.
	 */
	private String userphone;
	private String useridxx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg_message);
		// The policy only logs violations, so the blocking server calls made on the UI thread in
		// this class show up in the log instead of crashing.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork()
		.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		
		
		this.createMyControl();
		this.myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reg_message, menu);
		return true;
	}
	//初始化组件
	private void createMyControl() {
		// Assumes extras are present and that ulist has at least two entries; a missing bundle or
		// shorter list throws here or a few lines below.
		Bundle bundle = this.getIntent().getExtras();
		this.hostname = bundle.getString("hostname");
		this.port = bundle.getInt("port");
		this.ulist = bundle.getStringArrayList("ulist");
		this.autotype = bundle.getInt("autotype");
		this.uregtitlecom = (Button)this.findViewById(R.id.uregtitlecom);
		this.regrealname = (EditText)this.findViewById(R.id.regrealname);
		
		this.userphone = this.ulist.get(0);
		this.useridxx = this.ulist.get(1);
		System.out.println(this.ulist);
		
		this.regucard=(TextView)this.findViewById(R.id.regucard);
		this.regcardnumber = (EditText)this.findViewById(R.id.regcardnumber);
		this.regrealaddress = (TextView)this.findViewById(R.id.regrealaddress);
		this.regaddressdetail = (EditText)this.findViewById(R.id.regaddressdetail);
		this.regcard_text = (TextView)this.findViewById(R.id.regcard_text);
		this.reg_infounitname = (EditText)this.findViewById(R.id.reg_infounitname);
		this.uregtitleback = (TextView)this.findViewById(R.id.uregtitleback);
		
		MessagePartInfoManage msg = new MessagePartInfoManage();
		// Synchronous server fetch on the UI thread; the code reads indices up to 21, so the
		// returned list needs at least 22 elements.
		List<Object> userlist = msg.getUserInfoByUserguid(this.hostname, this.port, this.ulist.get(1).toString());
		if(userlist.get(3)!=null)
			this.regrealname.setText(userlist.get(3).toString());//姓名
		if(userlist.get(4)!=null)
			this.regcardnumber.setText(userlist.get(4).toString());//身份证号码
		if(userlist.get(19)!=null)
			this.regrealaddress.setText(userlist.get(19).toString());//用户地址
		if(userlist.get(20)!=null)
			this.reg_infounitname.setText(userlist.get(20).toString());//信息部
		if(userlist.get(21)!=null)
			this.regaddressdetail.setText(userlist.get(21).toString());//详细地址
		// A non-empty value at index 10 sets the upload label to the same marker text the submit
		// handler checks for, so a returning user need not upload the photo again.
		if(userlist.get(10)!=null&&!userlist.get(10).toString().equals("")){
			this.regcard_text.setText("已上传");
		}
	}
	/**
	 * Created fresh in the submit handler just before upui is posted, so upui always finds it
	 * non-null.
	 */
	private ProgressDialog progressDlg;
	/**
	 * Built on the UI thread, so runnables posted to it, including the worker's result callback,
	 * run on the UI thread.
	 */
	private Handler uphandle = new Handler();
	/*提交用户信息*/
	private Runnable upui = new Runnable() {
		public void run() {
			RegMessageActivity.this.progressDlg.setTitle("完善信息");
			RegMessageActivity.this.progressDlg.setMessage("信息提交中...");
			RegMessageActivity.this.progressDlg.setIcon(R.drawable.ic_launcher);
			RegMessageActivity.this.progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			RegMessageActivity.this.progressDlg.setCancelable(false);
			RegMessageActivity.this.progressDlg.show();
			
			new Thread(new Runnable() {
				public void run() {
			CardUpload cardupload = new CardUpload();
					// Blocks the worker thread until the server answers; the result is final so
					// the posted callback can capture it.
					final int uflag = cardupload.upSendRegUserFlag(RegMessageActivity.this.ulist, RegMessageActivity.this.hostname, RegMessageActivity.this.port);
					uphandle.post(new Runnable() {
						public void run() {
			Log.d("userinfo", RegMessageActivity.this.ulist.toString());
			// Re-enabled on both outcomes, undoing the disable done before posting, so a failed
			// send can be retried.
			RegMessageActivity.this.uregtitlecom.setEnabled(true);
			RegMessageActivity.this.upflag = uflag;
			// Any positive flag counts as success; zero or negative shows the failure message and
			// keeps the user on this screen.
			if(uflag>0){
				AlertDialog.Builder builderreg = new AlertDialog.Builder(
						RegMessageActivity.this);
				builderreg
						.setTitle("个人信息提交成功")
						.setMessage(RegMessageActivity.this.ulist.get(0).toString())// 填写注册会员用户名
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int i) {
										// Confirming the success dialog opens the main screen and
										// finishes this one, so back does not return to the form.
										Intent mainint = new Intent(RegMessageActivity.this,MainActivity.class);
										RegMessageActivity.this.startActivity(mainint);
										RegMessageActivity.this.finish();
									}
								}).show();
				RegMessageActivity.this.progressDlg.dismiss();
			}else{
				RegMessageActivity.this.progressDlg.dismiss();
				RegMessageActivity.this.myMessage("提示信息", "用户信息修改失败");
			}
						}
					});
				}
			}).start();
		};
	};
	//按钮事件
	private void myEvent() {
		//返回
		this.uregtitleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegMessageActivity.this.finish();
			}
		});
		//提交
		this.uregtitlecom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					// Rebuilt in this order: phone, user id, name, card number, address, detail
					// address or "", unit name. For example, a blank detail address still gives
					// seven entries with "" at index 5, so the later fields keep their positions.
					RegMessageActivity.this.ulist = new ArrayList<String>();
					RegMessageActivity.this.ulist.add(RegMessageActivity.this.userphone);
					RegMessageActivity.this.ulist.add(RegMessageActivity.this.useridxx);
					// A positive ProsessMark result means the text is rejected; the same check is
					// used on name, detail address and unit name.
					SensitivControl is = new SensitivControl();
					if(RegMessageActivity.this.regrealname.getText().toString().equals("")){
						myMessage("提示信息", "请录入用户姓名");
						return false;
					}else{
						if(is.ProsessMark(RegMessageActivity.this.regrealname.getText().toString(), RegMessageActivity.this.hostname, RegMessageActivity.this.port)>0){
							myMessage("提示信息", "用户姓名不合法");
							return false;
						}
						RegMessageActivity.this.ulist.add(RegMessageActivity.this.regrealname.getText().toString());
					}
					if(RegMessageActivity.this.regcardnumber.getText().toString().equals("")){
						myMessage("提示信息", "请录入身份证号");
						return false;
					}else{
						CheckIsNum cin = new CheckIsNum();
						// isLegal returning 0 rejects the number; any other value accepts it.
						if(cin.isLegal(RegMessageActivity.this.regcardnumber.getText().toString())==0){
							myMessage("提示信息", "身份证号码不合法");
							return false;
						}
						RegMessageActivity.this.ulist.add(RegMessageActivity.this.regcardnumber.getText().toString());
					}
					if(RegMessageActivity.this.regrealaddress.getText().toString().equals("")){
						myMessage("提示信息", "请选择用户地址");
						return false;
					}else{
						RegMessageActivity.this.ulist.add(RegMessageActivity.this.regrealaddress.getText().toString());
					}
					// Detail address is optional and is only checked when non-empty.
					if(!RegMessageActivity.this.regaddressdetail.getText().toString().equals("")){
						if(is.ProsessMark(RegMessageActivity.this.regaddressdetail.getText().toString(), RegMessageActivity.this.hostname, RegMessageActivity.this.port)>0){
							myMessage("提示信息", "详细地址存在不合法信息");
							return false;
						}else{
							RegMessageActivity.this.ulist.add(RegMessageActivity.this.regaddressdetail.getText().toString());
						}
					}else{
						RegMessageActivity.this.ulist.add("");
					}
					if(RegMessageActivity.this.reg_infounitname.getText().toString().equals("")){
						myMessage("提示信息", "请录入信息部名称");
						return false;
					}else{
						if(is.ProsessMark(RegMessageActivity.this.reg_infounitname.getText().toString(), RegMessageActivity.this.hostname, RegMessageActivity.this.port)>0){
							myMessage("提示信息", "信息部名称存在不合法信息");
							return false;
						}else{
							RegMessageActivity.this.ulist.add(RegMessageActivity.this.reg_infounitname.getText().toString());
						}
					}
					// Submission only proceeds when the status label shows exactly the uploaded
					// marker, whether it came from the initial lookup or from the upload screen's
					// reply.
					if(RegMessageActivity.this.regcard_text.getText().toString().equals("已上传")){
						// Disabled before posting so repeated taps cannot send the form twice
						// while the request is in flight.
						RegMessageActivity.this.uregtitlecom.setEnabled(false);
						RegMessageActivity.this.progressDlg = new ProgressDialog(RegMessageActivity.this);
						uphandle.post(upui);
					}else{
						myMessage("提示信息", "请上传身份证照片");
						return false;
					}
				}
				// Returning true consumes the touch; every validation failure returns false before
				// this point.
				return true;
			}
		});
		// Runs the same checks as submit, without building a list, before opening the photo upload
		// screen; ulist is forwarded as it currently stands.
		regucard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SensitivControl is = new SensitivControl();
				if(RegMessageActivity.this.regrealname.getText().toString().equals("")){
					myMessage("提示信息", "请录入用户姓名");
					return;
				}else{
					if(is.ProsessMark(RegMessageActivity.this.regrealname.getText().toString(), RegMessageActivity.this.hostname, RegMessageActivity.this.port)>0){
						myMessage("提示信息", "用户姓名不合法");
						return;
					}
				}
				if(RegMessageActivity.this.regcardnumber.getText().toString().equals(""))
				{
					myMessage("提示信息", "请录入身份证号");
					return;
				}else{
					CheckIsNum cin = new CheckIsNum();
					if(cin.isLegal(RegMessageActivity.this.regcardnumber.getText().toString())==0){
						myMessage("提示信息", "身份证号码不合法");
						return;
					}
				}
				if(RegMessageActivity.this.regrealaddress.getText().toString().equals("")){
					myMessage("提示信息", "请选择用户地址");
					return;
				}
				if(!RegMessageActivity.this.regaddressdetail.getText().toString().equals("")){
					if(is.ProsessMark(RegMessageActivity.this.regaddressdetail.getText().toString(), RegMessageActivity.this.hostname, RegMessageActivity.this.port)>0){
						myMessage("提示信息", "详细地址存在不合法信息");
						return;
					}
				}
				if(RegMessageActivity.this.reg_infounitname.getText().toString().equals("")){
					myMessage("提示信息", "请录入信息部名称");
					return;
				}else{
					if(is.ProsessMark(RegMessageActivity.this.reg_infounitname.getText().toString(), RegMessageActivity.this.hostname, RegMessageActivity.this.port)>0){
						myMessage("提示信息", "信息部名称存在不合法信息");
						return;
					}
				}
				Intent regcardprint = new Intent(RegMessageActivity.this,RegCardUploadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("hostname", RegMessageActivity.this.hostname);
				bundle.putInt("port", RegMessageActivity.this.port);
				bundle.putStringArrayList("ulist", RegMessageActivity.this.ulist);
				bundle.putString("realname", RegMessageActivity.this.regrealname.getText().toString());
				bundle.putInt("autotype", autotype);
				// These three values are trimmed, while realname is passed untrimmed.
				bundle.putString("regcardnumber", RegMessageActivity.this.regcardnumber.getText().toString().trim());
				bundle.putString("regrealaddress", RegMessageActivity.this.regrealaddress.getText().toString().trim());
				bundle.putString("regaddressdetail", RegMessageActivity.this.regaddressdetail.getText().toString().trim());
				regcardprint.putExtras(bundle);
				// Request code 12 routes the upload screen's reply to the second branch of
				// onActivityResult.
				RegMessageActivity.this.startActivityForResult(regcardprint, 12);
			}
		});
		// Same flow as the card button above, except the card number is only checked for
		// emptiness, not with isLegal.
		regcard_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SensitivControl is = new SensitivControl();
				if(RegMessageActivity.this.regrealname.getText().toString().equals("")){
					myMessage("提示信息", "请录入用户姓名");
					return;
				}else{
					if(is.ProsessMark(RegMessageActivity.this.regrealname.getText().toString(), RegMessageActivity.this.hostname, RegMessageActivity.this.port)>0){
						myMessage("提示信息", "用户姓名不合法");
						return;
					}
				}

				if(RegMessageActivity.this.regcardnumber.getText().toString().equals("")){
					myMessage("提示信息", "请录入身份证号");
					return;
				}
				if(RegMessageActivity.this.regrealaddress.getText().toString().equals("")){
					myMessage("提示信息", "请选择用户地址");
					return;
				}
				if(!RegMessageActivity.this.regaddressdetail.getText().toString().equals("")){
					if(is.ProsessMark(RegMessageActivity.this.regaddressdetail.getText().toString(), RegMessageActivity.this.hostname, RegMessageActivity.this.port)>0){
						myMessage("提示信息", "详细地址存在不合法信息");
						return;
					}
				}
				if(RegMessageActivity.this.reg_infounitname.getText().toString().equals("")){
					myMessage("提示信息", "请录入信息部名称");
					return;
				}else{
					if(is.ProsessMark(RegMessageActivity.this.reg_infounitname.getText().toString(), RegMessageActivity.this.hostname, RegMessageActivity.this.port)>0){
						myMessage("提示信息", "信息部名称存在不合法信息");
						return;
					}
				}
				Intent regcardprint = new Intent(RegMessageActivity.this,RegCardUploadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("hostname", RegMessageActivity.this.hostname);
				bundle.putInt("port", RegMessageActivity.this.port);
				bundle.putStringArrayList("ulist", RegMessageActivity.this.ulist);
				bundle.putString("realname", RegMessageActivity.this.regrealname.getText().toString());
				bundle.putInt("autotype", autotype);
				bundle.putString("regcardnumber", RegMessageActivity.this.regcardnumber.getText().toString().trim());
				bundle.putString("regrealaddress", RegMessageActivity.this.regrealaddress.getText().toString().trim());
				bundle.putString("regaddressdetail", RegMessageActivity.this.regaddressdetail.getText().toString().trim());
				regcardprint.putExtras(bundle);
				RegMessageActivity.this.startActivityForResult(regcardprint, 12);
			}
		});
		this.regrealaddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent regselectgrid = new Intent(RegMessageActivity.this,MyLocalGridActivity.class);
				Bundle bd1 = new Bundle();
				bd1.putString("hostname", RegMessageActivity.this.hostname);
				bd1.putInt("port", RegMessageActivity.this.port);
				// Passing 1 as localselflag selects the picker mode whose reply carries the chosen
				// text under localstr.
				bd1.putInt("localselflag", 1);
				regselectgrid.putExtras(bd1);
				// Request code 1 pairs with result code 2 in onActivityResult to fill the address
				// label.
				RegMessageActivity.this.startActivityForResult(regselectgrid, 1);
			
			}
		});
			
			
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent i){
		// Both codes must match; a cancelled picker returns another result code and leaves the
		// label unchanged.
		if(resultCode==2&&requestCode==1){
			regrealaddress.setText(i.getStringExtra("localstr").toString());
		}
		if(requestCode==12&&resultCode==7){
			// The upload screen reports its status string, which becomes the label text the submit
			// gate compares against the uploaded marker.
			String upflag = i.getStringExtra("upflag");
			this.regcard_text.setText(upflag);
		}
	}
	/**
	 * Shows a one-button alert whose button only dismisses the dialog; callers return right after,
	 * so the form stays as entered.
	 */
	private void myMessage(String title,String msg){
		AlertDialog.Builder builder=new AlertDialog.Builder(RegMessageActivity.this);
		builder.setTitle(title).setMessage(msg).setNegativeButton("确  定",new DialogInterface.OnClickListener (){
		      public void onClick(DialogInterface dialog, int which) {
		       }  
		     }).show();	
	}
}
