/*
 * Shows a scrolling list of real-time goods records fetched from the server at hostname:port, and
 * loads further pages as the user reaches the bottom. Setup reads connection and user values from
 * the launching intent, fetches the first page on a background thread, and attaches an adapter, a
 * pull-to-refresh helper and a scroll listener to the list. Background loads hand their rows back
 * to the UI thread through runOnUiThread or handler, which append to dataList and notify the
 * adapter, while loadfinish keeps a second page request from starting before the first returns.
 * The file also holds a socket request for banner image names and a thread that downloads one
 * banner and shows it.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.renlebex.pack.GownGetRealtimeGoods;
import com.renlebex.pack.GownGetRealtimeGoodsAdapter;
import com.renlebex.pack.GownRealtimeGRefresh;
import com.landerex.pack.DelListViewItem;
import com.landerex.pack.RefreshDataViewInterface;
import com.landerex.pack.ResizeImageView;
import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodsRealTimeSendActivity extends Activity implements DelListViewItem, RefreshDataViewInterface{

	/**
	 * The list state and connection values are static, so every instance of this class shares
	 * them.
	 */
	private static GownGetRealtimeGoodsAdapter adapter;

	private static ListView trucklist;

	private static List<Map<String,Object>> dataList;

	/**
	 * Page size used by the scroll listener both to decide when another page is due and to compute
	 * which page to ask for.
	 */
	private int number = 10;
	private GownGetRealtimeGoods ggrg = new GownGetRealtimeGoods();

	// 获取用户信息
	private static String hostname;
	private static int port;
	private static String username;
	private static String userguid;
	private Handler handler;

	// 页号
	private static int nextpage;
	// 底部加载内容
	private View loadingFooter;
	// 加载数据完成标志
	private boolean loadfinish = true;

	// 停止更新数据
	private boolean stopstate = false;

	private int i = 0;

	private View header;

	private GownRealtimeGRefresh rflv = null;
	public static GoodsRealTimeSendActivity grta = new GoodsRealTimeSendActivity();

	//获取网站服务器上的轮播图片
	private ResizeImageView findgoods_title_pict;
	private Bitmap Bannerbitmap = null;
	private String yuming = "www.transport.example";
	//图片显示handler
	@SuppressLint("HandlerLeak")
	private Handler picthandle = new Handler();
	/**
	 * Runs on the looper of the thread that created picthandle and puts the downloaded banner into
	 * the title image view.
	 */
	private Runnable pictable = new Runnable() {

		@Override
		public void run() {
			findgoods_title_pict.setImageBitmap(Bannerbitmap);
			if(Bannerbitmap.isRecycled()) {
				Bannerbitmap.recycle();
				System.gc();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_real_time_send);
		//布局控件
		createMyControl();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goods_real_time_send, menu);
		return true;
	}
	// 创建控件
	private void createMyControl(){


		// 获取登陆状态信息
		Bundle tb = this.getIntent().getExtras();
		// The launching intent must carry these extras; getExtras() returns null when there are
		// none.
		hostname = tb.getString("hostname");  // 获取IP地址
		port = tb.getInt("port");             // 获取端口号		
		// 获取登陆和注册的值
		username = tb.getString("username");
		userguid = tb.getString("userguid");

		// 底部加载显示视图
		loadingFooter = this.getLayoutInflater().inflate(R.layout.xxxx, null);

		trucklist = (ListView) this.findViewById(R.id.r_truck_seargoods_listview);
		dataList = new ArrayList<Map<String,Object>>();
		// 获取数据
		loadfinish = false;
		// The first page is requested with offset 0 and page 0, and its rows are appended on the
		// UI thread, which also sets loadfinish back to true.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<Map<String,Object>> list = ggrg.GetGoodsData(0,0,hostname,port,userguid,username,0);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
						loadfinish = true;
					}

				});
			}

		}).start();

		// 创建数据适配器
		adapter = new GownGetRealtimeGoodsAdapter(this,
				dataList,
				R.layout.gown_realtime_goods,
				hostname,
				port,
				userguid,
				username);
		// Adding the footer before setAdapter and removing it at once makes the list wrap the
		// adapter, so that later addFooterView calls from the scroll listener work on older
		// Android versions.
		trucklist.addFooterView(loadingFooter);
		trucklist.setAdapter(adapter);
		trucklist.removeFooterView(loadingFooter);

		// 创建下拉控件内容
		rflv = new GownRealtimeGRefresh(trucklist,this.getLayoutInflater(),this);
		// Installs the scroll listener and creates handler, which the page loads post their
		// results to.
		listViewScrollEvent();

		// 返回按钮，关闭当前界面
		this.findViewById(R.id.btnBack).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	private void listViewScrollEvent(){

		trucklist.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, final int totalItemCount) {
				// 监听加在listview最底部了
				if(view.getLastVisiblePosition()==(view.getCount()-1) && stopstate == false){

					i++;

					// Example with number 10: a totalItemCount of 11 gives nextpage 11/10+1 = 2
					// and 11 % 10 == 1, so a load starts with offset 10 and page 1; a total of 16
					// leaves remainder 6, so no further load is requested.
					if(trucklist.getLastVisiblePosition()+1==totalItemCount){
						nextpage = totalItemCount/number+1;
						if(totalItemCount > 0 && totalItemCount % number == 1 && loadfinish){
							// The footer shows a loading row until handler removes it.
							trucklist.addFooterView(loadingFooter);
							loadfinish = false;
							//新建线程
							new Thread( new Runnable() {

								@Override
								public void run() {
									try{
										// Waits two seconds before fetching; the footer stays
										// shown for that time.
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// 获取数据,交给UI线程追加到列表
									handler.obtainMessage(0, new GownGetRealtimeGoods().GetGoodsData(totalItemCount-1,nextpage-1,hostname,port,userguid,username,0)).sendToTarget();
								}

							}).start();
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {

			}

		});

		// Handles messages on the thread that created it: what 0 carries a list of rows to append,
		// and the footer is removed after any message.
		handler = new Handler(){
			public void handleMessage(Message msg){
				// 如果消息的号码为0的话进行页面刷新动作adapter.notifyDataSetChanged()
				if(msg.what == 0){

					dataList.addAll((List<Map<String,Object>>) msg.obj);
					adapter.notifyDataSetChanged();
					loadfinish = true;
				}
				super.handleMessage(msg);
				// 删除底部栏
				if(trucklist.getFooterViewsCount()!=0){
					trucklist.removeFooterView(loadingFooter);
				}
			}
		};

	}

	@Override
	public void delViewItem(int position, String tablename, String tableguid) {

		// Only position is used; tablename and tableguid are not read here, so position must index
		// dataList as the adapter shows it.
		dataList.remove(position);
		adapter.notifyDataSetChanged();

	}

	@Override
	public boolean refreshListViewData() {
		// 加载listView数据
		nextpage = 0;
		// Discards all rows and fetches the first page again with nextpage reset to 0; the fetch
		// runs on the calling thread and the method always returns true.
		dataList.clear();
		dataList.addAll(new GownGetRealtimeGoods().GetGoodsData(0,nextpage,hostname,port,userguid,username,0));
		adapter.notifyDataSetChanged();
		return true;
	}
	// 获取数据
	private List<Object> getBinnerPict(){
		List<Object> bklist = new ArrayList<Object>();
		try{
			// The object output stream is opened before the input stream because the
			// ObjectInputStream constructor blocks until it has read the peer's stream header.
			Socket sk = new Socket();
			sk.connect(new InetSocketAddress(hostname,port),3000);
			OutputStream ops = sk.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(ops);
			InputStream ins = sk.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(ins);

			SysData sd = new SysData();
			// The request is a SysData carrying these two flags, and the reply is another SysData
			// whose bklist becomes the result.
			sd.setUnitflag("unit1");
			sd.setSearchflag("30");
			oos.writeObject(sd);
			sd = (SysData) ois.readObject();//会堵塞
			bklist = sd.getBklist();
			oos.flush();
			oos.close();
			ops.flush();
			ops.close();
			ois.close();
			ins.close();
			sk.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		// On any exception the list built so far is returned, which stays empty unless the reply
		// was read.
		return bklist;
	}
	/**
	 * Gets the banner name list, downloads over HTTP the image named by its third entry from the
	 * server's upload folder, and posts pictable to show it; a list with fewer than three entries
	 * makes get(2) throw, which is caught and printed.
	 */
	class getBannerThread extends Thread{
		public void run(){
			List<Object> bklist = new ArrayList<Object>();
			try{
				String strurl = "http://"+hostname+"/transweb/webapp/yatransserver/uploadBinner/";
				bklist = getBinnerPict();
				BitmapFactory.Options opts = new BitmapFactory.Options(); 
				// ALPHA_8 is only a preferred config, and the decoder may pick another.
				opts.inPreferredConfig = Bitmap.Config.ALPHA_8; 
				String bannerpict =  strurl + bklist.get(2).toString();
				URL url = new URL(bannerpict);
				InputStream imginput = url.openStream();
				Bannerbitmap =BitmapFactory.decodeStream(imginput,null,opts);
				picthandle.post(pictable);
			}catch (Exception e){
				e.printStackTrace();
			}			
		}
	}

	//异步更新页面数据
	private final class AsyncTaskLoadData extends AsyncTask<Object, Object, Object>{

		private List<Map<String,Object>> list;
		private int count;

		/**
		 * Loads one page in the background from offset count for page nextpage-1, then on the UI
		 * thread makes that page the whole of dataList, notifies the adapter, resets loadfinish
		 * and removes the footer.
		 */
		public AsyncTaskLoadData(int _count){
			this.count = _count;
			list = new ArrayList<Map<String,Object>>();
		}

		@Override
		protected Object doInBackground(Object... params) {

			list = ggrg.GetGoodsData(count,nextpage-1,hostname,port,userguid,username,0);

			Log.i("info", ""+ list.size());

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try{

				// This replaces the dataList reference instead of appending to the existing list.
				dataList = list;
				Log.i("info---", ""+ list.size());
				adapter.notifyDataSetChanged();
				loadfinish = true;
				// 删除底部栏
				if(trucklist.getFooterViewsCount()!=0){
					trucklist.removeFooterView(loadingFooter);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}


}
