/*
 * Runs the search screen where a truck or cargo owner picks a start point, destination and truck
 * type, then hands the search to the hosting activity. Connection settings and the user id arrive
 * through the fragment arguments. Each server exchange opens a new socket, writes one SysData
 * request, reads one SysData reply and closes. Two background tasks load the banner's flip
 * interval and its image names when events are wired. Picker activities return their choices
 * through onActivityResult, which fills the three text fields.
 */
package com.example.yatransportandroidclient.searchgoods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yatransportandroidclient.GownTruckTypeSElActivity;
import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.widget.BrannerView;
import com.renlebex.pack.GoodsOwnMainActivity;
import com.landerex.pack.MyLocalGridActivity;
import com.landerex.pack.SysData;
import com.elvivio.reg.TruckMainManageActivity;
import com.velvarel.bean.Roads;
import com.velvarel.db.dao.RoadHistoryDao;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class TruckSearchGoodsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Server host and port, taken from the arguments; used for every socket below and passed on to
	 * the picker activities.
	 */
	private String hostname;
	private int port;
	private String userguid;
	private String username;
	/**
	 * Base URL for banner images; each image name from the server is appended to it.
	 */
	private String webpath;
	private String doflag;//是货主还是卡车主 用于区分查询货运 0 货主 1卡车主

	public TruckSearchGoodsFragment() {

	}
	
	@Override
	public int getLayout() {
		return R.layout.fragment_truck_search_goods;
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// Always returns null; the layout id is supplied by getLayout.
		return null;
	}

	@SuppressLint("NewApi") @Override
	public void initView() {
		// Requires arguments holding hostname, port, userguid, username and doflag; if no
		// arguments were set, the first getString throws.
		Bundle bundle = getArguments();
		hostname = bundle.getString("hostname");
		port = bundle.getInt("port");
		userguid = bundle.getString("userguid");
		username = bundle.getString("username");
		doflag = bundle.getString("doflag");
		webpath = "http://"+this.hostname+"/transweb/webapp/yatransserver/uploadBinner/";
	}

	@Override
	public void initEvent() {
		$(R.id.imgHistory).setOnClickListener(this);
		$(R.id.txtFrom).setOnClickListener(this);
		$(R.id.txtTo).setOnClickListener(this);
		$(R.id.txtCarType).setOnClickListener(this);
		$(R.id.btnSearch).setOnClickListener(this);
		// The two tasks run independently, so the interval and the images may arrive in either
		// order.
		new LoadAdverLoopTime().execute();
		new LoadAdver().execute();
		
	}
	
	/**
	 * 循环切换时间间隔
	 */
	class LoadAdverLoopTime extends AsyncTask<String, String, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 when the connection, the write or the read fails, which leaves the banner's
			// default interval in place.
			int timeflip = 0;
			try {
				Socket socket = new Socket();
				 // The connect attempt is abandoned after 3000 ms.
				 socket.connect(new InetSocketAddress(hostname,port),3000);
				 OutputStream ops = socket.getOutputStream();
			     ObjectOutputStream oos = new ObjectOutputStream(ops);
			     InputStream ips = socket.getInputStream();
			     // ObjectInputStream's constructor waits for the peer's stream header, so the
			     // output stream, which sends this side's header, is created first.
			     ObjectInputStream ois = new ObjectInputStream(ips);
			     SysData sysData = new SysData();
			     sysData.setUnitflag("unit1");
			     sysData.setSearchflag("43");
			     oos.writeObject(sysData);
			     SysData sysDataFromS = (SysData)ois.readObject();
			     // The reply's bkresult is read as a number of seconds.
			     timeflip = sysDataFromS.getBkresult();
			     oos.flush();
			     oos.close();
			     ops.flush();
			     ops.close();
			     ois.close();
			     ips.close();
			     socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return timeflip;
		}

		@SuppressLint("NewApi") @Override
		protected void onPostExecute(Integer result) {
			// Only a positive value is applied; for example 5 becomes 5000 ms, while 0 keeps the
			// banner's 6000 ms.
			if(result>0){
				((BrannerView)$(R.id.brannerView)).setFlipInterval(result*1000);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 加载广告
	 */
	class LoadAdver extends AsyncTask<String, String, List<Object>>{

		@Override
		protected List<Object> doInBackground(String... arg0) {
			// Stays empty on any failure, so onPostExecute then leaves the current banner images
			// alone.
			List<Object> advlist = new ArrayList<Object>();
			try {
				Socket socket = new Socket();
				 socket.connect(new InetSocketAddress(hostname,port),3000);
				 OutputStream ops = socket.getOutputStream();
			     ObjectOutputStream oos = new ObjectOutputStream(ops);
			     InputStream ips = socket.getInputStream();
			     ObjectInputStream ois = new ObjectInputStream(ips);
			     SysData sysData = new SysData();
			     sysData.setUnitflag("unit1");
			     sysData.setSearchflag("30");
			     sysData.setDoflag(2);
			     oos.writeObject(sysData);
			     SysData sysDataFromS = (SysData)ois.readObject();
			     // Each element of bklist is treated as an image name relative to webpath.
			     advlist = sysDataFromS.getBklist();
			     oos.flush();
			     oos.close();
			     ops.flush();
			     ops.close();
			     ois.close();
			     ips.close();
			     socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return advlist;
		}

		@SuppressLint("NewApi") @Override
		protected void onPostExecute(List<Object> result) {
			if(result.size()>0){
				((BrannerView)$(R.id.brannerView)).clear();
				for(Object o:result){
					((BrannerView)$(R.id.brannerView)).add(webpath+o);
				}
			}
			super.onPostExecute(result);
		}
		
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgHistory:
			// Request code 5 is matched in onActivityResult against RESULT_OK.
			startActivityForResult(new Intent(this.getActivity(),HistoryRoadActivity.class),5);
			break;
		case R.id.txtFrom:
			Intent fromintent = new Intent(this.getActivity(),MyLocalGridActivity.class);
			Bundle frombundle = new Bundle();
			frombundle.putString("hostname", hostname);
			frombundle.putInt("port", port);
			// flag 1 marks the start point and flag 2 the destination; the request codes 1 and 2
			// tell the results apart later.
			frombundle.putInt("flag", 1);
			frombundle.putInt("localselflag", 2);
			fromintent.putExtras(frombundle);
			startActivityForResult(fromintent,1);
			break;
		case R.id.txtTo:
			Intent tointent = new Intent(this.getActivity(),MyLocalGridActivity.class);
			Bundle tobundle = new Bundle();
			tobundle.putString("hostname", hostname);
			tobundle.putInt("port", port);
			tobundle.putInt("flag", 2);
			tobundle.putInt("localselflag", 2);
			tointent.putExtras(tobundle);
			startActivityForResult(tointent,2);
			break;
		case R.id.txtCarType:
			Intent cartypeintent = new Intent(this.getActivity(),GownTruckTypeSElActivity.class);
	        Bundle cartypebundle = new Bundle();   
	        cartypebundle.putString("hostname", hostname);
	        cartypebundle.putInt("port", port);  
	        cartypeintent.putExtras(cartypebundle);
	        // Request code 4 pairs with result code 6 in onActivityResult.
	        startActivityForResult(cartypeintent, 4);
			break;
		case R.id.btnSearch:
			String from = ((TextView)$(R.id.txtFrom)).getText().toString();
			String to = ((TextView)$(R.id.txtTo)).getText().toString();
			String cartype = ((TextView)$(R.id.txtCarType)).getText().toString();
			// The search goes ahead if any one of the three fields has text.
			if(TextUtils.isEmpty(from)&&TextUtils.isEmpty(to)&&TextUtils.isEmpty(cartype)){
				Toast toast = Toast.makeText(this.getActivity(), "至少填写一项",Toast.LENGTH_LONG);
		    	toast.show();
			}else{
				// When the box is ticked, the route is written to the local history that the
				// history screen lists.
				if(((CheckBox)$(R.id.chbSaveRoad)).isChecked()){
					//把路途文件保存至本地
					RoadHistoryDao road = new RoadHistoryDao();
					Roads roads = new Roads();
					roads.setFrom(from);
					roads.setTo(to);
					roads.setCarType(cartype);
					road.save(roads);
				}
				try {
				    List<Object> condationlist = new ArrayList<Object>();
					// The server reads the conditions by position: user id, start, destination,
					// truck type.
					condationlist.add(userguid);
					condationlist.add(from);
					condationlist.add(to);
					condationlist.add(cartype);
				    //查询货源
					 Socket socket = new Socket();
					 // A failure anywhere in this exchange is only printed, and the hand-off to
					 // the host activity below still happens.
					 socket.connect(new InetSocketAddress(hostname,port),3000);
					 OutputStream ops = socket.getOutputStream();
				     ObjectOutputStream oos = new ObjectOutputStream(ops);
				     InputStream ips = socket.getInputStream();
				     ObjectInputStream ois = new ObjectInputStream(ips);
				     SysData sysData = new SysData();
				     sysData.setUnitflag("unit1");
				     sysData.setSearchflag("47");
				     sysData.setCondationlist(condationlist);
				     oos.writeObject(sysData);
				     SysData sysDataFromS = (SysData)ois.readObject();
				     oos.flush();
				     oos.close();
				     ops.flush();
				     ops.close();
				     ois.close();
				     ips.close();
				     socket.close();
				     
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The host activity must match doflag: "1" needs a TruckMainManageActivity and "0"
				// a GoodsOwnMainActivity, or the cast throws.
				if(doflag.equals("1")){
					((TruckMainManageActivity)getActivity()).initBillFragment(from,to,cartype);
				}
				if(doflag.equals("0")){
					((GoodsOwnMainActivity)getActivity()).initBillFragment(from,to,cartype);
				}
		
			}
			((TextView)$(R.id.txtFrom)).setText("");
			((TextView)$(R.id.txtTo)).setText("");
			((TextView)$(R.id.txtCarType)).setText("");
			break;
		}
	}

	@SuppressLint("NewApi") @Override
  	public void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// Each branch needs both the request code and the picker's own result code, so a cancelled
  		// picker changes nothing.
  		super.onActivityResult(requestCode, resultCode, data);
  		//始发地
  		 if(requestCode == 1 && resultCode == 2){
     			// Location pickers return result code 2 with the chosen place under "localstr".
     			String localstr = data.getStringExtra("localstr");
     			((TextView)$(R.id.txtFrom)).setText(localstr);
     		}
   		 //目的地
   		 if (requestCode == 2 && resultCode == 2) {
   			String localstr = data.getStringExtra("localstr");
 			((TextView)$(R.id.txtTo)).setText(localstr);
   		 }
   		 if(requestCode == 4 && resultCode == 6) {
   			// Null entries in either array are skipped and the rest are joined with spaces.
   			String[] bktp = data.getStringArrayExtra("bkTtype");
    		String cart="";
    		for(int j=0;j<bktp.length;j++){
    			if(bktp[j]!=null) {
    				cart += " " + bktp[j].toString();
    				}
    		}
    		String[] bkleng = data.getStringArrayExtra("bkleng");
    		String leng="";
    		for(int n=0;n<bkleng.length;n++){
    			if(bkleng[n]!=null) {
    				leng += " " + bkleng[n].toString();
    				}
    		}
    		// For example, types {"A", null, "B"} and lengths {"9"} give "A B&9"; an empty length
    		// array gives just "A B".
    		if(bkleng.length>0){
    			((TextView)$(R.id.txtCarType)).setText(cart.trim()+"&"+leng.trim());
    		}else{
    			((TextView)$(R.id.txtCarType)).setText(cart.trim());
    		}
   		 }
   		 if(requestCode == 5 && resultCode == Activity.RESULT_OK){
   			 	// The history screen returns the chosen Roads under "data" and all three fields
   			 	// are restored from it.
   			 	Roads roads = (Roads)data.getSerializableExtra("data");
   				((TextView)$(R.id.txtFrom)).setText(roads.getFrom());
 				((TextView)$(R.id.txtTo)).setText(roads.getTo());
 				((TextView)$(R.id.txtCarType)).setText(roads.getCarType());
   		 }
    }

}
