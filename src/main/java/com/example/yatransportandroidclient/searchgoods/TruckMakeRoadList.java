/*
 * Fragment that shows two lists: the user's marked routes and a pageable list of goods for trucks.
 * Both lists are loaded from a server using the hostname, port, userguid and username taken from
 * the fragment arguments. The route list is reloaded in place every 30 seconds by a Handler timer,
 * which onCreateView starts and onDestroyView stops. The goods list (an EListView) supports
 * pull-to-refresh and load-more, with nextpage tracking the last page fetched through
 * TruckGetGoodsServer. Route deletion and search-note saving each open their own socket and send a
 * SysData request whose unit flag, search flag and condition list select the server operation.
 */
package com.example.yatransportandroidclient.searchgoods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yatransportandroidclient.R;
import com.landerex.pack.DelListViewItem;
import com.landerex.pack.RefreshDataViewInterface;
import com.landerex.pack.RefreshListView;
import com.landerex.pack.SysData;
import com.elvivio.reg.TruckGetGoodsServer;
import com.elvivio.reg.TruckGoodsAdapter;
import com.elvivio.reg.TruckGoodsDetailActivity;
import com.elvivio.road.RoadGoodsActivity;
import com.elvivio.road.RoadMakeActivity;
import com.elvivio.view.EListView;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the DelListViewItem and RefreshDataViewInterface callback, so other code can remove
 * a goods row or reload the goods list through it.
 */
