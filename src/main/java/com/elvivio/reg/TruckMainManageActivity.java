/*
 * Runs a truck user's main screen: three bottom tabs swap fragments in one container, a partial
 * wake lock keeps the CPU running, and a 30-second poll sounds an alert when route data shows more
 * goods. onCreate reads the server address and user identity from the launching intent, runs a
 * version check, then builds the tabs through createMyControl, which opens the first tab and sends
 * one request to the server. Each tab handler creates its fragment lazily with the same host,
 * port, user name and guid arguments, and calls hideAllFragment before showing its own. The poll
 * compares each fresh route list with the one kept from the previous pass, and onDestroy stops it
 * and releases the lock.
 */
package com.elvivio.reg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.audio.AudioBroadCast;
import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.searchgoods.MakeRoadData;
import com.example.yatransportandroidclient.searchgoods.TruckMakeRoadList;
import com.landerex.pack.CheckAppVersion;
import com.landerex.pack.MessagePartInfoManage;
import com.landerex.pack.MyFragment;
import com.landerex.pack.SysData;
import com.landerex.pack.UpdateManage;
import com.elvivio.goods.MateRoadGoods;
import com.util.LogUtil;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TruckMainManageActivity extends Activity implements View.OnClickListener
{
	// 底部菜单三个Linearlayout
	
	private LinearLayout ly_goods;
	private LinearLayout ly_bill;
	private LinearLayout ly_my;
	// 底部菜单3个textview
	private TextView mTextView1;
	private TextView mTextView2;
	private TextView mTextView3;
	private ImageView mImageView;
	private MateRoadGoods goodsFragment;
	private TruckBillFragmentList billFragment;
	private TruckMakeRoadList makeroadfrag;
	private MyFragment myFragment;
	private String hostname;
	private int port;
	private String userguid;
	/**
	 * Route rows from the latest fetch; each map needs a "gcount" value whose text parses as an
	 * int, because the poll compares these values by position.
	 */
	private List<Map<String, Object>> roaddatalists;
	private String username;
    /**
     * Set to 1 only when initSearchGoodsFragment builds a placeholder list because the profile
     * check failed; that method resets it to 0 and clears makeroadfrag right after the commit, so
     * the next tap on that tab checks the profile again.
     */
    private int searfragnullstat=0;
    private MakeRoadData mrd=new MakeRoadData();
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedBundle)
	{
		super.onCreate(savedBundle);
		// 隐藏title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_truck_main_manage);
		// The launching intent must carry these extras; a missing port reads as 0, as
		// Bundle.getInt returns by default.
		Bundle bundle=getIntent().getExtras();
		hostname=bundle.getString("hostname");
		port=bundle.getInt("port");
		userguid=bundle.getString("guid");
		username=bundle.getString("username");
		CheckAppVersion appversion=new CheckAppVersion();
		// When a newer version exists, the tabs are built only if the update dialog returns true;
		// otherwise the layout shows with no listeners attached and no tab selected.
		if(appversion.hasNewVersion(TruckMainManageActivity.this, hostname, port)){
			UpdateManage updateManage=new UpdateManage(TruckMainManageActivity.this);
	    	if(updateManage.showUpdateDialog()){
	    		createMyControl();
	    	}
		}else{
			createMyControl();
		}

		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getCanonicalName());
		// The lock is acquired with no timeout and is released in onDestroy.
		wakeLock.acquire();
		
		// This first fetch seeds both lists, so the first timer pass 30000 ms later compares
		// against this snapshot.
		roaddatalists=mrd.getMakeRoadInfo(hostname, port, userguid);
		lastroaddatalists=roaddatalists;
		timeHandle.postDelayed(timerun, 30000);
	}
	/**
	 * Route list from the previous poll; each pass replaces it with the new fetch after the
	 * comparison.
	 */
	private List<Map<String, Object>> lastroaddatalists;
	private WakeLock wakeLock;

	@Override
	protected void onDestroy()
	{
		//停止定时查询，释放唤醒锁
		timeHandle.removeCallbacks(timerun);
		wakeLock.release();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.truck_main_manage, menu);
		return true;
	}

	
	
	private void createMyControl()
	{
		ly_goods = (LinearLayout) findViewById(R.id.truckly_tab_menu_deal);
		ly_bill = (LinearLayout) findViewById(R.id.truckly_tab_menu_bill);
		ly_my = (LinearLayout) findViewById(R.id.truckly_tab_menu_poi);
		ly_goods.setOnClickListener(this);
		ly_bill.setOnClickListener(this);
		ly_my.setOnClickListener(this);
		// The text views must be found before the performClick below, since onClick clears and
		// sets their selection state.
		mTextView1 = (TextView) findViewById(R.id.trucktab_menu_deal);
		mTextView2 = (TextView) findViewById(R.id.trucktab_menu_bill);
		mTextView3 = (TextView) findViewById(R.id.trucktab_menu_poi);

		// performClick goes through onClick, so the goods tab opens first exactly as if it were
		// tapped.
		ly_goods.performClick();
		addGoodsViewCount();
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.truckly_tab_menu_deal:
			// setSelected clears all three labels first, which leaves only the tapped tab
			// highlighted.
			setSelected();
			mTextView1.setSelected(true);
			initSearchFragment();
			break;
		case R.id.truckly_tab_menu_bill:
			setSelected();
			mTextView2.setSelected(true);
			initSearchGoodsFragment();
			break;
		case R.id.truckly_tab_menu_poi:
			setSelected();
			mTextView3.setSelected(true);
			initMyFragment();
			break;
		}
	}

	// 初始化货源信息
	private void initSearchFragment()
	{
		LogUtil.i("--22--id--"+userguid);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// The goods fragment is created and added once; later taps reuse it and only change which
		// fragment is visible.
		if (goodsFragment == null)
		{
			goodsFragment = new MateRoadGoods();
			Bundle bundle = new Bundle();
			bundle.putString("hostname", hostname);
			bundle.putInt("port", port);
			bundle.putString("username", username);
			bundle.putString("userguid", userguid);
			goodsFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.Tfragment_container, goodsFragment);
		}
		hideAllFragment(fragmentTransaction);
		fragmentTransaction.show(goodsFragment);
		fragmentTransaction.commit();			
	     new Thread()
		{
			 public void run()
				{
					try {
						Thread.sleep(10000);
					} catch (Exception e) {
					e.printStackTrace();
					}
					PowerManager powerManager =(PowerManager) getSystemService(Context.POWER_SERVICE);
					WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				                             getClass().getCanonicalName());
					wakeLock.acquire();
				}
		};

	}

	//初始化我的竞拍信息
	public void initSearchGoodsFragment()
	{
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		if (makeroadfrag == null)
		{
			LogUtil.i("-------initSearchGoodsFragment--------");
			MessagePartInfoManage searchdataobject=new MessagePartInfoManage();
			List<Object> userinfolist=searchdataobject.getUserInfoByUserguid(hostname, port, userguid);
			// A non-null, non-empty entry at index 9 of the user info list decides whether the
			// list fragment is built; this server lookup runs on every tap while makeroadfrag is
			// null.
			if(userinfolist.get(9)!=null&&!userinfolist.get(9).toString().equals("")){
			makeroadfrag = new TruckMakeRoadList();
			Bundle bundle = new Bundle();
			bundle.putString("hostname", hostname);
			bundle.putInt("port", port);
			bundle.putString("username", username);
			bundle.putString("userguid", userguid);
			bundle.putString("doflag", "1");
			makeroadfrag.setArguments(bundle);
			fragmentTransaction.add(R.id.Tfragment_container, makeroadfrag);
			}else{
				// Without that entry, the dialog's button opens TruckReginfoSetActivity with the
				// host, the port, a two-item list of user name then guid, and autotype 1.
				new AlertDialog.Builder(TruckMainManageActivity.this).setTitle("提示")
				.setMessage("请先完善个人用户信息").setNegativeButton("确定", 
				    new DialogInterface.OnClickListener()
				    { 
				        public void onClick(DialogInterface dialog, int which)
				        {
				            Bundle bundle = new Bundle();
				    		bundle.putString("hostname", hostname);
				    		bundle.putInt("port",port);
				    		ArrayList<String> ls=new ArrayList<String>();
				    		ls.add(username);
				    		ls.add(userguid);
				    		bundle.putStringArrayList("ulist",ls);   		
				    		bundle.putInt("autotype", 1);
				    		Intent intent = new Intent(TruckMainManageActivity.this,TruckReginfoSetActivity.class);
				    		intent.putExtras(bundle);
				    		startActivity(intent);   		
				        } 
				    }).show();
				// This instance is never added to the container; searfragnullstat makes the code
				// below drop it after the commit.
				makeroadfrag = new TruckMakeRoadList();
				searfragnullstat=1;
			}
		}
		hideAllFragment(fragmentTransaction);
		fragmentTransaction.show(makeroadfrag);
		fragmentTransaction.commit();
		if(searfragnullstat==1){
			makeroadfrag = null;
			searfragnullstat=0;
		}
	}

	//初始化帐单查询信息
	public void initBillFragment(String from,String to,String carType)
	{
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// Removing the previous instance and clearing the reference forces a new fragment with
		// the given from/to/carType on every call.
		if (billFragment != null)
		{
			fragmentTransaction.remove(billFragment);
		}
		billFragment = null;
			if (billFragment == null)
			{
				billFragment = new TruckBillFragmentList();
				Bundle bundle = new Bundle();
				bundle.putString("hostname", hostname);
				bundle.putInt("port", port);
				bundle.putString("username", username);
				bundle.putString("userguid", userguid);
				bundle.putString("from", from);
				bundle.putString("to", to);
				bundle.putString("carType", carType);
				bundle.putString("doflag", "1");
				billFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.Tfragment_container, billFragment);
			}
		hideAllFragment(fragmentTransaction);
		fragmentTransaction.show(billFragment);
		fragmentTransaction.commit();
	}

	//初始化会员信息
	private void initMyFragment()
	{
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		if (myFragment == null)
		{
			myFragment = new MyFragment();
			Bundle bundle = new Bundle();
			bundle.putString("hostname", hostname);
			bundle.putInt("port", port);
			bundle.putString("username", username);
			bundle.putString("userguid", userguid);
			// doflag goes in as an int here, while the other fragments receive the string "1", so
			// the receiving side has to read it with getInt.
			bundle.putInt("doflag", 1);
			myFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.Tfragment_container, myFragment);
		}
		hideAllFragment(fragmentTransaction);
		fragmentTransaction.show(myFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Fragments are created lazily, so each is hidden only if it exists; callers run this before
	 * their own show call, because a hide placed after the show in the same transaction would
	 * leave the target hidden.
	 */
	private void hideAllFragment(FragmentTransaction fragmentTransaction)
	{
		if (goodsFragment != null)
		{
			fragmentTransaction.hide(goodsFragment);
		}
		if (billFragment != null)
		{
			fragmentTransaction.hide(billFragment);
		}
		if (makeroadfrag != null)
		{
			fragmentTransaction.hide(makeroadfrag);
		}
		if (myFragment != null)
		{
			fragmentTransaction.hide(myFragment);
		}
	}

	private void setSelected()
	{
		mTextView1.setSelected(false);
		mTextView2.setSelected(false);
		mTextView3.setSelected(false);
	}

	/**
	 * Opens a new socket with a 3000 ms connect timeout, writes one SysData with unit flag "unit1"
	 * and search flag "63", and closes without reading a reply; any failure is printed and
	 * ignored, so the screen still opens.
	 */
	private void addGoodsViewCount()
	{
		try
		{
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = socket.getOutputStream();
			// The object output stream is built before the input stream because the
			// ObjectInputStream constructor blocks until it reads the peer's stream header; if the
			// server also waits for our header, the reverse order would leave both sides waiting.
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData pd = new SysData();
			pd.setUnitflag("unit1");
			pd.setSearchflag("63");
			oos.writeObject(pd);
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			socket.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	 /**
	  * The Handler is created on the main thread along with the activity, so timerun runs on that
	  * thread.
	  */
	 Handler timeHandle = new Handler(); 
	  Runnable   timerun = new Runnable() {
		     public void run() {
		    	 roaddatalists=mrd.getMakeRoadInfo(hostname, port, userguid);
		    	 boolean areladvoice=false;
		    	 // Counts are compared position by position up to the shorter list; for example,
		    	 // last gcounts [3, 5] and new [3, 6] stop at index 1 because 6 > 5, and any extra
		    	 // rows in either list are ignored.
		    	 for(int i=0;i<lastroaddatalists.size()&&i<roaddatalists.size();i++){
		    		 if(Integer.parseInt(roaddatalists.get(i).get("gcount").toString())>Integer.parseInt(lastroaddatalists.get(i).get("gcount").toString())){
		    			 areladvoice=true;
		    			 break;
		    		 } 
		    	 }
		    	 // The new list becomes the baseline whether or not a rise was found, so one
		    	 // increase triggers the alert on only one pass.
		    	 lastroaddatalists=roaddatalists;
		    	 if(areladvoice){
					try {
						// The alert file is opened from the app's assets and passed to
						// AudioBroadCast; a failure here only prints a stack trace, and the poll
						// is still reposted.
						AssetFileDescriptor assetFileDescriptor =
								getResources().getAssets().openFd("zousasound.mp3");
			    	  	AudioBroadCast audioBroad=new AudioBroadCast(assetFileDescriptor);
		          } catch (Exception e) {
			         e.printStackTrace();
		          }
		    	 }
		      // Reposting at the end keeps the poll going every 30000 ms on the main thread until
		      // onDestroy removes it; each pass runs a blocking network fetch there.
		      timeHandle.postDelayed(this, 30000);
		     }
	 };
}
