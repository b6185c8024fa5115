/*
 * Binds order-history maps to list rows, keyed as GownHistoryDataServer builds them. Per-row
 * controls open the bill detail screen, open the resend form, dial the driver, or delete the bill
 * through the socket server. Each row's views sit in a Util holder that its listeners capture, so
 * clicks read the row's displayed text rather than the map. Edit mode shows checkboxes that gather
 * holders into deleteList, and deleteSelected deletes them on a background thread. Server deletes
 * use search flag "39" and report through dialogs posted to the UI thread, which requires the
 * context to be an Activity.
 */
package com.renlebex.history.listview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yatransportandroidclient.GownSelfBillNotruckDetailActivity;
import com.example.yatransportandroidclient.R;
import com.renlebex.pack.GownSendHistoryActivity;
import com.renlebex.pack.GownSendInfoActivity;
import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {
	private Context context;
	private int resource;
	private List<Map<String,Object>> dataList;
	/**
	 * Holds the holders of checked rows while edit mode is on; deleteSelected copies it and then
	 * clears it.
	 */
	private List<Util> deleteList =new ArrayList<Util>();
	private boolean isEditModel; 
	private String hostname,userguid,username;
	private int port;
	
	public ListViewAdapter(Context c,List<Map<String,Object>> dl,int res,String hname,int p,String uname,String guid){
		context=c;
		dataList=dl;
		resource=res;
		hostname=hname;
		port=p;
		username=uname;
		userguid=guid;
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Util v=new Util();
		// A fresh row is inflated on every call rather than reusing convertView, so each call
		// builds a new holder and new listeners.
		convertView=LayoutInflater.from(context).inflate(resource, null);
		v.gownhisgname=(TextView) convertView.findViewById(R.id.gownhisgname);
		v.gownhisgminfo=(TextView) convertView.findViewById(R.id.gownhisgminfo);
		v.gownhisbstat=(TextView) convertView.findViewById(R.id.gownhisbstat);
		v.gownhisnote=(TextView) convertView.findViewById(R.id.gownhisnote);
		v.gownhisprice=(TextView) convertView.findViewById(R.id.gownhisprice);
		v.gownhisbregdate=(TextView) convertView.findViewById(R.id.gownhisbregdate);
		v.gownhis_realname=(TextView) convertView.findViewById(R.id.gownhis_realname);
		v.gownhisbaddreset=(TextView) convertView.findViewById(R.id.gownhisbaddreset);
		v.gownhisbillguid=(TextView) convertView.findViewById(R.id.gownhisbillguid);
		v.gownhistrucktype=(TextView) convertView.findViewById(R.id.gownhistrucktype);
		v.gownhispaytype=(TextView) convertView.findViewById(R.id.gownhispaytype);
		v.gownhispictpath=(TextView) convertView.findViewById(R.id.gownhispictpath);
		v.gownhis_truckph=(TextView) convertView.findViewById(R.id.gownhis_truckph);
		v.gownhis_trucknameex=(TextView) convertView.findViewById(R.id.gownhis_trucknameex);
		v.gown_history_slocation=(TextView) convertView.findViewById(R.id.gown_history_slocation);
		v.gown_history_elocation=(TextView) convertView.findViewById(R.id.gown_history_elocation);
		v.gownhistory_billdetail=(TextView) convertView.findViewById(R.id.gownhistory_billdetail);
		v.chbDelete=(CheckBox) convertView.findViewById(R.id.chbDelete);
		v.gownhistory_billdetail.setOnClickListener(new billdetailevent(v));
		v.gownhis_delbill=(TextView) convertView.findViewById(R.id.gownhis_delbill);
		// The row position is stored as an Integer tag. deleteSelected sorts by it, and
		// delbillinfo passes it on as the index to remove.
		v.gownhis_delbill.setTag(position);
		v.gownhis_delbill.setOnClickListener(new delbillclick(v));
		if(isEditModel)
		{
			// The checkbox carries its own holder, so the listener adds and removes that exact
			// object from deleteList.
			v.chbDelete.setTag(v);
			v.chbDelete.setVisibility(View.VISIBLE);
			v.chbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						deleteList.add((Util) buttonView.getTag());	
					}
					else
						deleteList.remove((Util) buttonView.getTag());
				}
			});
		}
		else
			v.chbDelete.setVisibility(View.GONE);
		
		Map<String, Object> map=dataList.get(position);
		// An empty goods name hides the line. Each key read here must be present in the map, or
		// toString throws.
		if(!map.get("gownhisgname").toString().equals(""))
			v.gownhisgname.setText((String) map.get("gownhisgname"));
		else
			v.gownhisgname.setVisibility(TextView.GONE);
		v.gownhisgminfo.setText((String)map.get("gownhisgminfo"));
		v.gownhisbstat.setText((String)map.get("gownhisbstat"));
		// An empty status hides the line; the detail click later checks this same text to pick its
		// mode.
		if(!map.get("gownhisbstat").equals(""))
		{
			
		}
		else
			v.gownhisbstat.setVisibility(TextView.GONE);
		v.gownhisnote.setText((String)map.get("gownhisnote"));
		if(!map.get("gownhisnote").equals(""))
		{
			
		}
		else
			v.gownhisnote.setVisibility(TextView.GONE);
		
		v.gownhisprice.setText((String)map.get("gownhisprice"));
		v.gownhisbregdate.setText((String)map.get("gownhisbregdate"));
		v.gownhisbillguid.setText((String)map.get("gownhisbillguid"));
		v.gownhistrucktype.setText((String)map.get("gownhistrucktype"));
		v.gownhispaytype.setText((String)map.get("gownhispaytype"));
		v.gownhispictpath.setText((String)map.get("gownhispictpath"));
		v.gown_history_slocation.setText((String) map.get("gownhisgsload"));
		v.gown_history_elocation.setText((String) map.get("gownhisgeload"));
		v.gownhis_realname.setText((String)map.get("senduserrealname"));
		v.gownhisbaddreset.setOnClickListener(new updateBillToSend(v));
		if(!map.get("gownhistory_truckphone").toString().equals(""))
			v.gownhis_truckph.setText(map.get("gownhistory_truckphone").toString());
		else
		{
			v.gownhis_truckph.setVisibility(TextView.GONE);
		}
		// The number to dial is recovered by stripping the "司机电话:" prefix from the displayed text.
		v.gownhis_truckph.setOnClickListener(new callphoneclick(v.gownhis_truckph.getText().toString().replace("司机电话:","")));   
		if(map.get("gownhistory_truckname")!=null)
		{
			if(!map.get("gownhistory_truckname").toString().equals(""))
				v.gownhis_trucknameex.setText(map.get("gownhistory_truckname").toString());
			else
				v.gownhis_trucknameex.setVisibility(TextView.GONE);
		}
		else
			v.gownhis_trucknameex.setVisibility(TextView.GONE);
		convertView.setTag(v);
		return convertView;
	}
	/**
	 * View holder for one row; listeners keep a reference to it instead of the position.
	 */
	class Util{
		TextView gownhisgname,gownhisgminfo,gownhisbstat,gownhis_delbill,gownhisbillguid,gownhis_realname;
		TextView gownhisnote,gownhisprice,gownhisbregdate,gownhisbaddreset,gownhis_truckph;
		TextView gownhistrucktype, gownhispaytype,gownhispictpath,gownhis_trucknameex;
		TextView gown_history_slocation,gownhistory_billdetail,gown_history_elocation;
		CheckBox chbDelete;
	}
	//消息提示(删除线程中调用时在UI线程显示)
	private void myMessage(final String title,final String message)
	{
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
						
			}
		}).show();
			}
		});
	}
	class billdetailevent implements View.OnClickListener
	{
		private Util util;
		public billdetailevent(Util u)
		{
			this.util=u;
		}
		@Override
		public void onClick(View view) {
			ArrayList<String> binfolist=new ArrayList<String>();
			binfolist.add(this.util.gownhisgname.getText().toString());
			binfolist.add(this.util.gownhisgminfo.getText().toString());
			binfolist.add(this.util.gownhis_realname.getText().toString());
			Intent intent=new Intent(context,GownSelfBillNotruckDetailActivity.class);
			Bundle bdl=new Bundle(); 
			bdl.putString("hostname", hostname);
			bdl.putInt("port", port);
			bdl.putString("username", username);
			bdl.putString("userguid", userguid);
			bdl.putString("billguid", this.util.gownhisbillguid.getText().toString());
			// Status text is non-empty only for states "1" and "2", so those rows open in
			// "hastruck" mode and all others in "notruck".
			if(this.util.gownhisbstat.getText().toString().equals(""))
				bdl.putString("doflag", "notruck");
			else
				bdl.putString("doflag", "hastruck");
			bdl.putStringArrayList("binfo", binfolist);
			intent.putExtras(bdl);
			context.startActivity(intent);
		}
		
	}
	class callphoneclick implements View.OnClickListener
	{
		private  String phone;
		public callphoneclick(String phone)
		{
			this.phone=phone;
		}
		@Override
		public void onClick(View view) {
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent dialphone=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+this.phone));
			ListViewAdapter.this.context.startActivity(dialphone);
		}
	}
	class updateBillToSend implements View.OnClickListener
	{
		private Util util;
		public updateBillToSend(Util util)
		{
			this.util=util;
		}
		@Override
		public void onClick(View view) {
			 // Opens the send form with the connection details and this row's bill guid.
			 Intent intent=new Intent(ListViewAdapter.this.context,GownSendInfoActivity.class);
			 Bundle bdl=new Bundle(); 
			 bdl.putString("hostname", hostname);
			 bdl.putInt("port", port);
			 bdl.putString("username", username);
			 bdl.putString("userguid", userguid);
			 bdl.putString("billguid", this.util.gownhisbillguid.getText().toString());
			 intent.putExtras(bdl);
			 ListViewAdapter.this.context.startActivity(intent);
		}
		
	}

	//添加一条和历史数据相同的发单消息
	class addBill implements View.OnClickListener{
	private Util util;
	public addBill(Util u)
	{
		this.util=u;
	}
	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("确定发布相同货物吗？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Sends the displayed bill guid with addBillFunc. A result of 1 or
								// more counts as published; 0, including any failure, shows the
								// maintenance message.
								HistoryDataOperater hoper=new HistoryDataOperater();
								int resultf=hoper.addBillFunc(hostname, port, util.gownhisbillguid.getText().toString(), userguid);
								if(resultf>=1)
								{
									myMessage("提示", "货物信息已发布");
								}
								else
								{
									myMessage("提示", "服务器维护中，请稍后再试");
								}
							}
						}).show();
	}
	}
	//删除当前订单的事件
	class delbillclick implements View.OnClickListener
	{
		private Util util;
		public delbillclick(Util u)
		{
			util=u;
		}
		@Override
		public void onClick(View view) {
			// After confirmation, the delete runs on a new thread because delbillinfo does
			// blocking socket I/O.
			new AlertDialog.Builder(context).setTitle("提示").setMessage("确认删除该运单").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new Runnable() {
						@Override
						public void run() {
					delbillinfo(util);
						}
					}).start();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
		
	}
	//删除数据库中的运单数据,删除成功返回true
	private boolean delbillinfo(Util util)
	{
		boolean delok=false;
		try{
			
			if(util.gownhisbstat.getText().toString().equals("1"))
			{
				myMessage("提示信息", "该运单正在运输中，不能删除");
			}
			else{
				Socket client=new Socket();
				InetSocketAddress inetsocketaddress=new InetSocketAddress(hostname,port);
				client.connect(inetsocketaddress, 3000);
				OutputStream out=client.getOutputStream();
				ObjectOutputStream oos=new ObjectOutputStream(out);
				InputStream in=client.getInputStream();
				ObjectInputStream ins=new ObjectInputStream(in);
				SysData sysbill=new SysData();
				sysbill.setUnitflag("unit1");
				// The bill guid is sent in citystr, and a reply result above 0 counts as deleted.
				sysbill.setSearchflag("39");
				sysbill.setCitystr(util.gownhisbillguid.getText().toString());
				oos.writeObject(sysbill);
				sysbill=(SysData) ins.readObject();
				int result= sysbill.getBkresult();
				if(result>0)
				{
					delok=true;
					//删除listview中的数据
					final String str=util.gownhis_delbill.getTag().toString();
					System.out.println(str);
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
					GownSendHistoryActivity secondab=new GownSendHistoryActivity();
					secondab.delSelItem(Integer.parseInt(str));
						}
					});
				}
				else
					 myMessage("提示信息", "运单删除失败");
				oos.flush();
				oos.close();
				out.flush();
				out.close();
				ins.close();
				in.close();
				client.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any exception, including a connect timeout, shows the failure dialog and returns
			// false.
			myMessage("提示信息", "运单删除失败");
		}
		return delok;
	}
	/**
	 * notifyDataSetChanged redraws every row, so checkboxes appear or disappear at once.
	 */
	public void setEditModel(boolean isEditModel) {
		this.isEditModel=isEditModel;
		notifyDataSetChanged();
	}
	public void deleteSelected(){
		isEditModel =false;
		//从后往前删除，前面各行的位置不变
		Collections.sort(deleteList, new Comparator<Util>() {
			@Override
			public int compare(Util a, Util b) {
				return (Integer) b.gownhis_delbill.getTag() - (Integer) a.gownhis_delbill.getTag();
			}
		});
		// The copy is needed because deleteList is cleared right after the thread starts, while
		// the thread is still iterating.
		final List<Util> dellist=new ArrayList<Util>(deleteList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean allok=true;
				for(Util util:dellist){
					if(!delbillinfo(util))
						allok=false;
		}
				final boolean delok=allok;
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With nothing selected only the hint shows. If any delete failed, no
						// success toast appears, and that item's own failure dialog is shown
						// instead.
						if(dellist.size()==0){
			Toast.makeText(context, "未选择删除项", Toast.LENGTH_SHORT).show();
		}
						else if(delok)
			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
		deleteList.clear();
	}
}
