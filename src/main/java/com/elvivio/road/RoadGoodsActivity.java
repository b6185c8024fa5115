/*
 * Shows a paged list of goods bills for one route, using the start place, end place and route id
 * from the launching intent, and opens a bill's detail screen when an item is tapped. Each page is
 * fetched by RoadGoodsData on a worker thread and sent to the handler as message 0. The handler
 * appends the rows to the shared viewdata list and refreshes the adapter on the UI thread. The
 * first page is requested as soon as the views are built, and later pages are requested from the
 * scroll listener when the last row comes into view.
 */
package com.elvivio.road;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.yatransportandroidclient.R;
import com.elvivio.reg.TruckGoodsAdapter;
import com.elvivio.reg.TruckGoodsDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoadGoodsActivity extends Activity implements View.OnClickListener {
	private ImageView roadgoodsbk;
	private static TruckGoodsAdapter adapter;
	private ListView roadgoodsview;
	private View v;// 底部加载提示视图
	private static int nextpage;// 获取加载的下一页标示
	private Handler handler;
	private RoadGoodsData rgd = new RoadGoodsData();
	private List<Map<String, Object>> viewdata;
	private int number = 10;// 每次加载的数据数
	private boolean stopstate = false;// 是否停止加载数据
	private int i = 0;// 执行方法的次数
	/**
	 * Keeps page requests from overlapping: it is set false when a request starts and set back to
	 * true only when the handler receives that request's rows.
	 */
	private boolean loadfinish = true;
	private String hostname;
	private int port;
	private String userguid;
	private String username;
	private String sposition;
	private String eposition;
	private String roadguid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_road_goods);
		createMyControl();
	}

	private void createMyControl() {
		Bundle getbundle=getIntent().getExtras();
		hostname=getbundle.getString("hostname");
		port=getbundle.getInt("port");
		sposition=getbundle.getString("sposition");
		eposition=getbundle.getString("epostion");
		roadguid=getbundle.getString("roadguid");
		userguid=getbundle.getString("userguid");
		username=getbundle.getString("username");
		roadgoodsbk = (ImageView) findViewById(R.id.roadgoodsbk);
		roadgoodsbk.setOnClickListener(this);
		v = getLayoutInflater().inflate(R.layout.xxxx, null);
		roadgoodsview = (ListView) findViewById(R.id.roadgoodsview);
		viewdata = new ArrayList<Map<String, Object>>();
		adapter = new TruckGoodsAdapter(RoadGoodsActivity.this,
				viewdata, R.layout.truck_seargoods_listitem,hostname,port,userguid,username);
		adapter.setOnItemClickListener(new TruckGoodsAdapter.OnItemClickListener() {	
			@Override
			public void onItemClick(View objview, Object dataobj, int objtag) {
				if(dataobj!=null){
					//跳转到货单详细信息界面
					String billguid=(String)dataobj;
					// The tapped row's object is taken as the bill id; the detail screen gets the
					// server address, the user and doflag "1", and is started for result with
					// request code 222.
					Intent detail=new Intent(RoadGoodsActivity.this,TruckGoodsDetailActivity.class);
					Bundle detailbundle=new Bundle();
					detailbundle.putString("hostname", hostname);
					detailbundle.putInt("port", port);
					detailbundle.putString("username", username);
					detailbundle.putString("userguid", userguid);
					detailbundle.putString("doflag", "1");
					detailbundle.putString("billguid", billguid);
					detail.putExtras(detailbundle);
					startActivityForResult(detail,222);
				}
			}
		});
		// Adding the footer before setAdapter and removing it right after lets the loading footer
		// be added again later while paging; on older Android versions a footer can only be added
		// before the adapter is set.
		roadgoodsview.addFooterView(v);// 底部状态栏
		roadgoodsview.setAdapter(adapter);// 最后添加适配器
		roadgoodsview.removeFooterView(v);
		listViewScrollEvent();
		// The handler is created inside listViewScrollEvent, so that call must come before this
		// thread posts the first page.
		new Thread(new Runnable() {
			public void run() {
				handler.obtainMessage(0, rgd.getRoadData(0, 0,hostname,port,sposition,eposition,roadguid)).sendToTarget();
			}
		}).start();
	}
   @Override
   public void onClick(View v) {
	   switch (v.getId()) {
	   case R.id.roadgoodsbk:
		     Intent resultmsg=new Intent();
		     setResult(1, resultmsg);
		     RoadGoodsActivity.this.finish();
		     break;
	   }
   }

	private void listViewScrollEvent() {
		roadgoodsview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if(stopstate==false){
				    ++i;
					// This runs only when the last row is on screen. nextpage is the page after
					// the full pages already loaded: with 20 rows, 20 / 10 + 1 gives page 3. A
					// request is made only when the row count is a positive multiple of number, so
					// a short final page ends paging.
					if (roadgoodsview.getLastVisiblePosition() + 1 == totalItemCount) {
						nextpage = totalItemCount / number + 1;
						if (totalItemCount > 0 && totalItemCount % number == 0
								&& loadfinish == true) {
							// The footer shows the loading status; the worker waits two seconds
							// before fetching, and the handler removes the footer once the rows
							// arrive.
							roadgoodsview.addFooterView(v);
							loadfinish = false;
							new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									handler.obtainMessage(0, rgd.getRoadData(
													totalItemCount - 1	,nextpage,
													hostname,port, sposition, eposition, roadguid)).sendToTarget();
								}
							}).start();
						}
					}
					}	
				}
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// An empty page adds nothing, so the count stays a multiple of number and
					// scrolling to the end again requests the same page.
					viewdata.addAll((List<Map<String, Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					loadfinish=true;
				}
				super.handleMessage(msg);
				if(roadgoodsview.getFooterViewsCount()!=0){
					roadgoodsview.removeFooterView(v);
				}	
			}
		};
	}
    @Override
    public void onBackPressed() {
    	Intent resultmsg=new Intent();
    	setResult(1, resultmsg);
    	super.onBackPressed();
    }
}
