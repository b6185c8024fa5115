/*
 * Main screen with three bottom tabs: publish, "my" and find-goods. Each tab adds its fragment to
 * fragment_container once, under a tag, and then shows it while hiding the others. onCreate reads
 * the connection and user extras and checks for a new app version. The tabs are wired only when no
 * update exists or the update dialog returns true. initBillFragment is public so another screen
 * can replace the waybill list with a freshly filtered one. The user-info check before the
 * find-goods tab runs synchronously against the server.
 */
package com.renlebex.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yatransportandroidclient.MainActivity;
import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.RegMessageActivity;
import com.example.yatransportandroidclient.searchgoods.TruckSearchGoodsFragment;
import com.landerex.pack.CheckAppVersion;
import com.landerex.pack.MessagePartInfoManage;
import com.landerex.pack.MyFragment;
import com.landerex.pack.SendFragment;
import com.landerex.pack.UpdateManage;
import com.elvivio.reg.TruckBillFragmentList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class GoodsOwnMainActivity extends Activity implements View.OnClickListener {
	 //主界面传递过来的参数
	 private String hostname;
	 private int port;
	 private String username;
	 private String userguid;
	 //底部两个切换布局按钮(发布和我的)
	 private LinearLayout ly_one;//tab_menu_deal按钮布局
	 private LinearLayout ly_two;//tab_menu_poi按钮布局
	 //司机的查找货源按钮布局
	 private LinearLayout ly_bill;
	 //底部两个切换布局图标按钮(发布和我的)
	 private ImageView mImageView;
	 private TextView mTextView1;
	 private TextView mTextView2;
	 //司机的查找货源按钮
	 private TextView mTextView3;
	 //运单列表Fragment
	 private TruckBillFragmentList billFragment;
	 //searchFragment初始化空指针记录（1，显示后置searchFragment=null;0,初始化有效）
	 private int searfragnullstat=0;
	 //发布空指针初始化记录
	 private int sendfragnullstat=0;
	 //注册用户新建fragment
	 private RegMessageFragment regfrag;
	 //查找货源Fragment
	 private TruckSearchGoodsFragment searchFragment;
	 //司机的发布主页
	 private SendFragment sfg;
	 //司机的我的主页
	 private MyFragment fg1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // requestWindowFeature has to run before setContentView, or the window feature is
		 // rejected.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_goods_own_main);
		 //获取参数
		 StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads() .detectDiskWrites().detectNetwork().penaltyLog().build());  
		 // The launching intent must carry extras with "hostname", "port", "username" and "guid",
		 // or this throws. The guid arrives under "guid" but is passed on to fragments as
		 // "userguid".
		 Bundle  bund= this.getIntent().getExtras();
		 hostname=bund.getString("hostname");
		 port=bund.getInt("port");
		 username=bund.getString("username");
		 userguid=bund.getString("guid");
		 //检查版本号，调用更新方式
		 CheckAppVersion chkv=new  CheckAppVersion();
		 // This is a synchronous network call on the UI thread. The policy set above only logs
		 // network access, so the call is not stopped.
		 if(chkv.hasNewVersion(this, hostname, port)){
			 UpdateManage um=new UpdateManage(this);
			 boolean isExit=um.showUpdateDialog();
			 // When an update exists and showUpdateDialog returns false, createMyControl never
			 // runs, so no tab is bound or shown.
			 if(isExit){
				 createMyControl();
			 }
		 }else{
			 createMyControl();
		 }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goods_own_main, menu);
		return true;
	}
	
	/**
	 * Looks up fragments by their tags so that a recreated activity reuses the ones the
	 * FragmentManager restored instead of adding duplicates. The click then opens the publish tab
	 * by default.
	 */
	private void createMyControl(){
		 //绑定View
		 bindView();
		 //界面重建(如旋转屏幕)时沿用恢复的fragment
		 sfg=(SendFragment)getFragmentManager().findFragmentByTag("sfg");
		 fg1=(MyFragment)getFragmentManager().findFragmentByTag("fg1");
		 searchFragment=(TruckSearchGoodsFragment)getFragmentManager().findFragmentByTag("searchFragment");
		 billFragment=(TruckBillFragmentList)getFragmentManager().findFragmentByTag("billFragment");
		 ly_one.performClick();
	}
	
	/**
	 * 各View的实例
	 */
	private void bindView() {
		ly_one = (LinearLayout)findViewById(R.id.ly_tab_menu_deal);
		ly_two = (LinearLayout)findViewById(R.id.ly_tab_menu_poi);
		ly_bill=(LinearLayout)findViewById(R.id.truckly_tab_menu_bill);
		
		mTextView1 = (TextView)findViewById(R.id.tab_menu_deal);
		mTextView2 = (TextView)findViewById(R.id.tab_menu_poi);
		mTextView3 = (TextView)findViewById(R.id.trucktab_menu_bill);

		ly_one.setOnClickListener(this);
		ly_two.setOnClickListener(this);
		ly_bill.setOnClickListener(this);
	}
	/**
	 * button点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each branch clears all three tab highlights, marks its own, and then builds or shows its
		// fragment.
		switch(v.getId()){
		  case R.id.ly_tab_menu_deal:
			   setSelected();
			   mTextView1.setSelected(true);
			   initSendFragment();
			  break;
		  case R.id.ly_tab_menu_poi:
			   setSelected();
			   mTextView2.setSelected(true);
			   initMyFragment();
			  break;
		  case R.id.truckly_tab_menu_bill:
			  setSelected();
			  mTextView3.setSelected(true);
			  initSearchGoodsFragment();
			  break;
		}
	}
	
	private void setSelected(){
		mTextView1.setSelected(false);
		mTextView2.setSelected(false);
		mTextView3.setSelected(false);
	}

	/**
	 * 初始化运单（查找货源）
	 */
	public void initSearchGoodsFragment(){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		addUserInfo();
		// The server is queried only when no search fragment exists. Once a real one has been
		// added, later clicks just show it again.
		if(this.regfrag==null&&this.searchFragment==null){
			List<Object> uinfo=new MessagePartInfoManage().getUserInfoByUserguid(hostname, port, this.userguid);
			// The search tab opens only when entry 9 of the server's user info is non-empty.
			// Otherwise a dialog sends the user to RegMessageActivity with autotype 1.
			if(uinfo.get(9)!=null&&!uinfo.get(9).toString().equals("")){
				searchFragment =new TruckSearchGoodsFragment();
				Bundle bundle = new Bundle(); 
				bundle.putString("hostname", hostname);
				bundle.putInt("port", port);
				bundle.putString("username", username);
				bundle.putString("userguid", userguid);
				bundle.putString("doflag","0");
				searchFragment.setArguments(bundle);
				transaction.add(R.id.fragment_container, searchFragment, "searchFragment");
			}else{
				new AlertDialog.Builder(this)
			      .setTitle("提示")
			      .setMessage("请先完善个人用户信息")
			      .setNegativeButton("确定", new DialogInterface.OnClickListener() {
			          @Override
			          public void onClick(DialogInterface dialog, int which) {
			        		Bundle bundle = new Bundle(); 
			        		bundle.putString("hostname", hostname);
			        		bundle.putInt("port", port);
			         		ArrayList<String> ulist=new ArrayList<String>();
			        		ulist.add(username);
					        ulist.add(userguid);
					        bundle.putStringArrayList("ulist",ulist);
					        bundle.putInt("autotype",1);
			          	    Intent intent = new Intent();
					        intent.putExtras(bundle);
					        intent.setClass(GoodsOwnMainActivity.this, RegMessageActivity.class);
					        startActivity(intent);
			              }
			        }).show(); 
				// A fragment is created only so that the show() call below has a non-null
				// argument. Setting the flag makes the code after commit discard it, so the next
				// click queries the server again.
				searchFragment =new TruckSearchGoodsFragment();
				searfragnullstat=1;
			}
		}
	 	hideAllFragment(transaction);
		transaction.show(searchFragment);
		transaction.commit();
		// Resets the temporary fragment so the incomplete-profile path is retried on every tab
		// press.
		if(this.searfragnullstat==1){
			this.searchFragment=null;
			this.searfragnullstat=0;
		}
	}
	
	/**
	 * 初始化我的
	 */
	private void initMyFragment(){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// Built once with the connection and user arguments. Note that "doflag" is put as an int
		// here but as a String in the search and bill bundles.
		if (fg1 == null) {
			fg1 = new MyFragment();

			Bundle bundle = new Bundle(); 
        	bundle.putString("hostname", hostname);
		    bundle.putInt("port", port);
		    bundle.putString("username", username);
		    bundle.putString("userguid", userguid);
		    bundle.putInt("doflag",0);
		    fg1.setArguments(bundle);
		    transaction.add(R.id.fragment_container, fg1, "fg1");
		}	 
		hideAllFragment(transaction);
		transaction.show(fg1);
		transaction.commit();
	}
	
	/**
	 * 初始化发布
	 */
	private void initSendFragment() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Same build-once pattern as the "my" tab; this bundle carries no doflag.
		if (sfg == null) {
			sfg = new SendFragment();
			Bundle bundle = new Bundle(); 
        	bundle.putString("hostname", hostname);
		    bundle.putInt("port", port);
		    bundle.putString("username", username);
		    bundle.putString("userguid", userguid);
		    sfg.setArguments(bundle);
			transaction.add(R.id.fragment_container, sfg, "sfg");
		}
		hideAllFragment(transaction);
		transaction.show(sfg);
		transaction.commit();
	}

	/**
	 * 将fragment隐藏
	 * @param transaction
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		//每次切换fragment时，都要把所有的Fragment隐藏，然后调用对应的Fragment的show方法显示出来，这样就不会导致界面错乱的问题
		if (fg1 != null) {
			transaction.hide(fg1);
		}
		if (searchFragment != null) {
			transaction.hide(searchFragment);
		}
		if (billFragment != null) {
			transaction.hide(billFragment);
		}
		if (sfg != null) {
			transaction.hide(sfg);
		}	
  }
	
	/**
	 * 从子Fragment进入到父Fragment，强行切换
	 */
	public void initBillFragment(String fromcity,String tocity,String trucktype) {
		// Every call removes the previous list and builds a new one filtered by origin city,
		// destination city and truck type, so old filter results never remain.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if(billFragment!=null) transaction.remove(billFragment);//移除上次的运单列表
		billFragment=null;//强行回首页新建
		if (billFragment == null) {
			billFragment =new TruckBillFragmentList();
			Bundle bundle = new Bundle(); 
		    bundle.putString("hostname", hostname);
		    bundle.putInt("port", port);
		    bundle.putString("username", username);
		    bundle.putString("userguid", userguid);
		    bundle.putString("from",fromcity);
		    bundle.putString("to", tocity);
		    bundle.putString("carType", trucktype);
		    bundle.putString("doflag","0");
		    billFragment.setArguments(bundle);
		    transaction.add(R.id.fragment_container, billFragment, "billFragment");
		}
	 	hideAllFragment(transaction);
		transaction.show(billFragment);
		transaction.commit();
	}
	
  //判断用户信息填写完整
  @SuppressWarnings("unchecked")
