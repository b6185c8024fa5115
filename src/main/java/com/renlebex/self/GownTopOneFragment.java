/*
 * Shows a paged list of bills fetched through ToptabListViewDataServer and lets the user open a
 * bill's detail screen or withdraw a truck application from it. createMyControl reads connection
 * and user values from the fragment arguments, starts a background fetch of the first page, and
 * wires up the adapter, the scroll listener and the context menu. The adapter reads every row from
 * the shared dataList, which the first fetch replaces and the handler then grows as later pages
 * arrive; loadfinish and the footer view mark a page request in flight. Fetches and server calls
 * run on worker threads, and each result is applied to dataList and the list on the UI thread.
 */
package com.renlebex.self;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yatransportandroidclient.GownSelfBillNotruckDetailActivity;
import com.example.yatransportandroidclient.R;
import com.landerex.pack.RadiousBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 首页第一个切换卡
 */
@SuppressLint("NewApi")
public class GownTopOneFragment extends Fragment{
	/**
	 * Shared fetcher for the first page and for AsyncTaskLoadData; the scroll paging path creates
	 * its own instance for each request.
	 */
	private ToptabListViewDataServer ghds = new ToptabListViewDataServer();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gown_toptab_onefragment, container, false);
		createMyControl(v);
		return v;
	}
	
	private ToptabListViewAdapter viewTopAdapter;
	/**
	 * Backing rows for the adapter: each map is one bill keyed by names such as gownhisgname, and
	 * it may hold a truckrevinfo entry that lists truck applications. The first load replaces it
	 * as a whole, and later pages are appended to it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ListView gowntoponelist;
	/**
	 * Page index recomputed on each bottom scroll; the paging thread sends nextpage-1, while
	 * AsyncTaskLoadData sends it as is.
	 */
	private int nextpage = 0;
	/**
	 * Page size: a further page is requested only when the row total is a positive multiple of
	 * this value.
	 */
	private int number = 10;
	private View footerView;
	/**
	 * True when no page request is in flight; it is cleared before a paging thread starts and set
	 * again once its rows are appended, so a second request cannot start in between.
	 */
	private boolean loadfinish = true;
	private Handler handler;
	/**
	 * True while the list is idle; paging is triggered only from onScroll calls made while the
	 * list is still moving.
	 */
	private boolean stopstate = false;
	private String hostname;
	private int port;
	private String username;
	private String userguid;
	private String realname;
	
	private void createMyControl(View v){
		// Requires arguments holding hostname, port, username, userguid and realname; without a
		// Bundle, getArguments returns null and the reads below throw.
		Bundle bundle=this.getArguments();  
		hostname=bundle.getString("hostname"); 
		port=bundle.getInt("port"); 
		username=bundle.getString("username"); 
		userguid=bundle.getString("userguid"); 
		realname=bundle.getString("realname");
		// Inflated once and reused; the list shows it as a footer only while a page request runs.
		footerView =  getActivity().getLayoutInflater().inflate(R.layout.xxxx, null);
		gowntoponelist = (ListView) v.findViewById(R.id.gowntoponelist);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// First page uses offset 0 and page 0 and is fetched off the UI thread; the result
				// replaces dataList as a whole instead of being appended.
				final List<Map<String, Object>> list = ghds.getHistoryData(0,0, hostname, port, userguid, username,0);
				Activity activity = getActivity();
				// getActivity returns null once the fragment is detached, and in that case the
				// fetched rows are dropped.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dataList = list;
							viewTopAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
		viewTopAdapter = new ToptabListViewAdapter(getActivity(), R.layout.gown_toponetab_listitem);
		gowntoponelist.setAdapter(viewTopAdapter);
		// Adding and then removing the footer leaves the list with no footer at the start; paging
		// adds it back while a page loads.
		gowntoponelist.addFooterView(footerView);
		gowntoponelist.removeFooterView(footerView);
		listViewScrollEvent();
		myEvent();
	}
	
	/**
	 * Counts bottom-reached scroll events while the list is moving; it is only printed to standard
	 * output.
	 */
	private int i = 0;
	private void listViewScrollEvent(){
		gowntoponelist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState==SCROLL_STATE_IDLE) {
					stopstate = true;
				}else{
					stopstate = false;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, final int totalItemCount) {
				// onScroll fires many times per gesture; this block acts only while the last row
				// is on screen.
				if (view.getLastVisiblePosition()==view.getCount()-1) {
					if (!stopstate) {
						i++;
						System.out.println(i);
						if (gowntoponelist.getLastVisiblePosition()+1==totalItemCount) {
							// With 20 rows and number 10, oldnextpage is 2 and nextpage is 3, so
							// the thread asks for offset 20 and page 2; with 25 rows the modulo
							// test below fails, so a short last page ends paging.
							int oldnextpage = totalItemCount/number;
							nextpage = oldnextpage+1;
							// 只有整页加载完且上一次加载已结束时才加载下一页
							if (totalItemCount>0 && totalItemCount%number==0 && loadfinish) {
								// The footer adds one to totalItemCount (21 for 20 rows), so
								// repeated onScroll calls fail the modulo test until the handler
								// removes it; loadfinish guards the same window.
								gowntoponelist.addFooterView(footerView);
								loadfinish = false;
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// Holds the request back two seconds, so the footer
											// stays visible for at least that long.
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										// 下一页取到新表中，在界面线程里再追加到列表
										handler.obtainMessage(0, new ToptabListViewDataServer().getHistoryData(totalItemCount,nextpage-1, hostname, port, userguid, username,0)).sendToTarget();
									}	
								}).start();
								
							}
						}
					}
				}
			}
		});
		
		// Created in onCreateView's call chain, so messages are handled on the UI thread, the only
		// thread that touches dataList and the adapter after the first load.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==0) {
					// Appends rather than replaces, so earlier rows keep their positions; an empty
					// page adds nothing but still reopens paging.
					dataList.addAll((List<Map<String, Object>>) msg.obj);
					viewTopAdapter.notifyDataSetChanged();
					loadfinish = true;
				}
				super.handleMessage(msg);
				// The footer is removed for any message, not only what 0.
				if (gowntoponelist.getFooterViewsCount()!=0) {
					gowntoponelist.removeFooterView(footerView);
				}
			}
		};
	}
	/**
	 * Loads a page into its own list in the background and then, on the UI thread, replaces
	 * dataList with it rather than appending, clears the in-flight flag and drops the footer.
	 */
	private final class AsyncTaskLoadData extends AsyncTask<Object, Object, Object>{
		private int count;
		private List<Map<String, Object>> list;
		
		public AsyncTaskLoadData(int count) {
			this.count=count;
			list = new ArrayList<Map<String, Object>>();
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Passes nextpage as is, whereas the scroll path passes nextpage-1.
			list = ghds.getHistoryData(count,nextpage, hostname, port, userguid, username,0);
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			try {
				dataList = list;
				viewTopAdapter.notifyDataSetChanged();
				// Sleeps two seconds on the UI thread before loadfinish turns true, so paging
				// stays blocked that long after the rows appear.
				Thread.sleep(2000);
				loadfinish = true;
				if (gowntoponelist.getFooterViewsCount()!=0) {
					gowntoponelist.removeFooterView(footerView);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Removes the row at an adapter position and redraws; a position outside dataList throws
	 * inside the try, which only prints the trace.
	 */
	public void delSelItem(int position){
		try {
			dataList.remove(position);
			viewTopAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void myEvent(){
		gowntoponelist.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		// info.id is the row's getItemId value, which the adapter sets to the position, so it
		// serves as the position here.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		final int position = (int)info.id;
		int first = gowntoponelist.getFirstVisiblePosition();
		// getChildAt counts only visible children, so subtracting the first visible position maps
		// the row to its on-screen view; the detail values are then read from that view's text,
		// not from dataList.
		View view = gowntoponelist.getChildAt(position-first);
		TextView orderguidp;
		String orderguid;
		Intent intent;
		Bundle bundle;
		switch (item.getItemId()) {
		case 0:
			//获取选中账单的详细信息
			intent = new Intent(getActivity(), GownSelfBillNotruckDetailActivity.class);
			bundle = new Bundle();
			bundle.putString("hostname", hostname);
			bundle.putInt("port", port);
			bundle.putString("username", username);
			bundle.putString("userguid", userguid);
			orderguidp = (TextView)view.findViewById(R.id.gownselfbillguid);
			orderguid = orderguidp.getText().toString();
			bundle.putString("billguid", orderguid);
			// doflag and binfo (the row's gname text, its gminfo text, then realname, in that
			// order) match what showbilldeta sends, so both paths open the detail screen the same
			// way.
			bundle.putString("doflag", "notruck");
			ArrayList<String> binfo = new ArrayList<String>();
			TextView gownselfgnamep = (TextView)view.findViewById(R.id.gownselfgname);
			String gownselfgname = gownselfgnamep.getText().toString();
			binfo.add(gownselfgname);
			TextView gownselfgminfop = (TextView)view.findViewById(R.id.gownselfgminfo);
			String gownselfgminfo = gownselfgminfop.getText().toString();
			binfo.add(gownselfgminfo);
			binfo.add(realname);
			bundle.putStringArrayList("binfo", binfo);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		}
		// Item ids other than 0 fall through to the default handling.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * The single button's listener does nothing; tapping it just closes the dialog through
	 * AlertDialog's default button behaviour.
	 */
	private void myMessage(String title,String message){
		new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	
	
	/**
	 * One per truck row: asks the server to drop this truck's application for the bill and removes
	 * the whole bill row when the reply is 2.
	 */
	class myButtonClick implements View.OnClickListener{
		private Util util;
		private TextView tv;
		public myButtonClick(Util util,TextView tv) {
			this.util=util;
			this.tv=tv;
		}
		@Override
		public void onClick(View v) {
			// Every truck row of a bill shares one Util and carries the same bill position as its
			// tag, so the last-bound revtruck view still yields the right position.
			final int position = Integer.parseInt(String.valueOf(util.gownselftborevtruck.getTag()));
			final String billguid = util.gownselfbillguid.getText().toString();
			// tv was this truck row's name view when the listener was built, so it stays correct
			// even though util's fields point to the last truck row.
			final String truckrealname = tv.getText().toString();
			// The truck user guid is looked up in the clicked view's parent, which is this truck
			// row's own layout.
			final String truckuguid = ((TextView) ((View) v.getParent()).findViewById(R.id.gownselftbotruckuguid)).getText().toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
			GownTopTabOperatorCla ndocla = new GownTopTabOperatorCla();
			// Blocking socket call, kept off the UI thread; it returns 0 on any exception.
			final int result = ndocla.noSelTruckDelItem(hostname, port, billguid, truckrealname, truckuguid);
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
			// Only a reply of 2 removes the row; any other value leaves the list unchanged.
			if (result==2) {
				delSelItem(position);
			}
					}
				});
			}
				}
			}).start();
		}
	}
	
	class callphoneclick implements View.OnClickListener{
		private String phone;
		public callphoneclick(String phone) {
			this.phone=phone;
		}
		@Override
		public void onClick(View v) {
			// ACTION_CALL dials directly and needs the CALL_PHONE permission; phone is the number
			// text shown in the truck row.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
			startActivity(intent);      
		}
	}
	
	class showbilldeta implements View.OnClickListener{
		private Util util;
		public showbilldeta(Util util){
			this.util=util;
		}
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), GownSelfBillNotruckDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("hostname", hostname);
			bundle.putInt("port", port);
			bundle.putString("username", username);
			bundle.putString("userguid", userguid);
			bundle.putString("billguid", util.gownselfbillguid.getText().toString());
			bundle.putString("doflag", "notruck");
			ArrayList<String> binfo = new ArrayList<String>();
			binfo.add(util.gownselfgname.getText().toString());
			binfo.add(util.gownselfgminfo.getText().toString());
			binfo.add(realname);
			bundle.putStringArrayList("binfo", binfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * Reads dataList on every call, so code that reassigns or changes it must then call
	 * notifyDataSetChanged on the UI thread.
	 */
	class ToptabListViewAdapter extends BaseAdapter{
		private Context context;
		private int resource;
		
		public ToptabListViewAdapter(Context context, int resource) {
			this.context = context;
			this.resource = resource;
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
			// The id equals the position; onContextItemSelected relies on this.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view and Util are built on every call and convertView is not reused, so the
			// truck rows added below never pile up on a recycled view.
			Util util = new Util();
			LayoutInflater l = LayoutInflater.from(context);
            View view = l.inflate(resource, null);
			util.gownselfgname = (TextView) view
					.findViewById(R.id.gownselfgname);
			util.gownselfgminfo = (TextView) view
					.findViewById(R.id.gownselfgminfo);
			util.gownselfnote = (TextView) view
					.findViewById(R.id.gownselfnote);
			util.gownselfbregdate = (TextView) view
					.findViewById(R.id.gownselfbregdate);
			util.gownselfbillguid = (TextView) view
					.findViewById(R.id.gownselfbillguid);
			//绑定组件
			util.gownselftrucktype = (TextView) view
					.findViewById(R.id.gownselftrucktype);
			util.gownselfpaytype = (TextView) view
					.findViewById(R.id.gownselfpaytype);
			util.gownselfpictpath = (TextView) view
					.findViewById(R.id.gownselfpictpath);
			util.showbilldetail = (TextView) view
					.findViewById(R.id.showbilldetail);
			util.truck_selfb_gslocation = (TextView) view
					.findViewById(R.id.truck_selfb_gslocation);
			util.truck_selfb_gelocation = (TextView) view
					.findViewById(R.id.truck_selfb_gelocation);
			util.truck_selfb_price = (TextView) view
					.findViewById(R.id.truck_selfb_price);
			util.viewcount = (TextView) view
					.findViewById(R.id.viewcount);
			@SuppressWarnings("unchecked")
			Map<String, Object> itemMap = (Map<String, Object>) getItem(position);
			util.gownselfgname.setText((String) itemMap.get("gownhisgname"));//显示货源简介
			util.gownselfgminfo.setText((String) itemMap.get("gownhisgminfo"));
			util.truck_selfb_gslocation.setText((String) itemMap.get("gownstartLoad"));
			util.truck_selfb_gelocation.setText((String) itemMap.get("gownendLoad"));
			util.gownselfnote.setText((String) itemMap.get("gownhisnote"));//显示备注
			util.gownselfbregdate.setText((String) itemMap.get("gownhisbregdate"));		
			util.gownselfbillguid.setText((String) itemMap.get("gownhisbillguid"));
			// An empty truck type or pay type is shown as the unrestricted placeholder text.
			if(((String) itemMap.get("gownhistrucktype")).toString().equals("")){
				util.gownselftrucktype.setText("不  限");
			}else{
				util.gownselftrucktype.setText((String) itemMap.get("gownhistrucktype"));
			}
			if(((String) itemMap.get("gownhispaytype")).equals("")){
				util.gownselfpaytype.setText("不  限");
			}else{
				util.gownselfpaytype.setText((String) itemMap.get("gownhispaytype"));
			}
			util.gownselfpictpath.setText((String) itemMap.get("gownhispictpath"));
			util.truck_selfb_price.setText((String) itemMap.get("gownselftranprice"));
			// toString lets viewcount hold a non-String value, such as an Integer.
			util.viewcount.setText(itemMap.get("viewcount").toString());
			util.showbilldetail.setOnClickListener(new showbilldeta(util));
			LinearLayout gownshownorevtruck = (LinearLayout)view.findViewById(R.id.gownshownorevtruck);
			// truckrevinfo is a Vector of per-truck lists read by index: 0 is the real name, 2 the
			// phone and 3 the user guid.
			if (itemMap.get("truckrevinfo")!=null) {
				gownshownorevtruck.setVisibility(View.VISIBLE);
				@SuppressWarnings({ "unchecked" })
				Vector<List<Object>> temp = (Vector<List<Object>>)itemMap.get("truckrevinfo");
				for (int i=0;i<temp.size();i++) {
					util.truckitem = l.inflate(R.layout.gown_selftoptab_truckitem, null);
					List<Object> one = temp.get(i);
					util.gownselftbotruckrealname = (TextView)util.truckitem.findViewById(R.id.gownselftbotruckrealname);
					util.gownselftbotruckrealname.setText(one.get(0).toString());
					util.gownselftbotruckphone = (TextView)util.truckitem.findViewById(R.id.gownselftbotruckphone);
					util.gownselftbotruckphone.setText(one.get(2).toString());
					util.gownselftbotruckphone.setTag(one.get(2).toString());
					// The phone text is captured at this point, so each call button dials its own
					// truck's number.
					util.gownselftbotruckphone.setOnClickListener(new callphoneclick(util.gownselftbotruckphone.getText().toString()));
					util.gownselftborevtruck = (TextView)util.truckitem.findViewById(R.id.gownselftborevtruck);
					// All truck rows of one bill carry that bill's position, which myButtonClick
					// uses to remove the bill row.
					util.gownselftborevtruck.setTag(position);
					util.gownselftbotruckuguid = (TextView)util.truckitem.findViewById(R.id.gownselftbotruckuguid);
					util.gownselftbotruckuguid.setText(one.get(3).toString());
					util.gownselftborevtruck.setOnClickListener(new myButtonClick(util, util.gownselftbotruckrealname));
					gownshownorevtruck.addView(util.truckitem);
				}
			}
			view.setTag(util);
			return view;
		}
	}
	
	/**
	 * Holds the views of one bill row; the truck fields are overwritten for each truck, so after
	 * binding they point to the last truck row.
	 */
	class Util{
		TextView gownselftbotruckrealname;
		TextView gownselftbotruckuguid;
		ImageView gownbillmphone;
		TextView showbilldetail;
		RadiousBitmap gownselfgpict;
		TextView gownselfgname;
		TextView gownselfgminfo;
		TextView gownselfnote;
		TextView gownselfbregdate;
		TextView gownselfbstat;
		TextView gownselfbillguid;
		TextView gownselftrucktype;
		TextView gownselfpaytype;
		TextView gownselfpictpath;
		TextView truck_selfb_gslocation;
		TextView truck_selfb_gelocation;
		TextView truck_selfb_price;
		TextView viewcount;
		TextView gownselftbotrucklevel;
		TextView gownselftbotruckphone;
		TextView gownselftborevtruck;
		View truckitem;		
	}
}
