/*
 * Shows the truck owner's own waybills ten at a time. The first page is fetched while the screen
 * is created. After that, scrolling to the bottom of a full page starts a background thread, and
 * the Handler appends its result on the UI thread. delViewItem deletes on the server, then updates
 * the shared static list and adapter.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.reg.TruckBillAdapter;
import com.elvivio.reg.TruckBillDetailServer;
import com.elvivio.reg.TruckGoodsAndBillCla;
import com.landerex.pack.DelListViewItem;

import java.util.List;
import java.util.Map;

/*
 * 车主的我的运单：列表、完成、删除、详情、拨打电话（行内事件在 TruckBillAdapter）
 * TruckBillAdapter 删除时新建本类调用 delViewItem，所以列表、适配器和连接数据都是静态的
 */
@SuppressLint("NewApi")
public class TruckMyBillManageActivity extends Activity implements DelListViewItem {
	private static String hostname, userguid;
	private static int port;
	private static List<Map<String, Object>> dataList;
	private static TruckBillAdapter billAdapter;
	private static ListView truckmybilllist;
	private String username;
	private TextView truckmybillback;
	private View loadingFooter;
	//每页条数
	private int number = 10;
	/**
	 * False while a page request is in flight, so further scrolling cannot start a second one.
	 */
	private boolean loadfinish = true;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_truck_my_bill_manage);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		createMyControl();
		myEvent();
	}

	private void createMyControl() {
		Bundle bd = this.getIntent().getExtras();
		hostname = bd.getString("hostname");
		port = bd.getInt("port");
		username = bd.getString("username");
		// Read from the userguid extra, which the launching screen must supply.
		userguid = bd.getString("userguid");
		truckmybillback = (TextView) findViewById(R.id.truckmybillback);
		truckmybilllist = (ListView) findViewById(R.id.truckmybilllist);
		loadingFooter = this.getLayoutInflater().inflate(R.layout.xxxx, null);
		//第一页：起始索引0，每页10条，车主(1)
		dataList = new TruckBillDetailServer().getHistoryData(0, number, hostname, port, "", userguid, 1);
		billAdapter = new TruckBillAdapter(this, dataList, R.layout.truck_mybill_listitem,
				hostname, port, userguid, username, truckmybilllist, 1);
		// 为listView设定尾部，要在setAdapter之前
		truckmybilllist.addFooterView(loadingFooter);
		truckmybilllist.setAdapter(billAdapter);
		// Removed straight away. Adding it before setAdapter wraps the adapter so the footer can
		// be added again later, while the list still starts without it.
		truckmybilllist.removeFooterView(loadingFooter);
	}

	private void myEvent() {
		truckmybillback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created on the UI thread, so messages sent from the loader thread are handled where the
		// list may be changed.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// what 0 carries a page of rows. The footer is removed whatever the message.
				if (msg.what == 0) {
					dataList.addAll((List<Map<String, Object>>) msg.obj);
					billAdapter.notifyDataSetChanged();
					loadfinish = true;
				}
				if (truckmybilllist.getFooterViewsCount() != 0)
					truckmybilllist.removeFooterView(loadingFooter);
			}
		};
		//滚动到底部时加载下一页
		truckmybilllist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, final int totalItemCount) {
				// 只有整页时才有下一页，尾部显示时总数不是整页，不会重复加载
				if (view.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount > 0
						&& totalItemCount % number == 0 && loadfinish) {
					truckmybilllist.addFooterView(loadingFooter);
					loadfinish = false;
					new Thread() {
						public void run() {
							Message msg = handler.obtainMessage(0);
							// totalItemCount was read before the footer was added, so it equals
							// the row count and serves as the next start index.
							msg.obj = new TruckBillDetailServer().getHistoryData(totalItemCount, number,
									hostname, port, "", userguid, 1);
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		});
	}

	//删除运单（TruckBillAdapter 在新建的实例上调用，只用静态数据）
	@Override
	public void delViewItem(int pos, String delguid, String str) {
		// A result of 1 or more counts as deleted; only then is the local row removed.
		int result = new TruckGoodsAndBillCla().delViewItem(hostname, port, userguid, delguid, "");
		if (result >= 1) {
			try {
				// An out-of-range pos throws here and is only printed, leaving the list unchanged.
				dataList.remove(pos);
				billAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// The list's context is used because this instance may be one that was never started
			// as a screen.
			new AlertDialog.Builder(truckmybilllist.getContext())
			.setTitle(R.string.tellinfotitle)
			.setMessage("运单删除失败")
			.setNegativeButton(R.string.dialogregbtname, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}
}
