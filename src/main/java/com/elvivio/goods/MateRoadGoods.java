/*
 * A list screen that shows goods matched to the user's roads, with a banner carousel above it.
 * onCreateView copies the host, port and user details from the arguments into static fields. It
 * then builds the adapter and starts a thread that fetches the road list (getRoadListInfo) before
 * asking MateRoadGoodsServer for the first page, because every page request takes roadList.
 * Pull-to-refresh, load-more and a 201 result from the detail screen all re-fetch on worker
 * threads and post the result to picthandle, which applies it to dataList and the adapter. Two
 * AsyncTasks fetch the banner flip interval and image names over one-shot socket requests that
 * carry SysData objects.
 */
package com.elvivio.goods;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.widget.BrannerView;
import com.landerex.pack.DelListViewItem;
import com.landerex.pack.RefreshDataViewInterface;
import com.landerex.pack.RefreshListView;
import com.landerex.pack.ResizeImageView;
import com.landerex.pack.SysData;
import com.elvivio.reg.TruckGoodsAdapter;
import com.elvivio.reg.TruckGoodsDetailActivity;
import com.elvivio.view.EListView;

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

public class MateRoadGoods extends Fragment implements DelListViewItem,RefreshDataViewInterface{
	private MateRoadGoodsServer tggs = new MateRoadGoodsServer();
	/**
	 * These are static, so every instance of this fragment shares one adapter and one list, and
	 * the newest createMyControl call replaces them for all instances.
	 */
	private static TruckGoodsAdapter tgadapter;
	private View footerView,fragview;
	/**
	 * nextpage is the page index passed to GetGoodsData. Refresh resets it to 0, and each
	 * load-more raises it by one.
	 */
	private int nextpage = 0,number = 10;
	/**
	 * These static fields are filled in createMyControl, and every thread and task below reads
	 * them, so createMyControl must run before any of them start.
	 */
	private static String username,userguid,hostname;
	private static int port;
	private EListView truck_mategoods_listview;
	private boolean loadfinish = true;
	private static List<Map<String, Object>> dataList;
	private RefreshListView rflv = null;
	private ResizeImageView mategoods_title_pict;
	private boolean stopstate = false;
	private Bitmap Bannerbitmap = null;
	private String yuming = "www.transport.example";
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, and the
	 * runnables posted to it touch views, so that thread has to be the main thread.
	 */
	private Handler picthandle = new Handler();
	private String webpath;
	/**
	 * Each element is the bklist of one server reply from getRoadListInfo. The field stays null
	 * until that method runs, and it is passed unchanged to every GetGoodsData call.
	 */
	private List<Object> roadList;
	private Runnable pictable = new Runnable() {
		public void run() {
			mategoods_title_pict.setImageBitmap(Bannerbitmap);
			if (Bannerbitmap.isRecycled()) {
				Bannerbitmap.recycle();
		        System.gc();
			}
		}
	};
	public MateRoadGoods() {
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
        fragview = inflater.inflate(R.layout.materoadgoods, container, false);
		createMyControl(inflater, fragview);
		webpath = "http://" + hostname + "/transweb/webapp/yatransserver/uploadBinner/";
		// The two banner tasks run independently of each other and of the list load, so they can
		// finish in any order.
		new LoadAdverLoopTime().execute();
		new LoadAdver().execute();
        return fragview;
    }
	private void createMyControl(LayoutInflater inflater, View view) {
		// getArguments() returns null when no arguments were set, so the next line then throws;
		// the caller must supply hostname, port, username and userguid.
		Bundle bundle = getArguments();
		hostname = bundle.getString("hostname");
		port = bundle.getInt("port");
		username = bundle.getString("username");
		userguid = bundle.getString("userguid");
		truck_mategoods_listview = (EListView) view.findViewById(R.id.truck_mategoods_listview);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.xxxx, null);
		truck_mategoods_listview = (EListView) view.findViewById(R.id.truck_mategoods_listview);
		// The list starts empty so the adapter can be attached before any data arrives.
		dataList = new ArrayList<Map<String, Object>>();
		tgadapter = new TruckGoodsAdapter(getActivity(), dataList,R.layout.truck_seargoods_listitem, hostname, port, userguid, username);
		truck_mategoods_listview.setAdapter(tgadapter);
		// All network work runs off the main thread, and the road list comes first because the
		// goods request depends on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getRoadListInfo();
				final List<Map<String, Object>> prodlist = tggs.GetGoodsData(0, 0, hostname, port, userguid, username,0,roadList);
				picthandle.post(new Runnable() {
					@Override
					public void run() {
						// A null activity means the fragment is detached by the time the result
						// arrives, so the view updates are skipped.
						if (getActivity() == null) {
							return;
						}
						// The adapter keeps its own reference to the list, so the new list must be
						// assigned to it as well as to the field before notifying.
						dataList = prodlist;
						tgadapter.dataList = dataList;
						tgadapter.notifyDataSetChanged();
		truck_mategoods_listview.setCanRefresh(true);
		// Load-more is switched on only when the first page has rows, so a null or empty first
		// page leaves it off.
		if (dataList != null) {
			if (dataList.size() > 0) {
				truck_mategoods_listview.setCanLoadMore(true);
				truck_mategoods_listview.setAutoLoadMore(true);
			}
		}
					}
				});
			}
		}).start();
		tgadapter.setOnItemClickListener(new com.elvivio.reg.TruckGoodsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, Object data, int allflag) {
				if (data != null) {
					String billguid = (String) data;
					Intent intent = new Intent(getActivity(), TruckGoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("hostname", hostname);
					bundle.putInt("port", port);
					bundle.putString("username", username);
					bundle.putString("userguid", userguid);
					bundle.putString("doflag", "1");
					bundle.putString("billguid", billguid);
					intent.putExtras(bundle);
					startActivityForResult(intent, 222);
				}
			}
		});
		truck_mategoods_listview.setOnRefreshListener(new EListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				nextpage = 0;
				// The shown list is cleared at once so the user sees it empty while the new first
				// page loads.
				tggs.dataList.clear();
				tgadapter.notifyDataSetChanged();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<Map<String, Object>> prodlist = tggs.GetGoodsData(0, 0, hostname, port, userguid, username,0,roadList);
						picthandle.post(new Runnable() {
							@Override
							public void run() {
								if (getActivity() == null) {
									return;
								}
				// A null or empty refresh result leaves the current rows in place, but the refresh
				// indicator is always closed.
				if (prodlist != null && prodlist.size() > 0) {
					dataList = prodlist;
					tgadapter.dataList = dataList;
					tgadapter.notifyDataSetChanged();
				}
				truck_mategoods_listview.onRefreshComplete();
			}
		});
					}
				}).start();
			}
		});
		truck_mategoods_listview.setOnLoadListener(new EListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page index is raised before the fetch, so after page 0 the first load-more
				// asks for page 1.
				nextpage++;
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<Map<String, Object>> prodlist = tggs.GetGoodsData(0,nextpage, hostname, port, userguid, username,0,roadList);
						picthandle.post(new Runnable() {
							@Override
							public void run() {
								if (getActivity() == null) {
									return;
								}
				if(prodlist != null && prodlist.size() > 0){
					// New rows are appended to the current list rather than replacing it.
					dataList.addAll(prodlist);
					tgadapter.dataList=dataList;
					tgadapter.notifyDataSetChanged();
				}
				truck_mategoods_listview.onLoadMoreComplete();
							}
						});
					}
				}).start();
			}
		});
	}
	/**
	 * Fetches the banner names through getBinnerPict and decodes the third entry (index 2) in
	 * ALPHA_8 format. It then posts pictable to show the image. With fewer than three names the
	 * get throws, and the catch only prints the error.
	 */
	class getBannerThread extends Thread {
		@Override
		public void run() {
			try {
				String urlpath = "http://"+ hostname+ "/transweb/webapp/yatransserver/uploadBinner/";
				List bannerpict = getBinnerPict();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
				Bannerbitmap = BitmapFactory.decodeStream(new URL(urlpath+ bannerpict.get(2).toString()).openStream(), null,opts);
				picthandle.post(pictable);
			} catch (Exception e) { // 如果出现异常
				e.printStackTrace(); // 打印出错信息
			}
		}
	}
	@Override
	public void delViewItem(int position, String delguid, String str) {
		// position must be a valid index into dataList; the size check only guards against a null
		// or empty list.
		if (dataList != null && dataList.size() > 0) {
			dataList.remove(position);
		}
		if (tgadapter != null) {
			tgadapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean refreshListViewData() {
		nextpage = 0;
		dataList = tggs.GetGoodsData(0, nextpage, hostname, port, userguid, username,0,roadList);
		tgadapter.dataList = dataList;
		tgadapter.notifyDataSetChanged();
		return true;
	}
	/**
	 * Sends one SysData request with search flag "30" and reads a single reply whose bklist holds
	 * the banner names. Any failure, including the 3000 ms connect timeout, is printed and yields
	 * the empty list.
	 */
	private List<Object> getBinnerPict() {
		List<Object> bnresult = new ArrayList<Object>();
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = socket.getOutputStream();
			// The object output stream is created first so its header is sent before the
			// ObjectInputStream constructor blocks waiting for the server's header; the other
			// order risks both sides waiting on each other.
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData sysdata = new SysData();
			sysdata.setUnitflag("unit1");
			sysdata.setSearchflag("30");
			oos.writeObject(sysdata);
			bnresult = ((SysData) ois.readObject()).getBklist();
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bnresult;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 222 is the request code used when opening the detail screen, and 201 is the result code
		// that triggers a reload from page 0.
		if (resultCode == 201 && requestCode == 222) {
			nextpage = 0;
			tggs.dataList.clear();
			tgadapter.notifyDataSetChanged();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Map<String, Object>> prodlist = tggs.GetGoodsData(0, 0, hostname, port, userguid, username,0,roadList);
					picthandle.post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null) {
								return;
							}
			// Unlike pull-to-refresh, this path replaces the list even when the result is null or
			// empty.
			truck_mategoods_listview.onRefreshComplete();
			dataList = prodlist;
			tgadapter.dataList = prodlist;
			tgadapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}
	/**
	 * Sends the same banner request as getBinnerPict with doflag 2 added, and returns the list of
	 * image names.
	 */
	class LoadAdver extends AsyncTask<String, String, List<Object>> {
		
		@Override
		protected List<Object> doInBackground(String... params) {
			List<Object> bnresult = new ArrayList<Object>();
			try {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(hostname, port), 3000);
				OutputStream os = socket.getOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(os);
				InputStream is = socket.getInputStream();
				ObjectInputStream ois = new ObjectInputStream(is);
				SysData sysdata = new SysData();
				sysdata.setUnitflag("unit1");
				sysdata.setSearchflag("30");
				sysdata.setDoflag(2);
				oos.writeObject(sysdata);
				bnresult = ((SysData) ois.readObject()).getBklist();
				oos.flush();
				oos.close();
				os.flush();
				os.close();
				ois.close();
				is.close();
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bnresult;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(List<Object> bnresult) {
			// The existing banner is cleared before adding, so a repeated load does not duplicate
			// images. isAdded() skips the update once the fragment has left its activity.
			if(bnresult.size() >  0 && isAdded()){//离开界面后不再加载轮播图
				((BrannerView)fragview.findViewById(R.id.brannerView)).clear();
				for(Object obj:bnresult){
					((BrannerView)fragview.findViewById(R.id.brannerView)).add(webpath+obj);
				}
			}
			super.onPostExecute(bnresult);

		}
	}
	/**
	 * Asks the server, with search flag "43", for the banner interval in seconds; a failure
	 * returns 0.
	 */
	class LoadAdverLoopTime extends AsyncTask<String, String, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			int thistime = 0;
			try {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(hostname, port), 3000);
				OutputStream os = socket.getOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(os);
				InputStream is = socket.getInputStream();
				ObjectInputStream ois = new ObjectInputStream(is);
				SysData sysdata = new SysData();
				sysdata.setUnitflag("unit1");
				sysdata.setSearchflag("43");
				oos.writeObject(sysdata);
				thistime = ((SysData) ois.readObject()).getBkresult();
				oos.flush();
				oos.close();
				os.flush();
				os.close();
				ois.close();
				is.close();
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return thistime;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Integer thistime) {
			// A zero result keeps the banner's default interval. Otherwise seconds become
			// milliseconds, so 5 becomes 5000.
			if(thistime > 0){
				((BrannerView)fragview.findViewById(R.id.brannerView)).setFlipInterval(thistime * 1000);
			}
			super.onPostExecute(thistime);
		}
	}
	 
	/**
	 * Loads one page in the background and, on the main thread, replaces dataList, sets loadfinish
	 * and removes the footer if any footer is present.
	 */
	private final class AsyncTaskLoadData extends AsyncTask<Object, Object, Object> {
		private int count;
		private List<Map<String, Object>> list;
		public AsyncTaskLoadData(int count) {
			this.count = count;
			list = new ArrayList<Map<String, Object>>();
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Uses the page before nextpage: with nextpage 1 it requests page 0.
			list = tggs.GetGoodsData(count, nextpage - 1, hostname, port, userguid, username,0,roadList);
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			try {
				dataList = list;
				tgadapter.notifyDataSetChanged();
				Thread.sleep(2000);
				loadfinish = true;
				if (truck_mategoods_listview.getFooterViewsCount() != 0) {
					truck_mategoods_listview.removeFooterView(footerView);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Sends search flag "57" with userguid in the city field. It then reads replies until the
	 * server sends null, adding each reply's bklist to roadList.
	 */
	private void getRoadListInfo() {
		// roadList is reset first, so repeated calls do not pile up, and a failure partway keeps
		// only the replies read before it.
		roadList = new ArrayList<Object>();
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = socket.getOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData sysdata = new SysData();
			sysdata.setUnitflag("unit1");
			sysdata.setSearchflag("57");
			sysdata.setCitystr(userguid);
			oos.writeObject(sysdata);
			// 读取服务器返回的线路，直到收到 null 为止
			while(true) {
				SysData SD = (SysData) ois.readObject();
				if (SD == null) {
					break;
				}
				List<Object> plv = SD.getBklist();			
				roadList.add(plv);
			}
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