public class TruckMakeRoadList extends Fragment implements
		DelListViewItem, RefreshDataViewInterface {

	/**
	 * Connection and identity values, filled once in onCreateView from the arguments Bundle; every
	 * server call below reads them.
	 */
	private String hostname;
	private int port;
	private String userguid;
	private String username;
	public static TruckMakeRoadList tmrl;

	private View fragview;

	private Button addMakeRoad;

	private TextView delroadtv;
	private TextView canceldelroad;

	/**
	 * Delete-selection mode: 1 while the route checkboxes are shown, 0 otherwise; it is passed to
	 * MakeRoadAdapter when that adapter is built.
	 */
	private int delselflag = 0;

	private ListView markroadlist;

	/**
	 * Route rows shared with roadAdapter; refreshes clear and refill this same list object so the
	 * adapter keeps seeing it.
	 */
	private List<Map<String, Object>> roaddatalist;
	private MakeRoadData mrd;
	private MakeRoadAdapter roadAdapter;

	private EListView truckrealgoods;

	private Handler handler;

	private View header;
	private View footerView;
	private static TruckGoodsAdapter tgadapter;
	/**
	 * Static, so it is shared by every instance of this fragment; refresh paths replace it, while
	 * load-more appends to it.
	 */
	private static List<Map<String, Object>> dataList;
	private TruckGetGoodsServer tggs = new TruckGetGoodsServer();

	private int nextpage = 0; // 默认加载页，从0开始
	private int number = 10;

	/**
	 * Set back to true after AsyncTaskLoadData finishes.
	 */
	private boolean loadfinish = true;

	@SuppressWarnings("unused")
	private boolean stopstate = false;

	private int currentIndex = 0;

	private RefreshListView rflv = null;

	/**
	 * After a timer tick or a route result, this refers to the same object as roaddatalist, not to
	 * a copy.
	 */
	private List<Map<String, Object>> gcount = new ArrayList<Map<String, Object>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments holding "hostname", "port", "userguid" and "username"; if there are
		// no arguments, bd is null and the next line throws.
		Bundle bd = this.getArguments();
		hostname = bd.getString("hostname"); // 服务器端IP地址或计算机独有的标识。
		port = bd.getInt("port");
		userguid = bd.getString("userguid");
		username = bd.getString("username");

		

		fragview = inflater.inflate(R.layout.makeroadlist, container, false);

		// 标记路线
		addMakeRoad = (Button) fragview.findViewById(R.id.addMakeRoad);
		delroadtv = (TextView) fragview.findViewById(R.id.delroadtv);
		canceldelroad = (TextView) fragview.findViewById(R.id.canceldelroad);

		// Asks the host activity for the CALL_PHONE permission with request code 1; the answer is
		// not handled in this class.
		ActivityCompat.requestPermissions(getActivity(),
				new String[] { android.Manifest.permission.CALL_PHONE }, 1);

		markroadlist = (ListView) fragview.findViewById(R.id.markroadlist);
		// 生成动态数组，并且转载数据
		mrd = new MakeRoadData();
		// Routes are fetched synchronously while the view is being built.
		roaddatalist = mrd.getMakeRoadInfo(hostname, port, userguid);
		roadAdapter = new MakeRoadAdapter(getActivity(), roaddatalist,
				R.layout.makeroadlistitem, hostname, port, userguid, username,
				delselflag);
		markroadlist.setAdapter(roadAdapter);

		// 启动计时器30秒来从服务器获取索取信息
		timeHandle.postDelayed(timerun, 30 * 1000);

		truckrealgoods = (EListView) fragview.findViewById(R.id.truckrealgoods);

		// The first goods page is page 0; the later load-more handler moves on from here by
		// incrementing nextpage.
		dataList = tggs.GetGoodsData(0, 0, hostname, port, userguid, username,
				0);

		tgadapter = new TruckGoodsAdapter(getActivity(), dataList,
				R.layout.truck_seargoods_listitem, hostname, port, userguid,
				username);
		truckrealgoods.setCanRefresh(true);
		// Load-more is switched on only when the first page came back with rows; an empty or null
		// first page leaves only pull-to-refresh.
		if (dataList != null && dataList.size() > 0) {
			truckrealgoods.setCanLoadMore(true); // 加载更多
			truckrealgoods.setAutoLoadMore(true); // 自动加载更多
		}

		truckrealgoods.setAdapter(tgadapter);

		tgadapter
				.setOnItemClickListener(new TruckGoodsAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, Object data,
							int position) {
						if (data != null) {
							// The adapter passes the bill guid as the click data; the detail
							// screen gets it together with doflag "1".
							String billguid = (String) data;

							Intent intent = new Intent(getActivity(),
									TruckGoodsDetailActivity.class);// 指定的跳转Activity所在的类
							Bundle bd = new Bundle();
							bd.putString("hostname", hostname);
							bd.putInt("port", port);
							bd.putString("username", username);
							bd.putString("userguid", userguid);
							bd.putString("doflag", "1");
							bd.putString("billguid", billguid);
							intent.putExtras(bd);
							// Request code 222 is matched in onActivityResult, where result code
							// 201 reloads the goods list.
							startActivityForResult(intent, 222);
						}
					}
				});

		truckrealgoods
				.setOnRefreshListener(new EListView.OnRefreshListener() {

					@Override
					public void onRefresh() {

						// Pull-to-refresh starts paging over and clears the server helper's own
						// list before fetching page 0.
						nextpage = 0;
						tggs.dataList.clear();
						List<Map<String, Object>> dlist = tggs
								.GetGoodsData(0, 0, hostname, port, userguid,
										username, 0);
						// The list is replaced only when the server returned rows, so an empty or
						// failed refresh keeps the rows already shown.
						if (dlist != null && dlist.size() > 0) {
							dataList = dlist;
							tgadapter.dataList = dlist;
							tgadapter.notifyDataSetChanged();
						}
						truckrealgoods.onRefreshComplete();
					}

				});

		truckrealgoods.setOnLoadListener(new EListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page is advanced before fetching, so the first load-more asks for page 1; it
				// also advances when that page comes back empty.
				nextpage = nextpage + 1;
				List<Map<String, Object>> dlist = tggs.GetGoodsData(0,
						nextpage, hostname, port, userguid, username, 0);
				if (dlist != null && dlist.size() > 0) {
					dataList.addAll(dlist);
					tgadapter.dataList = dataList;
					tgadapter.notifyDataSetChanged();
				}
				truckrealgoods.onLoadMoreComplete(); // 加载完成收回图标
			}
		});

		myEvent();
		return fragview;
	}

	public void myEvent() {
		addMakeRoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String strlimit = getResources().getString(
						R.string.roadmorelimit);
				// At most 20 marked routes: at 20 a toast is shown and RoadMakeActivity is not
				// opened.
				if (roaddatalist.size() >= 20) {
					Toast.makeText(getActivity(), strlimit, Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(getActivity(),
							RoadMakeActivity.class);
					Bundle bd = new Bundle();
					bd.putString("hostname", hostname);
					bd.putInt("port", port);
					bd.putString("userid", userguid);
					intent.putExtras(bd);
					// Request code 1 is shared with the route-goods screen; both land in the
					// resultCode 1 branch of onActivityResult.
					startActivityForResult(intent, 1);
				}
			}
		});
		/**
		 * 通过ListView的长按事件来执行删除事件
		 */
		markroadlist
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int position, long arg3) {
						// The negative button (dialogregbtname) carries out the delete; the
						// positive button (cancelname) only closes the dialog.
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.warningname)
								.setMessage(R.string.delroadregname)
								.setNegativeButton(R.string.dialogregbtname,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// The guid is read on the UI thread before the
												// background thread starts; the position is captured
												// from the long-click.
												final String guid = roaddatalist
														.get(position)
														.get("guid").toString();

												// 调用服务器删除，成功后才从列表中移除
												new Thread(new Runnable() {
													@Override
													public void run() {
														// The network call runs off the UI thread; only the
														// list change is sent back to it.
														final boolean delok = deleteMakeRoadInfo(guid);
														final Activity act = getActivity();
														// If the fragment has been detached in the meantime,
														// there is no activity to post to, and the result is
														// dropped.
														if (act == null) {
															return;
												}
														act.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (!delok) {
																	Toast.makeText(act, "网络链接错误，请稍后再试", Toast.LENGTH_SHORT).show();
																	return;
																}
																// The row is removed only after deleteMakeRoadInfo
																// returned true, so a failed delete leaves the list
																// unchanged.
																roaddatalist.remove(position);
												roadAdapter
														.notifyDataSetChanged();
															}
														});
													}
												}).start();
											}
										})
								.setPositiveButton(R.string.cancelname,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {

											}
										}).show();
						// Returning true consumes the long press, so the normal item click does
						// not also fire.
						return true;
					}
				});

		markroadlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Each route row must contain sposition, eposition, guid and gcount; a missing key
				// throws a NullPointerException from toString.
				String sposition = roaddatalist.get(position).get("sposition")
						.toString();
				String eposition = roaddatalist.get(position).get("eposition")
						.toString();
				String roadguid = roaddatalist.get(position).get("guid")
						.toString();
				String gcount = roaddatalist.get(position).get("gcount")
						.toString();

				// 在后台输出列队保存操作
				saveSearchNoteToConsole ssntc = new saveSearchNoteToConsole(
						sposition, eposition);
				// The search note is sent on its own thread and its outcome is not waited for; the
				// route screen opens straight away.
				new Thread(ssntc).start();

				// 传给跳转Activity项
				Intent intent = new Intent(getActivity(),
						RoadGoodsActivity.class);// 指定的跳转Activity所在的类
				Bundle bd = new Bundle();
				bd.putString("sposition", sposition);
				bd.putString("epostion", eposition);
				bd.putString("hostname", hostname);
				bd.putInt("port", port);
				bd.putString("roadguid", roadguid);
				bd.putString("userguid", userguid);
				bd.putString("username", username);
				intent.putExtras(bd);
				startActivityForResult(intent, 1);

			}
		});

		markroadlist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Stops the parent container from intercepting touches so this list scrolls on its
				// own; returning false lets the list handle the event as usual.
				markroadlist.getParent().requestDisallowInterceptTouchEvent(
						true);
				return false;
			}
		});
		// 让我的实际信息也可以独立的上下滚动
		truckrealgoods.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				truckrealgoods.getParent().requestDisallowInterceptTouchEvent(
						true);
				return false;
			}
		});

		delroadtv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				delroadtv.setVisibility(View.GONE);
				canceldelroad.setVisibility(View.VISIBLE);
				delselflag = 1;

				// Only rows currently attached as children are changed, and each one must be a
				// RelativeLayout containing delroadsel.
				for (int i = 0; i < markroadlist.getChildCount(); i++) {
					RelativeLayout RelView = (RelativeLayout) markroadlist
							.getChildAt(i);
					CheckBox cb = (CheckBox) RelView
							.findViewById(R.id.delroadsel);
					cb.setVisibility(View.VISIBLE);
				}
			}
		});

		canceldelroad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				delroadtv.setVisibility(View.VISIBLE);
				canceldelroad.setVisibility(View.GONE);
				delselflag = 0;

				for (int i = 0; i < markroadlist.getChildCount(); i++) {
					RelativeLayout RelView = (RelativeLayout) markroadlist
							.getChildAt(i);
					CheckBox cb = (CheckBox) RelView
							.findViewById(R.id.delroadsel);
					cb.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 处理标记数据,判断resquestCode所携带过来的返回值
		if (resultCode == 1) {
			switch (requestCode) {
			case 1:
				List<String> spositions = data
						.getStringArrayListExtra("startlist");
				List<String> epositions = data
						.getStringArrayListExtra("endlist");
				// Clear plus addAll refills the list object the adapter already holds instead of
				// replacing it.
				roaddatalist.clear();
				roaddatalist.addAll(mrd.getMakeRoadInfo(hostname, port,
						userguid));
				gcount = roaddatalist;
				roadAdapter.delflag = 0;
				roadAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}

		// 当从发布信息条件传回来的时候，返回动态值取出来
		if (resultCode == 201) {
			switch (requestCode) {
			case 222:
				nextpage = 0;
				tggs.dataList.clear();
				List<Map<String, Object>> dlist = tggs.GetGoodsData(0, 0,
						hostname, port, userguid, username, 0);
				// 刷新完成让刷新头部消失并且重值未完成
				truckrealgoods.onRefreshComplete();
				// Unlike pull-to-refresh, this assigns the result even when it is null or empty.
				dataList = dlist;
				tgadapter.dataList = dlist;
				tgadapter.notifyDataSetChanged();
			default:
				break;
			}

		}
	}

	/**
	 * Sends one search-note request (search flag "65") carrying the start position, end position
	 * and user guid, reads one SysData reply, and prints any exception to the log.
	 */
	public class saveSearchNoteToConsole extends Thread {

		private String sposition;
		private String eposition;

		public saveSearchNoteToConsole(String sp, String ep) {
			this.sposition = sp;
			this.eposition = ep;
		}

		@Override
		public void run() {
			try {
				// 创建Socket对象
				Socket socket = new Socket();

				// 将Socket对象连接到远程设备
				socket.connect(new InetSocketAddress(hostname, port), 3000);

				// 创建对象输出流对象
				OutputStream os = socket.getOutputStream();
				// The object output stream is created before the input stream: an
				// ObjectInputStream constructor blocks until it reads the peer's stream header, so
				// writing our header first keeps both sides from waiting on each other.
				ObjectOutputStream oos = new ObjectOutputStream(os);

				// 创建对象输入流对象
				InputStream is = socket.getInputStream();
				ObjectInputStream ois = new ObjectInputStream(is);

				// 创建一个SysData对象
				SysData sd = new SysData();

				sd.setUnitflag("unit1");
				sd.setSearchflag("65");

				// 将参数对应到List中
				List<Object> data = new ArrayList<Object>();
				data.add(sposition);
				data.add(eposition);
				data.add(userguid);

				sd.setCondationlist(data);

				// 写入到输出流中
				oos.writeObject(sd);

				// 从输入流中读取服务器响应给客户端的信息
				SysData serverSD = (SysData) ois.readObject();
				// The reply is read to complete the exchange; its result is not used here.
				serverSD.getBkresult();

				oos.flush();
				oos.close();
				os.flush();
				os.close();

				ois.close();

				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Handler timeHandle = new Handler();

	// 创建一个计时程序，每30秒更新一次标记路线显示信息
	Runnable timerun = new Runnable() {

		@Override
		public void run() {
			// Runs on the main thread through timeHandle, and each run schedules the next one 30
			// seconds later until onDestroyView removes it.
			List<Map<String, Object>> rdl = mrd.getMakeRoadInfo(hostname, port,
					userguid);

			// 进行比较，检查是否有变化
			gcount = roaddatalist;

			// Walks both lists up to the shorter length and stops at the first route whose new
			// gcount is larger than the shown one; gcount values must parse as integers.
			for (int i = 0; i < rdl.size() && i < gcount.size(); i++) {
				if (Integer.parseInt(rdl.get(i).get("gcount").toString()) > Integer
						.parseInt(gcount.get(i).get("gcount").toString())) {
					break;
				}

			}
			// Because gcount and roaddatalist are the same object, the comparison has to happen
			// before this clear.
			roaddatalist.clear();
			roaddatalist.addAll(rdl);
			roadAdapter.notifyDataSetChanged();
			timeHandle.postDelayed(this, 30 * 1000);
		}
	};

	/**
	 * 用来删除标记数据
	 * 
	 * @param guid
	 */
	public boolean deleteMakeRoadInfo(String guid) {
		// Sends a delete request (search flag "56") with the route guid and the user guid, and
		// returns true once the request is written and the streams are closed without an
		// exception.
		try {
			// 创建Socket对象
			Socket socket = new Socket();

			// 将Socket对象连接到远程设备
			socket.connect(new InetSocketAddress(hostname, port), 3000); // 1000 = 1秒

			// 创建对象输出流对象
			OutputStream os = socket.getOutputStream();
			// The output stream comes first here as well, so the ObjectInputStream constructor on
			// the next stream can read the server's header.
			ObjectOutputStream oos = new ObjectOutputStream(os);

			// 创建对象输入流对象
			InputStream is = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);

			// 创建一个SysData对象
			SysData sd = new SysData();

			sd.setUnitflag("unit1"); // 单位
			sd.setSearchflag("56"); // 类别

			// 将参数对应到List中
			List<Object> data = new ArrayList<Object>();
			data.add(guid);
			data.add(userguid);
			sd.setCondationlist(data);

			oos.writeObject(sd);

			oos.flush();
			oos.close();
			os.flush();
			os.close();

			ois.close();
			is.close();

			socket.close();
			// No reply object is read, so true means the request was sent, not that the server
			// confirmed the delete.
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			// A connect timeout (3000 ms) or any stream error ends up here, and the caller then
			// shows the network error toast.
			return false;
		}
	}

	@Override
	public void onDestroyView() {
		// 视图销毁时停止计时器，onCreateView会重新启动
		timeHandle.removeCallbacks(timerun);
		super.onDestroyView();
	}

	@Override
	public void delViewItem(int position, String spg, String flag) {
		// Removes by position only when the list has rows; an out-of-range position still throws.
		if (dataList != null && dataList.size() > 0) {
			dataList.remove(position);
		}
		if (tgadapter != null) { // 通知控件发生了变化，可以动态将数据展现在画面上
			tgadapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean refreshListViewData() {

		nextpage = 0;
		// Reloads page 0 and replaces both this list and the adapter's list, with no check for an
		// empty result.
		dataList = tggs.GetGoodsData(0, nextpage, hostname, port, userguid,
				username, 0);
		tgadapter.dataList = dataList;
		tgadapter.notifyDataSetChanged();
		// Always reports success, whatever the fetch returned.
		return true;
	}

	// 加载数据
	private final class AsyncTaskLoadData extends AsyncTask<Object, Object, Object> {

		/**
		 * Number of rows passed as the first argument of GetGoodsData; the page requested is
		 * nextpage - 1.
		 */
		private int count;
		private List<Map<String, Object>> list;

		public AsyncTaskLoadData(int count) {
			this.count = count;
			list = new ArrayList<Map<String, Object>>();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// 通过服务线获取数据
			list = tggs.GetGoodsData(count, nextpage - 1, hostname, port,
					userguid, username, 0);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Runs on the UI thread after doInBackground has replaced list with the fetched
				// page.
				dataList = this.list;
				tgadapter.notifyDataSetChanged();
				// Waits two seconds on the calling thread before marking the load as finished and
				// removing the footer.
				Thread.sleep(2000);
				loadfinish = true;
				if (truckrealgoods.getFooterViewsCount() != 0) {
					// 去掉底部栏
					truckrealgoods.removeFooterView(footerView);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

}
