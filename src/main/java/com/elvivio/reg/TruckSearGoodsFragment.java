/*
 * Shows a paged list of goods records for a truck user and opens a detail screen for a tapped
 * record. The host, port and user values come from the fragment arguments and are passed to the
 * shared static `tggs` loader on every fetch. Creation loads page 0 directly. Pull-to-refresh
 * resets `nextpage` to 0 and swaps in a fresh list. Load-more increments `nextpage` and appends
 * the returned rows. A separate socket request gets banner names, and a worker thread decodes the
 * banner image and posts it to the title view through `picthandle`.
 */
package com.elvivio.reg;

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

@SuppressLint("NewApi")
public class TruckSearGoodsFragment extends Fragment implements DelListViewItem, RefreshDataViewInterface
{
	/**
	 * These connection and user fields are static, so each fragment's `createMyControl` overwrites
	 * them for every instance, including listeners registered earlier.
	 */
	private static String hostname;
	private static int    port;
	private static String username;
	private static String userguid;
	private static TruckGoodsAdapter tgadapter = null;
	private static EListView         trucklist   = null;
	private List<Map<String, Object>> dataList   = null;
	/**
	 * Page index passed to `GetGoodsData`: refresh sets it to 0 and each load-more adds 1.
	 */
	private int nextpage               = 0;
	/**
	 * Page size, read only by the scroll handler to derive `nextpage` from the item count.
	 */
	private int number                 = 10;
	/**
	 * Cleared before a scroll-triggered fetch starts and set again when it finishes, so only one
	 * such fetch runs at a time.
	 */
	private boolean loadfinish         = true;
	private boolean stopstate          = false;
	private int i                      = 0;
	private Handler handler            = null;
	private View header                = null;
	private View v                     = null;
	public static TruckSearGoodsFragment tsgf = new TruckSearGoodsFragment();
	private static TruckGetGoodsServer    tggs = new TruckGetGoodsServer();
	private RefreshListView rflv       = null;
	private ResizeImageView findgoods_title_pict = null;
	private Bitmap Bannerbitmap = null;
	private String yuming       = "www.cargo-portal.example";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View view = inflater.inflate(R.layout.truck_search_goods, container, false);
        createMyControl(inflater, view);
        return view;
    }
    
    private void createMyControl(LayoutInflater inflater, View view)
    {
       // The fragment must be given an arguments Bundle with these keys; without one,
       // `getArguments` returns null and the next line throws.
       Bundle bundle = getArguments();
       hostname = bundle.getString("hostname");
       port = bundle.getInt("port");
       username = bundle.getString("username");
       userguid = bundle.getString("userguid");
       findgoods_title_pict = (ResizeImageView)view.findViewById(R.id.findgoods_title_pict);
       // Footer view inflated once and reused, added when a scroll load starts and removed when it
       // finishes.
       v = getActivity().getLayoutInflater().inflate(R.layout.xxxx, null); //有进度条的layout
       trucklist = (EListView)view.findViewById(R.id.truck_seargoods_listview);
       // The first page is fetched synchronously, on whatever thread runs `onCreateView`, before
       // the adapter is built.
       dataList = tggs.GetGoodsData(0,0,hostname,port,userguid,username,0);
       tgadapter = new TruckGoodsAdapter(this.getActivity(),dataList,R.layout.truck_seargoods_listitem,hostname,port,userguid,username);
       trucklist.setAdapter(tgadapter);
       tgadapter.setOnItemClickListener(new TruckGoodsAdapter.OnItemClickListener() {
			 @Override
			 public void onItemClick(View v,Object data,int position) {          
				   // The adapter hands over the record's bill guid as `data`; a null guid opens
				   // nothing.
				   if( data != null )
				   {
					   String  billguid    = (String)data;
					   Intent intent=new Intent(TruckSearGoodsFragment.this.getActivity(),TruckGoodsDetailActivity.class);
					   Bundle bundle=new Bundle();
					   bundle.putString("hostname",hostname);
					   bundle.putInt("port",port);
				       bundle.putString("username",username);
					   bundle.putString("userguid",userguid);
					   bundle.putString("doflag","1");
					   bundle.putString("billguid",billguid);
					   intent.putExtras(bundle);
					   startActivityForResult(intent,222);
				   }
			 } 
	   }); 
       trucklist.setCanRefresh(true);//可以刷新
       // Load-more is switched on only when the first page returned at least one row; a null or
       // empty first page leaves it off.
       if( dataList != null )
       {
           if( dataList.size() > 0 )
           {
        	   trucklist.setCanLoadMore(true);//可以加载更多
        	   trucklist.setAutoLoadMore(true);//自动到底部加载更多
           }
       }
       //刷新监听
       trucklist.setOnRefreshListener(new EListView.OnRefreshListener() 
       {	
          @Override
          public void onRefresh() 
          {
        	  nextpage = 0;
        	  // The loader's own list is emptied first, then the fragment and the adapter are both
        	  // pointed at the same new list.
        	  tggs.dataList.clear();
    		  List<Map<String, Object>> tempdatalist = tggs.GetGoodsData(0,0,hostname,port,userguid,username,0);
    		  dataList = tempdatalist;
    		  trucklist.onRefreshComplete();
    		  tgadapter.dataList = tempdatalist;
    		  tgadapter.notifyDataSetChanged();
          }
       });	
       //更多监听
       trucklist.setOnLoadListener(new EListView.OnLoadMoreListener() 
       {
          @Override
          public void onLoadMore() 
          {
        	    // The page advances even when the fetch returns null or no rows, so the next
        	    // load-more asks for the page after it.
        	    nextpage = nextpage + 1;
        	    List<Map<String, Object>> tempdatalist = tggs.GetGoodsData(0,nextpage,hostname,port,userguid,username,0);
        	    if(tempdatalist != null)
        	    {
        	       if( tempdatalist.size() > 0 )
        	       {
        	    	   dataList.addAll(tempdatalist);
        	           tgadapter.dataList = dataList;
            		   tgadapter.notifyDataSetChanged();
        	       }
        	    }
        	 // Called on every path so the list leaves its loading state even when nothing was
        	 // appended.
        	 trucklist.onLoadMoreComplete();
           }   
       }); 
    } 
    
   /**
    * Scroll-driven paging: on reaching the last row, `nextpage` is derived from the item count.
    * For example, 21 items with `number` 10 give pages 2 and `nextpage` 3. Since 21 % 10 == 1, a
    * load starts that fetches with offset 20 and page 2.
    */
   private void listViewScrollEvent(View view)
   {
		trucklist.setOnScrollListener(new AbsListView.OnScrollListener()
		{
				
		 	@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				//判断是否滚动到数据的最底部
				if(view.getLastVisiblePosition()==view.getCount()-1&&!stopstate)
				{
				 	i++;
				 	if(trucklist.getLastVisiblePosition()+1==totalItemCount)   //  最后一条记录的下一页；
				 	{
					      int pages        = totalItemCount / number;
				          nextpage       = pages + 1;  
					 	if(totalItemCount>0&&totalItemCount%number==1&&loadfinish)
					 	{
							trucklist.addFooterView(v); // 设置列表底部视图  
							loadfinish=false;
							// Worker waits two seconds, fetches off the UI thread, then reports to
							// `handler` with message 0.
							new Thread(new Runnable() {
								
								@Override
								public void run() 
								{
								 	try 
								 	{
										Thread.sleep(2000);
									} 
								 	catch (InterruptedException e) 
									{
										e.printStackTrace();
									}
								 	dataList = tggs.GetGoodsData(totalItemCount-1, nextpage - 1,hostname,port,userguid,username,0);
									handler.sendEmptyMessage(0);
								}
							}).start();		
						}
				 	}
				}
			}
		});
		// The handler runs on the thread that creates it. Message 0 refreshes the adapter and
		// reopens `loadfinish`. The footer is removed for any message while one is attached.
		handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what==0)
				{
					tgadapter.notifyDataSetChanged();		
					loadfinish=true;//呼出了更新流程 ，改变标志
	          	}
				super.handleMessage(msg);
				if(trucklist.getFooterViewsCount()!=0)//有footview 实现没有及时消除...
				{
					trucklist.removeFooterView(v);
				}
			}
				
		};
	}
	
	@Override
	public void delViewItem(int position, String delguid, String str) 
	{
		if( dataList != null )
		{
            if( dataList.size() > 0 )
            {
            	// `position` must be in range; an index past the end throws
            	// `IndexOutOfBoundsException`.
            	dataList.remove(position);
            }
		}
		if( tgadapter != null )
		{
			tgadapter.notifyDataSetChanged();
		}
	}

	//刷新列表数据
	@Override
	public boolean refreshListViewData() 
	{
		// Refresh entry point: reloads page 0 synchronously, rebinds the adapter and returns true.
		nextpage = 0;		
		dataList = tggs.GetGoodsData(0,nextpage,hostname,port,userguid,username,0);
		tgadapter.dataList = dataList;
		tgadapter.notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Task form of the paged load: the fetch runs in `doInBackground`, and `onPostExecute` runs on
	 * the UI thread. There it swaps the list, sleeps two seconds, then reopens `loadfinish` and
	 * removes the footer.
	 */
	private final class AsyncTaskLoadData extends AsyncTask<Object, Object, Object>
	{
		private int count               = 0;
		private List<Map<String,Object>> tempdatalist = null;

		public AsyncTaskLoadData(int count) 
		{
			this.count = count;
			tempdatalist = new ArrayList<Map<String, Object>>();
		}

		@Override
		protected Object doInBackground(Object... params) 
		{
			tempdatalist = tggs.GetGoodsData(count, nextpage-1,hostname,port,userguid,username,0);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			try 
			{
				dataList = tempdatalist;
				tgadapter.notifyDataSetChanged();
				Thread.sleep(2000);
				loadfinish = true;
				if( trucklist.getFooterViewsCount() != 0 )//有footview实现没有及时消除...
				{
					trucklist.removeFooterView(v);
				}
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	//获取图片列表信息
	private List<Object> getBinnerPict() 
	{
		// Starts empty so a failed connection or read returns an empty list rather than null.
		List<Object> list = new ArrayList<Object>();
		try 
		{
			Socket socket = new Socket();
			// A three-second connect timeout bounds how long the call can block before the catch
			// returns the empty list.
			socket.connect(new InetSocketAddress(hostname,port), 3000);
			OutputStream os = socket.getOutputStream();
			// The output stream is created before the input stream because `ObjectOutputStream`
			// writes its header on construction, while `ObjectInputStream`'s constructor blocks
			// reading the peer's header.
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream in = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(in);
			SysData ap = new SysData();
			ap.setUnitflag("unit1");
			ap.setSearchflag("30");
			oos.writeObject(ap);
			// The single reply object's `getBklist` becomes the result.
			ap = (SysData)ois.readObject();
			list = ap.getBklist();
			oos.flush();
		    oos.close();
			os.flush();
		    os.close();
			ois.close();
			in.close();
			socket.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
	
	class getBannerThread extends Thread
	{
		@Override
		public void run() 
		{
			try 
			{
				// The banner file name is taken from element 2 of the list and appended to a fixed
				// HTTP path on the same host.
				String urlhead = "http://" + hostname+ "/transweb/webapp/yatransserver/uploadBinner/";
				List<Object> list = getBinnerPict();
				BitmapFactory.Options ops = new BitmapFactory.Options();
	           //用ALPHA_8存储，节省内存
	           ops.inPreferredConfig = Bitmap.Config.ALPHA_8;
				Bannerbitmap = BitmapFactory.decodeStream(new URL(urlhead+list.get(2).toString()).openStream(),null,ops);
				// The bitmap is decoded on this worker thread and only handed to the view through
				// `picthandle`.
				picthandle.post(pictable);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	  /**
	   * Created when the fragment is constructed, so `pictable` runs on that thread's looper.
	   */
	  private Handler picthandle = new Handler();
	  private Runnable pictable  = new Runnable()
	  {
		@Override
	    public void run() 
	    {
		   findgoods_title_pict.setImageBitmap(Bannerbitmap);
		   if( Bannerbitmap.isRecycled() )
		   {
			   Bannerbitmap.recycle();
			   System.gc();
		   }
		}
	 };
}
