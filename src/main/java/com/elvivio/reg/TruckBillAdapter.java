/*
 * Binds the truck driver's bill list to a ListView, where each row shows one map built by
 * TruckBillDetailServer.getHistoryData and offers buttons that depend on the bill status. getView
 * inflates a fresh row, fills a Util holder with its views, and hands that holder to small inner
 * listener classes so each click acts on its own row's bill number. The listeners open the
 * goods-detail and owner-assessment screens, dial the owner, confirm deletion through
 * DelListViewItem, or report completion through TruckGoodsAndBillCla. The connection values given
 * to the constructor are forwarded in intent extras and server calls.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.TruckMyBillManageActivity;
import com.renlebex.self.GownAssecsTruckActivity;
import com.landerex.pack.DelListViewItem;
import com.landerex.pack.ImageLoadTask;
import com.landerex.pack.RadiousBitmap;

import java.util.List;
import java.util.Map;

public class TruckBillAdapter extends BaseAdapter{

	private Context context ;
	/**
	 * The list is public and read on each getCount and getView call, with positions indexing
	 * straight into it.
	 */
	public List<Map<String,Object>> dataList ;
	/**
	 * Layout id inflated for every row.
	 */
	private int resource ;
	private int doflag ;
	private String hostname ;
	private int port ;
	private String userguid ;
	private String username ;
	private DelListViewItem dlvi = null ;
	/**
	 * Only used to set the divider height after a bill is reported complete.
	 */
	private ListView tlistview ;
	public TruckBillAdapter(Context context,List<Map<String,Object>> dataList,int resource,
			String hostname,int port,String userguid,String username,ListView tlistview,int doflag)
	{
		this.context = context ;
		this.dataList = dataList ;
		this.resource = resource ;
		this.hostname = hostname ;
		this.port = port ;
		this.userguid = userguid ;
		this.username =username ;
		this.tlistview = tlistview ;
		this.doflag = doflag ;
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
		// The row position doubles as the item id, so ids do not stay with an item when the list
		// changes.
		return position;
	}
	/**
	 * Holds one row's views so that the listeners created in getView reach the same row's widgets
	 * and bill number text.
	 */
	class Util
	{
		TextView gownselfgname ;			//货物名称
		TextView gown_selftst_billstat ;	//记录运单状态 0：货主未接此单  1：运输中   2：已经完成   
		TextView gownselfgminfo ;			//货运信息
		TextView gownselfprice ;				//货物价格
		TextView gownselfbregdate ;		//发布日期
		TextView gownselfbillguid ;		//订单号
		TextView gownselftrucktype ;		//车型
		TextView gownselfpaytype ;			//付款类型
		TextView gownselfpictpath ;		//图片路径
		TextView gownselftruckuguid ;		//车辆id号
		TextView truck_hisbill_gslocation;	//起始地点
		TextView truck_hisbill_gelocation ;	//目的地点
		TextView gownselfnote ;			//备注信息
		//显示货主图片
		RadiousBitmap gownselfgpict ;
		ImageView ivPhone ;
		Button truck_goods_detail ;		//货源详情
		Button truck_bill_complete ;		//运单完成按钮
		ImageView truck_billmang_del ;	//删除运单信息
		
		TextView truckselfhisbphone ;		//用户电话
		TextView truckhzrealname ;			//货主用户
		
		TextView gownselfbstat ;
		TextView gownselftborevtruck ;
		TextView gownselftbotrucklevel ;
		TextView gownselftbotruckphone ;
		TextView gownselftbotruckrealname ;
		TextView gownselftbotruckuguid ;
		LinearLayout gownshowrevtruck ;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		Util util = new Util() ;
		// convertView is ignored and a new row is always inflated, so every holder and listener
		// belongs to exactly one freshly built row.
		convertView = LayoutInflater.from(context).inflate(resource,null) ;
		
		
		util.gownselfgname = (TextView) convertView.findViewById(R.id.gownselfgname) ;			//货物名称
		util.gown_selftst_billstat = (TextView) convertView.findViewById(R.id.gown_selftst_billstat) ;	//记录运单状态
		util.gownselfgminfo = (TextView) convertView.findViewById(R.id.gownselfgminfo) ;			//货运信息
		util.gownselfnote = (TextView) convertView.findViewById(R.id.gownselfnote) ;				//备注信息
		
		util.gownselfprice = (TextView) convertView.findViewById(R.id.gownselfprice) ;				//货物价格
		util.gownselfbregdate = (TextView) convertView.findViewById(R.id.gownselfbregdate) ;		//发布日期
		
		util.gownselfgpict = (RadiousBitmap)convertView.findViewById(R.id.truck_searg_gpict) ;
		
		util.gownselfbillguid = (TextView) convertView.findViewById(R.id.gownselfbillguid) ;		//订单号
		util.gownselftrucktype = (TextView)convertView.findViewById(R.id.gownselftrucktype) ;		//车型
		util.gownselfpaytype = (TextView)convertView.findViewById(R.id.gownselfpaytype) ;			//付款类型
		util.gownselfpictpath = (TextView) convertView.findViewById(R.id.gownselfpictpath) ;		//图片路径
		util.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone) ;
		
		
		util.truckselfhisbphone = (TextView) convertView.findViewById(R.id.truckselfhisbphone) ;		//用户电话
		util.truckhzrealname = (TextView) convertView.findViewById(R.id.truckhzrealname) ;			//货主用户
		
		util.gownselftruckuguid = (TextView) convertView.findViewById(R.id.gownselftruckuguid) ;		//车辆id号
		
		util.truck_hisbill_gslocation = (TextView) convertView.findViewById(R.id.truck_hisbill_gslocation) ;	//起始地点
		util.truck_hisbill_gelocation = (TextView) convertView.findViewById(R.id.truck_hisbill_gelocation) ;	//目的地点
		util.truck_bill_complete = (Button) convertView.findViewById(R.id.truck_bill_complete) ;				//完成运单
		util.truck_bill_complete.setOnClickListener(new billcomplete(util)) ;
		util.truck_goods_detail = (Button) convertView.findViewById(R.id.truck_goods_detail) ;				//货源详情
		// The detail listener reads the bill number from the TextView at click time, after it has
		// been filled below.
		util.truck_goods_detail.setOnClickListener(new showbillclick(util,util.gownselfbillguid)) ;
		util.truck_billmang_del = (ImageView) convertView.findViewById(R.id.truck_billmang_del) ;	//删除运单信息
		
		Map<String,Object> obj = dataList.get(position) ;
		
		// gownhisgname must be present; the server stores an empty string rather than null, and an
		// empty name hides the view.
		if(!obj.get("gownhisgname").toString().equals("")){
			util.gownselfgname.setText((String) obj.get("gownhisgname")) ;				//货物名称
		}else{
			util.gownselfgname.setVisibility(View.GONE) ;
		}
		util.gownselfgminfo.setText((String) obj.get("gownhisgminfo")) ;			//货运信息
		if(obj.get("gownhisnote") == null || obj.get("gownhisnote").toString().equals(""))
		{
			util.gownselfnote.setVisibility(View.GONE) ;
		}else{
			// The note is shown with a "备注:" label, and a null or empty note hides the view.
			util.gownselfnote.setText("备注:"+(String) obj.get("gownhisnote")) ;			//备注信息
		}
		util.gownselfbregdate.setText((String) obj.get("gownhisbregdate")) ;		//发布日期
		util.gownselfbillguid.setText((String) obj.get("gownhisbillguid")) ;		//订单号
		util.gownselftrucktype.setText((String) obj.get("gownhistrucktype")) ;		//车型
		util.gownselfpaytype.setText((String) obj.get("gownhispaytype")) ;			//付款类型
		util.gownselfpictpath.setText((String) obj.get("gownhispictpath")) ;		//图片路径
		
		Log.e("info",obj.get("gownselftbstat")+"---------") ;
		
		//这里在确定哪个view 需要点击,首先确定当前运单是否为以完成运单的，其次需要确定当前运单是否点击完成按钮了
		if(obj.get("gownselftbstat") != null)
		{
			if(String.valueOf(obj.get("gownselftbstat")).equals("2")) //这里时已经完成的运单
			{
				util.gown_selftst_billstat.setText("运单状态:已完成") ;
				util.truck_billmang_del.setVisibility(View.VISIBLE) ;		//删除按钮可见
				util.truck_bill_complete.setVisibility(View.GONE) ;
				if(String.valueOf(obj.get("assessgown")).equals("0")){	//未评价货主时可评价
					convertView.findViewById(R.id.truck_assess_gown).setVisibility(View.VISIBLE) ;
					convertView.findViewById(R.id.truck_assess_gown).setOnClickListener(new accessGoodsOwn(util)) ;
				}
			}else if(String.valueOf(obj.get("gownselftbstat")).equals("1")){
				util.gown_selftst_billstat.setText("运单状态:运输中") ;
				util.truck_bill_complete.setVisibility(View.VISIBLE) ;
			}else{//其他状态
				util.gown_selftst_billstat.setText("运单状态:货主未同意接单") ;
				util.truck_bill_complete.setVisibility(View.GONE) ;
				util.truck_billmang_del.setVisibility(View.VISIBLE) ;
			}
		}else{//这里未开始运输的订单
			util.gown_selftst_billstat.setText("运单状态:货主未同意接单") ;
			util.truck_bill_complete.setVisibility(View.GONE) ;
		}
		
		//删除该运单信息
		util.truck_billmang_del.setOnClickListener(new delItem(util,position,String.valueOf(obj.get("gownselftbstat")))) ;		//添加删除事件处理
		
		// This is empty for a zero or missing price, so the price view then shows nothing.
		util.gownselfprice.setText((String) obj.get("gownselftranprice")) ;			//货物价格
		// The truck id is set only when present; otherwise the view is left unset.
		if(obj.get("gownselfttguid") != null)
		{
			util.gownselftruckuguid.setText(obj.get("gownselfttguid").toString()) ;		//车辆id号
		}
		
		// These keys, plus hzphone, truckhzrealname and suphoto, are dereferenced without null
		// checks; getHistoryData puts all of them into every record.
		util.truck_hisbill_gslocation.setText(obj.get("truckloadslocal").toString()) ;		//起始地点
		util.truck_hisbill_gelocation.setText(obj.get("truckunloadlocal").toString()) ;
		
		//给用户添加电话和真实姓名
		util.truckselfhisbphone.setText(obj.get("hzphone").toString()) ;
		// The stored phone carries a "电话:" prefix, which is removed so that the tel: URI holds
		// only the number.
		util.ivPhone.setOnClickListener(new callphoneclick(util.truckselfhisbphone.getText().toString().replace("电话:",""))) ;
		util.truckhzrealname.setText(obj.get("truckhzrealname").toString()) ;
		
		//开始加载服务器图片
		ImageLoadTask ilt = new ImageLoadTask(context,util.gownselfgpict) ;
		// The photo is requested only for a non-empty file name; otherwise no load is started.
		if(!obj.get("suphoto").toString().equals(""))
		{
			ilt.execute("http://"+this.hostname+"/transweb/webapp/yatransserver/userphoto/"+obj.get("suphoto").toString()) ;
		}
		
			
		convertView.setTag(util) ;
		
		return convertView;
	}
	//新增拨打电话监听
	class callphoneclick implements View.OnClickListener
	{
		private String phone ;
		public callphoneclick(String phone)
		{
			this.phone = phone ;
		}
		@Override
		public void onClick(View v) {
			
			// From API 23 the call starts only if CALL_PHONE is already granted, and otherwise the
			// click does nothing; earlier versions grant it at install, so the call starts
			// directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"+phone));
					context.startActivity(intent);
				}
			}else{
				//直接拨号
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:"+phone));
				context.startActivity(intent);
			}

		}
	}
	//删除运单
	class delItem implements View.OnClickListener
	{
		/**
		 * The row position and status text are captured at bind time and passed to the delete
		 * handler, together with the bill number read from the row when the user confirms.
		 */
		private Util util ;
		private int index ;
		private String bstateflag ;
		public delItem(Util util,int index,String bstateflag)
		{
			this.util = util ;
			this.index = index ;
			this.bstateflag = bstateflag ;
		}
		@Override
		public void onClick(View v)
		{
			new AlertDialog.Builder(context).setTitle("提示信息").setMessage("确认删除该运单").setPositiveButton("确认", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Each confirm creates a new TruckMyBillManageActivity and calls it through
					// DelListViewItem with the index, the bill number and the status flag.
					dlvi = new TruckMyBillManageActivity() ;
					dlvi.delViewItem(index, util.gownselfbillguid.getText().toString(),bstateflag) ;
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss() ;
				}
			}).show() ;
		}
	}

	class accessGoodsOwn implements View.OnClickListener{
		private Util util ;
		public accessGoodsOwn(Util util) {
			this.util = util ;
		}
		@Override
		public void onClick(View v) {
			
			// Both the userguid and billguid extras carry the row's bill number, and doflag is
			// sent as the int 1.
			Intent intent = new Intent(TruckBillAdapter.this.context,GownAssecsTruckActivity.class) ;
			Bundle bundle = new Bundle() ;
			bundle.putString("hostname",hostname) ;
			bundle.putInt("port", port) ;
			bundle.putString("userguid", util.gownselfbillguid.getText().toString()) ;
			bundle.putInt("doflag",1) ;
			bundle.putString("billguid", util.gownselfbillguid.getText().toString()) ;
			intent.putExtras(bundle) ;
			context.startActivity(intent) ;
		}
	}
	//完成运单，通知服务器
	class billcomplete implements View.OnClickListener{
		private Util util ;
		public billcomplete(Util util) {
			this.util =  util;
		}

		@Override
		public void onClick(View v) {
			
			//这里时运单完成之后
			util.truck_billmang_del.setVisibility(View.VISIBLE) ;
			util.truck_bill_complete.setVisibility(View.GONE) ;
			TruckGoodsAndBillCla tgbc = new TruckGoodsAndBillCla() ;
			// This request is synchronous, and only a return value of 2 marks the row as
			// delivered.
			int returnflag = tgbc.truckBillComplete(hostname,port,userguid,util.gownselfbillguid.getText().toString()) ;
			if(returnflag == 2)
			{
				util.gown_selftst_billstat.setText("订单已送达") ;
				util.truck_bill_complete.setVisibility(View.GONE) ;
				util.truck_billmang_del.setVisibility(View.VISIBLE) ;
				
				// The divider height is set on the shared ListView, so it affects all rows.
				tlistview.setDividerHeight(10) ;
			}
		}
	}
	//显示货源详情
	class showbillclick implements View.OnClickListener
	{
		private Util util ;
		private TextView tv ;
		public showbillclick(Util util,TextView tv)
		{
			this.util = util ;
			this.tv = tv ;
		}
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(TruckBillAdapter.this.context,TruckGoodsDetailActivity.class) ;
			Bundle bundle = new Bundle() ;
			bundle.putString("hostname", hostname) ;
			bundle.putInt("port", port) ;
			bundle.putString("username",username) ;
			bundle.putString("userguid",userguid) ;
			// doflag is stored as the String "0", so getInt on that key would return its default.
			bundle.putString("billguid",tv.getText().toString()) ;
			bundle.putString("doflag","0") ;
			intent.putExtras(bundle) ;
			context.startActivity(intent) ;
		}
	}
}
