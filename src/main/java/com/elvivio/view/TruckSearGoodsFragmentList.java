/*
 * Shows a paged list of goods rows fetched from a server through TruckGetGoodsServer.GetGoodsData,
 * using the host, port and user values taken from the fragment's arguments. These values, the
 * list, the adapter and the list view are held in static fields that the listeners and the
 * detail-activity intent all read. Pull-to-refresh fetches page 0 and replaces the rows, while
 * load-more increments nextpage and appends. Tapping a row opens a detail activity with request
 * code 222, and a return with result 201 reloads page 0. A banner image can be found through a
 * socket query, downloaded on a worker thread, and posted back through picthandle.
 */
package com.elvivio.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.example.yatransportandroidclient.R;
import com.landerex.pack.DelListViewItem;
import com.landerex.pack.RefreshDataViewInterface;
import com.landerex.pack.RefreshListView;
import com.landerex.pack.ResizeImageView;
import com.landerex.pack.SysData;
import com.elvivio.reg.TruckGetGoodsServer;
import com.elvivio.reg.TruckGoodsAdapter;
import com.elvivio.reg.TruckGoodsDetailActivity;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class TruckSearGoodsFragmentList extends Fragment implements DelListViewItem,RefreshDataViewInterface{
	/**
	 * Static, so every instance, including tsgf, shares the last values read by createMyControl.
	 */
	private static String hostname;
	private static int port;
	private static String username;
	private static String userguid;
	private TruckGetGoodsServer tggs = new TruckGetGoodsServer();
	private  static EListView trucklist;
	private static List<Map<String,Object>> dataList;
	public static TruckSearGoodsFragmentList tsgf = new TruckSearGoodsFragmentList();
	private static TruckGoodsAdapter tgadapter;
	/**
	 * Page index passed to GetGoodsData, where 0 is the first page; refresh resets it and
	 * load-more increments it.
	 */
	private int nextpage = 0;
	/**
	 * Page size used by the scroll listener: with 21 rows, p = 21/10 = 2, so nextpage becomes 3.
	 */
	private int number = 10;
	private View v;
	/**
	 * Stays false while a scroll-triggered load is running, so only one such load starts until the
	 * handler sets it back.
	 */
	private boolean loadfinish = true;
	private boolean stopstate = false;
	private int i = 0;
	private Handler handler;
	private RefreshListView rflv = null;
	private ResizeImageView findgoods_title_pict;
	private Bitmap Bannerbitmap = null;
	private String yuming = "www.freight-site.example";
	private View header;
	/**
	 * Created with the field, so the Runnable it posts runs on the looper of the thread that
	 * constructed this fragment.
	 */
	private Handler picthandle = new Handler();
	private Runnable pictable = new Runnable() {
		
		@Override
		public void run() {
			findgoods_title_pict.setImageBitmap(Bannerbitmap);
			if(Bannerbitmap.isRecycled()){
				Bannerbitmap.recycle();
				System.gc();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.truck_search_goodslist, container,false);
		dataList = new ArrayList<Map<String,Object>>();
		createMyControl(inflater,view);
		return view;
	}
	@Override
    public void onResume() {
      super.onResume();
    }
	
	private void createMyControl(LayoutInflater inflater,View view){
		// The arguments must carry hostname, port, username and userguid; without arguments the
		// bundle is null and the next line throws.
		Bundle bundle = this.getArguments();
        hostname = bundle.getString("hostname");
        port = bundle.getInt("port");
        username = bundle.getString("username");
        userguid = bundle.getString("userguid");

        findgoods_title_pict = (ResizeImageView)view.findViewById(R.id.findgoods_title_pict);
        // Footer view shown at the list bottom while a scroll-triggered load is running.
        v = getActivity().getLayoutInflater().inflate(R.layout.xxxx, null);
        trucklist = (EListView)view.findViewById(R.id.truck_seargoods_listview);
        // The first page is fetched on the calling thread before the adapter exists, with offset 0
        // and page 0.
        dataList = tggs.GetGoodsData(0,0,hostname,port,userguid,username,0);
        tgadapter = new TruckGoodsAdapter(getActivity(),dataList,R.layout.truck_seargoods_listitem,hostname,port,userguid,username);
        trucklist.setCanRefresh(true);
        // Load-more is enabled only when the first page returned rows; refresh stays enabled
        // either way.
        if(dataList!=null && dataList.size()>0){
       	 trucklist.setCanLoadMore(true);
	   	 trucklist.setAutoLoadMore(true);
        }
        trucklist.setAdapter(tgadapter);
		tgadapter.setOnItemClickListener(new TruckGoodsAdapter.OnItemClickListener(){

			@Override
			public void onItemClick(View view, Object obj, int pos) {
				if(obj!=null){
					// The adapter hands back the row's bill guid as the click object.
					String billguid = (String)obj;
					Intent intent = new Intent(getActivity(),TruckGoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("hostname", hostname);
					bundle.putInt("port", port);
					bundle.putString("username", username);
					bundle.putString("userguid", userguid);
					bundle.putString("doflag","1");
					bundle.putString("billguid", billguid);
					intent.putExtras(bundle);
					// Request code 222 is the case handled in onActivityResult.
					startActivityForResult(intent,222);
				}
			}
       	
        });
		
        trucklist.setOnRefreshListener(new EListView.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	        	nextpage = 0;
                tggs.dataList.clear();
                List<Map<String,Object>> datalist = tggs.GetGoodsData(0,nextpage,hostname,port,userguid,username,0);
                // On a null or empty result the old rows stay shown, but onRefreshComplete still
                // runs so the refresh header resets.
                if(datalist!=null && datalist.size()>0){
                	dataList = datalist;
                	tgadapter.dataList = datalist;
                	tgadapter.notifyDataSetChanged();
                }
                trucklist.onRefreshComplete();
            }
             
        });
        
        trucklist.setOnLoadListener(new EListView.OnLoadMoreListener() {
	        @Override
	        public void onLoadMore() {
        		// The page advances before the fetch, so an empty page is not asked for again on
        		// the next load.
        		nextpage++;
        		List<Map<String,Object>> datalist = tggs.GetGoodsData(0,nextpage,hostname,port,userguid,username,0);
        		if(datalist!=null && datalist.size()>0){
        			// Appends into the list the adapter already shows; the assignment below keeps
        			// both pointing at it.
        			dataList.addAll(datalist);
        			tgadapter.dataList = dataList;
        			tgadapter.notifyDataSetChanged();
        		}
        		trucklist.onLoadMoreComplete();
	        }
	     });
	}
	
	
	private void listViewScrollEvent(View view){
		trucklist.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, final int totalItemCount) {
				  // Acts only while the last row is visible and stopstate is false.
				  if(view.getLastVisiblePosition() == view.getCount()-1 && !stopstate){
					  i++;
	                  if(trucklist.getLastVisiblePosition()+1==totalItemCount){
	                	  	int p = totalItemCount / number;
	   	                 	nextpage = p+1;
	   	                 	
	   	                 	// A load starts only when the row count leaves remainder 1 by page
	   	                 	// size, for example 21, and no other load is running.
	   	                 	if(totalItemCount > 0 && totalItemCount % number == 1 && loadfinish == true){
	                		  trucklist.addFooterView(v);
	                		  loadfinish = false;
			                  new Thread(new Runnable() {
			           			
			        			@Override
			        			public void run() {
			        				try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
			        				// With 21 rows this calls GetGoodsData(20, 2, ...): the offset
			        				// is one less than the row count and the page is nextpage-1.
			        				dataList = tggs.GetGoodsData(totalItemCount-1,nextpage-1,hostname,port,userguid,username,0);
			        				handler.sendEmptyMessage(0);
			        			}
			        		  }).start();
	
	                	  }
	                  }
	              }
		    }
		});	
		// Message 0 refreshes the adapter and clears the loading guard; the footer is removed
		// whenever one is attached.
		handler = new Handler(){
			 public void handleMessage(Message msg){
				 if(msg.what == 0){
					 tgadapter.notifyDataSetChanged();
					 loadfinish = true;
				 }
				 super.handleMessage(msg);
				 if(trucklist.getFooterViewsCount() != 0){
					 trucklist.removeFooterView(v);
				 }
			 }
		};
	}
	
	
	@Override
	public void delViewItem(int id,String delguid,String str) {
		// id is a row position; the removal is skipped when the list is null or empty.
		if(dataList!=null && dataList.size()>0){
			dataList.remove(id);
		}
		if(tgadapter!=null){
			tgadapter.notifyDataSetChanged();
	    }
	}
	@Override
	public boolean refreshListViewData() {
		// Reloads page 0 on the calling thread, makes the result the adapter's list, and always
		// reports true.
		nextpage = 0;
		dataList = tggs.GetGoodsData(0,nextpage,hostname,port,userguid,username,0);
		tgadapter.dataList = dataList;
		tgadapter.notifyDataSetChanged();
		return true;
	}
	/**
	 * Sends a SysData request with unit and search flags over a socket with a 3-second connect
	 * timeout, then returns the reply's list. On any exception the method returns the empty list
	 * created here.
	 */
	private List<Object> getBinnerPict(){
		  List<Object> Binnerlist = new ArrayList<Object>();
    	  Socket sc;
  	      OutputStream os;
  	      ObjectOutputStream oos;
  	      InputStream is;
  	      ObjectInputStream ois;
  	      try{
            sc = new Socket();
  	  		SocketAddress remoteaddr = new InetSocketAddress(hostname,port);
  	  		sc.connect(remoteaddr,3000);
  	  		os = sc.getOutputStream();
  	  		// The object output stream is created before the input stream; the ObjectInputStream
  	  		// constructor blocks until it reads the peer's stream header, so this order sends our
  	  		// header first.
  	  		oos = new ObjectOutputStream(os);
  	  		is = sc.getInputStream();
  	  		ois = new ObjectInputStream(is);
  	  		
  	  		SysData sysdata = new SysData();
  	  		sysdata.setUnitflag("unit1");
  	  		sysdata.setSearchflag("30");
  	  		oos.writeObject(sysdata);
  	  		sysdata = (SysData)ois.readObject();
  	  		Binnerlist = sysdata.getBklist();
  	  		oos.flush();
  	  		oos.close();
  	  		os.flush();
  	  		os.close();
  	  		ois.close();
  	  		is.close();
  	  		sc.close();
  	     }catch(Exception e){
  	    	e.printStackTrace();
  	     }
  	     return Binnerlist;
	}
	
	/**
	 * Builds an image URL from hostname and the third element of the banner list, decodes it, and
	 * posts pictable to show it.
	 */
	class getBannerThread extends Thread{
		@Override
		public void run() {
			
			try {
				String picurl = "http://"+hostname+"/transweb/webapp/yatransserver/uploadBinner/";
				List<Object> Binnerlist = getBinnerPict();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// ALPHA_8 keeps one byte per pixel, storing only alpha.
				options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				Bannerbitmap = BitmapFactory.decodeStream(new URL(picurl+Binnerlist.get(2).toString()).openStream(), null, options);
				picthandle.post(pictable);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
    }
	
	/**
	 * Fetches page nextpage-1 from offset count in doInBackground; onPostExecute then swaps in the
	 * rows on the UI thread, clears the loading guard and removes the footer.
	 */
	private final class AsyncTaskLoadData extends AsyncTask<Object, Object, Object>{
		
		 private List<Map<String,Object>> list;
		 private int count;
		 
		 public AsyncTaskLoadData(int count){
			 this.count = count;
			 this.list = new ArrayList<Map<String,Object>>();
		 }
		@Override
		protected Object doInBackground(Object... params) {
			list = tggs.GetGoodsData(count,nextpage-1,hostname,port,userguid,username,0);
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
           try{
        		dataList = list;
      	  		tgadapter.notifyDataSetChanged();
      	  		Thread.sleep(2000);
      	  		loadfinish = true;
                if(trucklist.getFooterViewsCount() != 0){
                	trucklist.removeFooterView(v);
        		}
           }catch(InterruptedException e){
        	  e.printStackTrace();
           }
    		
			super.onPostExecute(result);
		}
		
	}
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	     // Only result code 201 triggers a reload, and only for request 222; anything else is
	     // ignored.
	     if (resultCode == 201) {
	    	switch(requestCode) {
			   case 222:
			        nextpage = 0;
		            // The helper's own list is emptied before page 0 is fetched again, as the
		            // refresh listener also does.
		            tggs.dataList.clear();
		            List<Map<String,Object>> datalist = tggs.GetGoodsData(0,0,hostname,port,userguid,username,0);
		            trucklist.onRefreshComplete();
		            dataList = datalist;
		            tgadapter.dataList = datalist;
		            tgadapter.notifyDataSetChanged();
		            break;
		           default :
			   }
		   }
     }
}