private boolean addUserInfo(){
	// Returns false when entry 9 or entry 4 of the server's user info is null or empty. A list
	// with fewer than ten entries throws here.
	boolean rmark=true;
	List<Object> uinfo=new MessagePartInfoManage().getUserInfoByUserguid(hostname, port, this.userguid);
	//获取用户信息，判断用户信息完整与否
	if(uinfo.get(9)==null||uinfo.get(9).toString().equals("")){
		rmark=false;
	}
	if(uinfo.get(4)==null||uinfo.get(4).toString().equals("")){
		rmark=false;
	}
	return rmark;
}
    
  	//设置简体中文并重新进入主界面
  	private void setLanguageTest(){
  		    // Switches the app's resources to Simplified Chinese and restarts MainActivity.
  		    Resources resources = getResources(); 
  		    
  		    DisplayMetrics dm = resources.getDisplayMetrics(); //获得屏幕参数：主要是分辨率，像素等。  
  		    Configuration config = resources.getConfiguration(); //获得设置对象  
  		    config.locale = Locale.SIMPLIFIED_CHINESE; //简体中文  
  		    resources.updateConfiguration(config, dm);  
  		    Intent intent = new Intent(this, MainActivity.class);
  		    // NEW_TASK combined with CLEAR_TASK clears the existing task, so this activity is
  		    // removed along with the rest of the back stack.
  		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
  		     startActivity(intent);
  		    
  	}
  	
  	//删除用户信息文件
  	private void delUserFile(Context ctx){
  		// Deletes userinfo.txt from the app's internal files directory if it exists.
  		File purljson = new File(ctx.getFilesDir(),"userinfo.txt");
  		if(purljson.exists()){
  		    purljson.delete();
  		}
  	}

}
