/*
 * Shows a paged list of goods search results: the argument bundle sets the server, user and filter
 * fields, a worker thread fetches page 0 through TruckSearchGoodsServer, and the UI thread then
 * binds it to a TruckGoodsAdapter on the EListView. EListView's pull-to-refresh fetches page 0
 * again into a new list, and load-more raises nextpage and appends that page to dataList. Item
 * clicks open TruckGoodsDetailActivity with the bill guid, and the back button hands control to
 * the host activity picked by doflag. A hand-built pull-to-refresh (touch listener, header
 * padding, NONE/PULL/RELEASE/REFRESH states) and a scroll-driven loader work on the same dataList,
 * nextpage and loadfinish fields.
 */
package com.elvivio.reg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.renlebex.pack.GoodsOwnMainActivity;
import com.elvivio.view.EListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class TruckBillFragmentList extends Fragment
{
	private String hostname;      //服务器地址
	private int port;			  //服务器端口号
	private String username;      //当前用户登录名
	private String userguid;      //当前用户唯一标识
	private String doflag;        //执行标志
	
	private View btnBack;         //返回按钮
	private EListView truckListView;      //货源列表
	private View footer;		  //加载进度条
	private View moreView;		  //加载更多视图
	private Handler handler;      //加载完成后刷新界面
	
	private List<Map<String,Object>> dataList = null;  //货源列表数据
	private TruckSearchGoodsServer tsgs = new TruckSearchGoodsServer(); //货源列表查询后台
	private String from;     //始发地
	private String to;       //目的地
	private String carType;  //车型
	
	/**
	 * Zero-based page index; refresh resets it to 0 and onLoadMore raises it before fetching, so
	 * the first load-more asks for page 1.
	 */
	private int nextpage = 0; //加载更多页码
	/**
	 * Used only by the scroll loader to work out the next page from the row count.
	 */
	private int number = 10;  //每页显示数据相数
	/**
	 * Lets only one scroll-triggered fetch run at a time; cleared before the thread starts and set
	 * again by the handler.
	 */
	private boolean loadfinish = true;  //数据加载状态标志
	private boolean stopstate = false;  //数据加载停止状态
	private int scrollCount = 0;  //滚动到底部的次数
	
	private TruckGoodsAdapter viewAdapter;  //货源列表数据适配器
	private int scrollStateS;  //屏幕滑动状态标识
	private int firstVisibleItemS;  //第一行显示项目标识
	
	private View header;         //头布局
	
	final int NONE = 0;			//正常状态
	final int PULL = 1;			//提示下拉刷新
	final int RELEASE = 2;		//提示释放刷新
	final int REFRESH = 3;		//刷新中状态
	
	/**
	 * Starts at NONE because an int field defaults to 0.
	 */
	int state;					//定义状态标识
	/**
	 * Set only when a touch starts while row 0 is the first visible row; onMove ignores moves
	 * while it is false.
	 */
	boolean isFlag;				//刷新标志
	int startY;					//滑动中垂直坐标
	/**
	 * Filled in initView; the header is hidden by a top padding of minus this height.
	 */
	private int headerHeight;	//头布局高度
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.truck_bill_detailelist, container,false);
		// Violations on the main thread are only logged, not thrown.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build());   
		createMyControl(view);
		return view;
	}
	
	private void createMyControl(View view)
	{
		// The fragment must be created with arguments; with a null bundle the next line throws
		// NullPointerException.
		Bundle bundle = this.getArguments();
		
		// Each default is the field's current value (null or 0 at this point), so a missing key
		// leaves the field unset.
		this.hostname = bundle.getString("hostname",hostname);
		this.port = bundle.getInt("port",port);
		this.username = bundle.getString("username",username);
		this.userguid = bundle.getString("userguid",userguid);
		this.from = bundle.getString("from", null);	
		this.to = bundle.getString("to", null);	
		this.carType = bundle.getString("carType", null);
		// Read without a default; the back button calls equals on it, so it has to be supplied.
		this.doflag = bundle.getString("doflag");
		
		this.btnBack = view.findViewById(R.id.btnBack);
		this.truckListView = (EListView) view.findViewById(R.id.truck_billdetail_listview);
		this.footer = getActivity().getLayoutInflater().inflate(R.layout.xxxx,null);// 加载更多进度条
		
		// The first page is fetched off the main thread, and all view work is posted back with
		// runOnUiThread.
		new Thread(new Runnable()   //在新线程中查询货源
		{
			public void run()
			{
		dataList = tsgs.searchGoodsData(hostname,port,username,0,carType,from,to);
				Activity activity = getActivity();
				// getActivity returns null once the fragment is detached, and the fetched page is
				// then dropped.
				if(activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
		// The adapter receives the same list object as dataList, so appending to dataList changes
		// what it shows.
		viewAdapter = new TruckGoodsAdapter(getActivity(), dataList,R.layout.truck_seargoods_listitem, hostname, port, userguid, username, doflag);
		truckListView.setAdapter(viewAdapter);
		
		viewAdapter.setOnItemClickListener(new TruckGoodsAdapter.OnItemClickListener()
		{
			public void onItemClick(View view, Object obj, int position)
			{
				// obj is the bill guid handed over by the adapter; a null obj opens nothing.
				if(obj!=null)
				{
					String billguid = (String)obj;
					Intent intent = new Intent(getActivity(),TruckGoodsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("hostname",hostname);
					bundle.putInt("port",port);
					bundle.putString("username",username);
					bundle.putString("userguid",userguid);
					bundle.putString("doflag",doflag);
					bundle.putString("billguid",billguid);
					intent.putExtras(bundle);
			    	// Request code 222 marks this launch when a result comes back.
			    	startActivityForResult(intent,222);
				}
			}
		});
		
		//设置刷新
        truckListView.setCanRefresh(true);
        // Load-more is turned on only when page 0 returned rows, so an empty or null first result
        // leaves only pull-to-refresh.
        if(dataList != null && dataList.size() > 0)
        {
        	//设置加载更多
        	truckListView.setCanLoadMore(true);
        	//设置自动加载数据
        	truckListView.setAutoLoadMore(true);
        }
						}
					});
				}
			}
		}).start();
        //设置刷新监听事件
        truckListView.setOnRefreshListener(new EListView.OnRefreshListener()
        {
			
			public void onRefresh()
			{
				//刷新是初始化信息
				nextpage = 0;
				new Thread(new Runnable()
				{
					public void run()
					{
						//用新的查询对象，界面线程还在显示tsgs的旧列表
						final List<Map<String,Object>> upData = new TruckSearchGoodsServer().searchGoodsData(hostname, port, username, 0, carType, from, to);
						Activity activity = getActivity();
						if(activity != null)
						{
							activity.runOnUiThread(new Runnable()
							{
								public void run()
								{
				// Empties the list held in tsgs's own field, then dataList points at the new page
				// so later load-more calls append to it.
				tsgs.dataList.clear();
                dataList = upData;
                //通知刷新完成
                truckListView.onRefreshComplete();
                // The adapter's list is replaced directly and then notified, so the view shows the
                // fresh page 0.
                viewAdapter.dataList = upData;
                viewAdapter.notifyDataSetChanged();
								}
							});
						}
					}
				}).start();
			}
		});
        
        //设置加载更多事件
      	truckListView.setOnLoadListener(new EListView.OnLoadMoreListener()
      	{
      		
      		public void onLoadMore()
      		{
      			
      			// Raised on the UI thread before the worker reads it; after a refresh the first
      			// load-more fetches page 1.
      			nextpage ++;
      			new Thread(new Runnable()
      			{
      				public void run()
      				{
      					// Uses the shared tsgs, while refresh builds a separate server object.
      					final List<Map<String,Object>> upData = tsgs.searchGoodsData(hostname, port, username, nextpage, carType, from, to);
      					Activity activity = getActivity();
      					if(activity != null)
      					{
      						activity.runOnUiThread(new Runnable()
      						{
      							public void run()
      							{
                // A null or empty page appends nothing, yet onLoadMoreComplete is still called
                // below.
                if(upData != null && upData.size() > 0)
                {
                	// Appends in place; the adapter holds this same list, since refresh swaps both
                	// to the same new list.
                	dataList.addAll(upData);
                	viewAdapter.dataList = dataList;
                	viewAdapter.notifyDataSetChanged();
                }
                //通知加载完成
                truckListView.onLoadMoreComplete();
      							}
      						});
      					}
      				}
      			}).start();
      		}
      	});
        
        btnBack.setOnClickListener(new View.OnClickListener()
      	{
      		public void onClick(View v)
      		{
      			// "1" returns to TruckMainManageActivity's search screen and "0" to
      			// GoodsOwnMainActivity's; the host activity must be of that type or the cast
      			// throws ClassCastException.
      			if(doflag.equals("1"))
      			{
      				((TruckMainManageActivity)getActivity()).initSearchGoodsFragment();
      			}
      			if(doflag.equals("0"))
      			{
      				((GoodsOwnMainActivity)getActivity()).initSearchGoodsFragment();
      			}
      			
      		}
      	});
        
	}
	//显示更多数据滚动时执行任务
	private void listViewScrollEvent(View view)
	{
		//为货源添加滚动监听事件
		truckListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{			
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				scrollStateS = scrollState;		
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				// Kept for the touch listener, which starts a pull only when row 0 is first.
				firstVisibleItemS = firstVisibleItem;
				int lastVIsibleItem = view.getLastVisiblePosition();
				int itemCount = view.getCount() - 1;
				System.out.println(lastVIsibleItem + ":" + itemCount);
				// True only while the last row is on screen.
				if(view.getLastVisiblePosition() == view.getCount() - 1)
				{
					if(!stopstate)
					{
						scrollCount ++;
						int lastItemId = truckListView.getLastVisiblePosition();
						System.out.println("lastItemId:" + lastItemId);
						System.out.println("totalItemCount" + totalItemCount);
						if(lastItemId + 1 == totalItemCount)
						{
							// With number 10 and 21 rows, setNum is 2 and nextpage 3, so the
							// thread fetches page nextpage - 1 = 2.
							int setNum = totalItemCount / number;
							nextpage = setNum + 1;
							// The remainder test passes only at counts such as 11, 21 or 31, one
							// row past a multiple of the page size.
							if((totalItemCount > 0) && (totalItemCount % number == 1) && loadfinish)
							{
								if(moreView != null)
									truckListView.addFooterView(moreView);
								loadfinish = false;
								new Thread(new Runnable()   //使用新线程加载数据
								{	
									public void run()
									{
										try
										{
											// Waits two seconds before fetching.
											Thread.sleep(2000);
										} 
										catch (InterruptedException e){e.printStackTrace();}
										// The fetched page replaces dataList instead of being
										// appended; the handler only notifies the adapter.
										dataList = tsgs.searchGoodsData(hostname, port, username, nextpage - 1, carType, from, to);
										// Message 0 sends adapter work to the handler's thread.
										handler.sendEmptyMessage(0);
									}
								}
								).start();
							}
						}	
					}
				}
			}
		});
		
		// The handler is assigned after the listener is set; it must exist before any onScroll
		// thread reaches sendEmptyMessage.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 0)
				{
					viewAdapter.notifyDataSetChanged();
		    		loadfinish = true;
				}
		    	
				super.handleMessage(msg);
				//移除加载进度条
				if(truckListView.getFooterViewsCount() != 0)
				{
					// Removes moreView whenever the list has any footer.
					truckListView.removeFooterView(moreView);
				} 
			}
		};
	}
	
	/**
	 * 初始化视图
	 * */
	private void initView(LayoutInflater layoutInflater)
	{
		header = layoutInflater.inflate(R.layout.header_layout, null);
		// A view that is not attached has no measured height until it is measured here.
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		// Shifts the header up by its full height to hide it; a 60px header gets top padding -60.
		topPadding(-headerHeight);
		truckListView.addHeaderView(header);
	}
	
	/**
	 * 通知父view计算出子view的宽高
	 * */
	private void measureView(View child)
	{
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if(p == null)
		{
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width spec from a parent size and padding of zero.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0 + 0,p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// MATCH_PARENT (-1) and WRAP_CONTENT (-2) both fall to UNSPECIFIED, so the header takes
		// its natural height; only a fixed pixel height is EXACTLY.
		if(lpHeight > 0)
		{
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,View.MeasureSpec.EXACTLY);
		}
		else
		{
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * 设置padding的上边距
	 * */
	private void topPadding(int topPadding)
    {
         header.setPadding(header.getPaddingLeft(),topPadding,header.getPaddingRight(),header.getPaddingBottom());
         // Redraws the header with the new padding.
         header.invalidate();
    }
	
	/**
	 * 设置事件
	 * */
	private void myEvent(View view)
	{
		//定义触摸事件
		truckListView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// A pull can start only at the top of the list.
						if(firstVisibleItemS == 0)
						{
							isFlag = true;
							startY = (int)event.getY();
						}
						break;
					case MotionEvent.ACTION_UP:
						// Letting go in RELEASE starts the refresh; letting go in PULL cancels it
						// and hides the header.
						if(state == RELEASE)
						{
							state = REFRESH;
							refreshViewByState();
						}
						else if(state == PULL)
						{
							state = NONE;
							isFlag = false;
							refreshViewByState();
						}
						break;
				    case MotionEvent.ACTION_MOVE:
				    	onMove(event);
						break;
				}
				// Returning false lets the list keep handling the touch, so normal scrolling still
				// works.
				return false;
			}
		});
	}
	
	/**
	 * 等到移动的坐标
	 * */
	private void onMove(MotionEvent event)
	{
		if(!isFlag)
			return;
		
		int tempY = (int)event.getY();
		// With a 60px header and a drag of 100px, space is 100 and topPadding 40, and because 100
		// > 90 the state moves from PULL to RELEASE.
		int space = tempY - startY;
		  int topPadding = space - headerHeight;
          switch(state)
          {
              case NONE:
                    // Any downward move from the starting point turns NONE into PULL.
                    if(space > 0)
                    {
                        state = PULL;
                        refreshViewByState();
                    }
                    break;
              case PULL:
                    topPadding(topPadding);
                    if(space > headerHeight + 30)
                    {
                        state = RELEASE;
                        refreshViewByState();
                    }
                    break;
              case RELEASE:
                    topPadding(topPadding);
                    // Dragging back under headerHeight + 30 returns to PULL.
                    if(space < headerHeight + 30)
                    {
                        state = PULL;
                        refreshViewByState();
                    }
                    else if(space <= 0)
                    {
                        state = NONE;
                        isFlag = false;
                        refreshViewByState();
                    }
                    break;
          }
	}
	
	/**
	 * 根据当前状态，改变界面显示
	 * */
	private void refreshViewByState()
	{
			TextView tip = (TextView) header
						.findViewById(R.id.tips);
						ImageView arrow = (ImageView) header
						.findViewById(R.id.arrow);
						ProgressBar progress = (ProgressBar) header
						.findViewById(R.id.progress);
						// anim turns the arrow 0 to 180 degrees for RELEASE and anim1 turns it
						// back for PULL; setFillAfter keeps the final angle.
						RotateAnimation anim = new RotateAnimation(0, 180,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(500);
						anim.setFillAfter(true);
						RotateAnimation anim1 = new RotateAnimation(180, 0,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						anim1.setDuration(500);
						anim1.setFillAfter(true);
			switch(state)
			{
			         case NONE:
			              arrow.clearAnimation();
			              // Hides the header again.
			              topPadding(-headerHeight);
			              break;
			          case PULL:
			              arrow.setVisibility(View.VISIBLE);
			              progress.setVisibility(View.GONE);
			              tip.setText("下拉可以刷新");
			              arrow.clearAnimation();
			              arrow.setAnimation(anim1);
			              break;
			          case RELEASE:
			              arrow.setVisibility(View.VISIBLE);
			              progress.setVisibility(View.GONE);
			              tip.setText("松开可以刷新");
			              arrow.clearAnimation();
			              arrow.setAnimation(anim);
			              break;
			          case REFRESH:
			              // Holds the header at a top padding of 50 while the refresh runs.
			              topPadding(50);
			              arrow.setVisibility(View.GONE);
			              progress.setVisibility(View.VISIBLE);
			              tip.setText("正在刷新...");
			              arrow.clearAnimation();
			              
			              // The page is fetched on the calling thread, here the touch handler's,
			              // before the adapter is notified.
			              dataList.clear();
			              dataList = tsgs.searchGoodsData(hostname,port,username,0,carType,from,to);
				          viewAdapter.notifyDataSetChanged();
			              
			              // Sets the state to NONE, which comes back into this method and hides
			              // the header.
			              refreshComplete();
			              break;
			} 
	}
	
	/**
	 * Loads a page as an AsyncTask: doInBackground fetches page nextpage - 1 on a worker thread,
	 * and onPostExecute runs on the main thread to put it in dataList, notify the adapter, set
	 * loadfinish after a two-second sleep and remove the footer.
	 */
	private final class AsyncTaskLoadData extends AsyncTask<Object, Object, Object>
	{
		private int count;
		private List<Map<String,Object>> list;
		public AsyncTaskLoadData(int count)
		{
			this.count = count;
			this.list = new ArrayList<Map<String,Object>>();
		}
		protected Object doInBackground(Object... params)
		{
			
			list = tsgs.searchGoodsData(hostname, port, username, nextpage - 1, carType, from, to);
            return null;
		}
		
		protected void onPostExecute(Object obj)
		{
			try
			{
				dataList = list;
		    	viewAdapter.notifyDataSetChanged();
				Thread.sleep(2000);
				loadfinish = true;
				//移除加载进度条
				if(truckListView.getFooterViewsCount() != 0)
				{
					truckListView.removeFooterView(footer);
				} 
			} 
			catch (InterruptedException e) {e.printStackTrace();}		
			super.onPostExecute(obj);
		}
	}

	/**
	 * 刷新完成工作
	 * */
	private void refreshComplete()
	{
        // isFlag is cleared so a new pull needs a fresh touch at the top.
        state = NONE;
        isFlag = false;
        refreshViewByState();
	}
}
