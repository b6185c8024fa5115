/*
 * Shows a list of goods bills, one map per row, and wires three click actions on each row. getView
 * inflates the row layout, fills its text views from the row's map, and loads the sender's photo.
 * The detail button passes the bill guid to the OnItemClickListener given to
 * setOnItemClickListener, so that listener must be set before any detail tap. The accept button
 * first checks the user's profile with addUserInfo, then sends the accept request through
 * TruckGoodsAndBillCla and shows a dialog for the result. The phone icon dials the owner. Host,
 * port and user identity come from the constructor and are shared by the photo URL and the
 * handlers.
 */
package com.elvivio.reg;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.landerex.pack.ImageLoadTask;
import com.landerex.pack.MessagePartInfoManage;
import com.landerex.pack.RadiousBitmap;
import com.elvivio.view.TruckSearGoodsFragmentList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TruckGoodsAdapter extends BaseAdapter{
	private int resource;
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener=onItemClickListener;
	}
	private Context context;
	/**
	 * getCount and getItem index this list directly, so it must be non-null whenever the list view
	 * asks the adapter for rows.
	 */
	public List<Map<String, Object>> dataList;
	private String hostname;
	private int port;
	private String userguid;
	private String username;
	/**
	 * Sets the accept button's visibility: "1" shows it, and any other non-empty value hides it.
	 * Null or empty leaves the visibility from the layout file.
	 */
	private String doflag;
	
	
	
	/**
	 * Leaves doflag null, so the accept button keeps the visibility set in its layout.
	 */
	public TruckGoodsAdapter(Context context,List<Map<String, Object>> dataList,int resource,String hostname,int port,String userguid,String username) {
		this.context = context;
		this.dataList=dataList;
		this.resource=resource;
		this.hostname=hostname;
		this.port=port;
		this.userguid=userguid;
		this.username=username;
	}
	public TruckGoodsAdapter(Context context,List<Map<String, Object>> dataList,int resource,String hostname,int port,String userguid,String username,String doflag) {
		this.context = context;
		this.dataList=dataList;
		this.resource=resource;
		this.hostname=hostname;
		this.port=port;
		this.userguid=userguid;
		this.username=username;
		this.doflag=doflag;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids change when rows are removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Util util = null;
		
		View view = null;
		if(null!=dataList&&dataList.size()>0){
			util = new Util();
			view = LayoutInflater.from(context).inflate(resource, null);
			util.truck_searg_gname = (TextView) view.findViewById(R.id.truck_searg_gname);
			util.truck_searg_gslocation = (TextView) view.findViewById(R.id.truck_searg_gslocation);
			util.truck_searg_gelocation = (TextView) view.findViewById(R.id.truck_searg_gelocation);
			util.truck_searg_infotype = (TextView) view.findViewById(R.id.truck_searg_infotype);
			util.truck_searg_trucktype = (TextView) view.findViewById(R.id.truck_searg_trucktype);
			util.truck_searg_paytype = (TextView) view.findViewById(R.id.truck_searg_paytype);
			
			util.truck_goods_uguid = (TextView) view.findViewById(R.id.truck_goods_uguid);
			// The row index is kept as a tag on the guid view. revbillclick parses this tag back
			// with Integer.parseInt to know which row to remove.
			util.truck_goods_uguid.setTag(position);
			
			util.truck_goods_pictpath = (TextView) view.findViewById(R.id.truck_goods_pictpath);
			util.truck_searg_gpict = (RadiousBitmap) view.findViewById(R.id.truck_searg_gpict);
			
			util.senduserrname = (TextView) view.findViewById(R.id.senduserrname);
			
			
			util.truck_goods_revbill = (Button) view.findViewById(R.id.truck_goods_revbill);
			// For example, doflag "0" hides the button and "1" shows it. With doflag null the
			// button is never touched.
			if(doflag!=null&&!doflag.equals("")){
				if(doflag.equals("1")){
					util.truck_goods_revbill.setVisibility(View.VISIBLE);
				}else{
					util.truck_goods_revbill.setVisibility(View.GONE);
				}
			}
			
			util.truck_goods_detail = (Button) view.findViewById(R.id.truck_goods_detail);
			util.truck_searg_phone = (ImageView) view.findViewById(R.id.truck_searg_phone);
			util.truck_searg_price = (TextView) view.findViewById(R.id.truck_searg_price);
			util.truck_searg_date = (TextView) view.findViewById(R.id.truck_searg_date);
			util.truck_goods_gownphone = (TextView) view.findViewById(R.id.truck_goods_gownphone);
			util.goodsviewcount = (TextView) view.findViewById(R.id.goodsviewcount);
			
			Map<String, Object> map = dataList.get(position);
			// gownhisgname, uphoto, suname and viewcount are dereferenced without a null check, so
			// each row map must contain these keys. The other values are cast to String and may be
			// null.
			if(!map.get("gownhisgname").toString().equals("")){
				util.truck_searg_gname.setText((String) map.get("gownhisgname"));
			}else{
				util.truck_searg_gname.setVisibility(View.GONE);
			}
			
			util.truck_searg_gslocation.setText((String) map.get("goodslocation"));
			util.truck_searg_gelocation.setText((String) map.get("goodelocation"));
			util.truck_searg_infotype.setText((String) map.get("gownhisgminfo"));
			util.truck_goods_uguid.setText((String) map.get("gownhisbillguid"));
			util.truck_searg_trucktype.setText((String) map.get("gownhistrucktype"));
			util.truck_searg_paytype.setText((String) map.get("gownhispaytype"));
			util.truck_goods_pictpath.setText((String) map.get("gownhispictpath"));
			util.truck_searg_price.setText((String) map.get("gownselftranprice"));
			util.truck_searg_date.setText((String) map.get("gownhisbregdate"));
			util.truck_goods_gownphone.setText((String) map.get("gownphone"));
			// A load task is created for every row but runs only when uphoto is non-empty.
			// Otherwise the image view keeps the picture from the layout.
			ImageLoadTask task = new ImageLoadTask(context,util.truck_searg_gpict);
			if(!map.get("uphoto").equals("")){
				// The URL uses only hostname and a fixed path. The socket port plays no part in
				// it.
				task.execute("http://"+hostname+"/transweb/webapp/yatransserver/userphoto/"+map.get("uphoto").toString());  
			}
			util.senduserrname.setText(map.get("suname").toString());
			util.goodsviewcount.setText(map.get("viewcount").toString());
			util.truck_goods_revbill.setOnClickListener(new revbillclick(util,util.truck_goods_uguid));
			util.truck_goods_detail.setOnClickListener(new showbillclick(util,util.truck_goods_uguid));
			// The number is captured now from the label text, with the "电话:" prefix removed. For
			// example, "电话:12345" becomes "12345".
			util.truck_searg_phone.setOnClickListener(new callphoneclick(util.truck_goods_gownphone.getText().toString().replace("电话:","")));
			view.setTag(util);
		}else{
			util = (Util) view.getTag();
		}
		return view;
	}
	/**
	 * Places a direct call to the captured number.
	 */
	class callphoneclick implements View.OnClickListener {
		
			private String phone;
			
			public callphoneclick(String phone){
				this.phone=phone;
			}
			@Override
			public void onClick(View v) {
				// From API 23 on, the call is placed only if CALL_PHONE is already granted.
				// Otherwise the tap does nothing and no permission request is made. Below API 23
				// the permission comes with install, so the call is made directly.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) { 
	                      Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
	                      context.startActivity(intent);
	                }
				}else{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
	                context.startActivity(intent);
				}
		        
			}
		
	}
	/**
	 * Reports the bill guid to the adapter's OnItemClickListener at click time.
	 */
	class showbillclick implements View.OnClickListener {
		private TextView tv;
		private Util util;
		
		public showbillclick(Util util,TextView tv){
			this.util=util;
			this.tv=tv;
		}
		@Override
		public void onClick(View arg0) {
			// tv itself carries the id truck_goods_uguid, so findViewById returns tv, and the guid
			// is read from it. The position argument is always 0, not the row index.
			onItemClickListener.onItemClick(arg0,((TextView)tv.findViewById(R.id.truck_goods_uguid)).getText().toString(), 0);
		}
		
	}	
	/**
	 * Accepts the row's bill for the current user.
	 */
	class revbillclick implements View.OnClickListener {
		private TextView tv;
		private Util util;
		//用户预订单
		public revbillclick(Util util,TextView tv){
			this.util=util;
			this.tv=tv;
		}
		@Override
		public void onClick(View arg0) {
			//判断个人资料是否完整
			if(TruckGoodsAdapter.this.addUserInfo()){
				TruckGoodsAndBillCla truckgoodsandbillcla=new TruckGoodsAndBillCla();
				//1--接收成功 2--等待货主接单 
				int backint=truckgoodsandbillcla.TruckReciveBill(hostname, port, userguid,tv.getText().toString(), username);
				// Only results 1 and 2 produce a dialog. 0, which TruckReciveBill returns on any
				// network or stream exception, and any other value leave the tap with no visible
				// response.
				if(backint==1){
				    myMessageDialog(TruckGoodsAdapter.this.context.getResources().getString(R.string.tellinfotitle), TruckGoodsAdapter.this.context.getResources().getString(R.string.subsuccessregname));
                    // On success the row index and bill guid are passed to a newly created
                    // TruckSearGoodsFragmentList, with an empty string as the third argument.
                    new TruckSearGoodsFragmentList().delViewItem(Integer.parseInt(tv.getTag().toString()),this.util.truck_goods_uguid.getText().toString(),"");
				}
				if(backint==2){
					myMessageDialog(TruckGoodsAdapter.this.context.getResources().getString(R.string.tellinfotitle), TruckGoodsAdapter.this.context.getResources().getString(R.string.waitgownregname));
				}
			}else{
				//提示用户完善用户资料
				new AlertDialog.Builder(context).setTitle(R.string.tellinfotitle).setMessage(R.string.pleasepleteselfinfo)
				   .setNegativeButton(R.string.dialogregbtname, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//进入跳转页面
						Bundle bundle=new Bundle();
						 // TruckReginfoSetActivity receives the connection data, a list holding
						 // username then userguid in that order, and autotype 1.
						 bundle.putString("hostname", hostname);
	     	  	    	 bundle.putInt("port", port);
	     	  	    	 ArrayList<String> ulist=new ArrayList<String>();
		      	  	     ulist.add(username);
		      	  	     ulist.add(userguid);
		      	  	     bundle.putStringArrayList("ulist", ulist);
	     	  	    	 bundle.putInt("autotype", 1);
	     	  	    	 Intent intent=new Intent(context, TruckReginfoSetActivity.class);
	     	  	    	 intent.putExtras(bundle);
	     	  	    	 context.startActivity(intent);
					}
				   }).show();
				
			}
			
		}
		
	}
	/**
	 * Shows a plain message dialog. Its single button has an empty listener, and the dialog closes
	 * through AlertDialog's default button behaviour.
	 */
	private void myMessageDialog(String titlename,String messagename){
		new AlertDialog.Builder(context).setTitle(titlename).setMessage(messagename)
		   .setNegativeButton(R.string.dialogregbtname, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		   }).show();
	}
	/**
	 * Holds the views of one row so the click handlers can reach them.
	 */
	class Util {
		TextView truck_searg_gname;
		TextView truck_searg_gminfo;
		TextView truck_searg_gslocation;
		TextView truck_searg_gelocation;
		TextView truck_searg_infotype;
		TextView truck_searg_trucktype;
		TextView truck_searg_paytype;
		TextView truck_goods_uguid;
		TextView truck_goods_pictpath;
		TextView truck_searg_price;
		TextView truck_searg_date;
		
		RadiousBitmap truck_searg_gpict;
		TextView senduserrname;
		//手机号
		TextView truck_goods_gownphone;
		//接单
		Button truck_goods_revbill;
		//货物详情
		Button truck_goods_detail;
		ImageView truck_searg_phone;
		TextView goodsviewcount;
		
		
	}
	//用户是否完善用户信息
	private boolean addUserInfo(){
		boolean boo=true;
		MessagePartInfoManage msgPartManage=new MessagePartInfoManage();
		//车主个人信息
		List<Object> tlist = msgPartManage.getUserInfoByUserguid(hostname, port, userguid);
		if (tlist.get(9)==null||tlist.get(9).toString().equals("")||tlist.get(4)==null||tlist.get(4).toString().equals("")) {
			boo=false;
		}
		return boo;
	}
	/**
	     *  内部监听回调接口 
	     *  */
	    public interface OnItemClickListener {
	        /**
	         * From this adapter, data is the bill guid string and position is always 0.
	         */
	        void onItemClick(View view, Object data, int position);
	        
	    }
}
