/*
 * Activity that shows a paged send history, fetched from a GownHistoryDataServer using the host,
 * port, user name and guid carried in the launching Intent's extras. onCreate sets up the window
 * and a logging StrictMode policy, then createMyControl loads the first page on a worker thread,
 * installs the adapter on the UI thread and registers the scroll listener. myEvent wires the back,
 * edit and delete controls. Scrolling to the bottom fetches the next page into the shared static
 * dataList on a thread, and the handler then refreshes the adapter and drops the loading footer;
 * loadfinish keeps loads from overlapping.
 */
package com.renlebex.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.renlebex.history.listview.GownHistoryDataServer;
import com.renlebex.history.listview.HistoryInterface;
import com.renlebex.history.listview.ListViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GownSendHistoryActivity extends Activity implements
		HistoryInterface {
	private GownHistoryDataServer ghds;
	private TextView gownsendhistoryback, txtEdit;
	private View loadingFooter;

	private Button btnDelete;
	private FrameLayout deleteLayout;
	private int nextpage = 0;
	/**
	 * Page size; together with the item count it decides whether another page may exist and which
	 * page to request.
	 */
	private int number = 10;
	/**
	 * False while a page load is running; set back to true by the handler or by
	 * AsyncTaskLoadData.onPostExecute.
	 */
	private boolean loadfinish = true;
	private boolean stopstate = false;
	/**
	 * Shared by the worker threads, the adapter callbacks and delSelItem.
	 */
	private static List<Map<String, Object>> dataList;
	private String hostname, username, userguid;
	private int port;
	private static ListViewAdapter viewAdapter;

	private ListView gownhisview;
	private Handler handler;

	private int firstVisibleItemS;// 上次滚动时第一个可见项
	private int scrollStateS;// 当前滚动状态

	public GownSendHistoryActivity() {
		ghds = new GownHistoryDataServer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gown_send_history);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();// 导致严格策略发生违规时发出日志消息。
		StrictMode.setThreadPolicy(policy);
		createMyControl();
		myEvent();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gown_send_history, menu);
		return true;
	}

	// 控件声明
	private void createMyControl() {
		// 获取传递过来的值
		Intent intent = getIntent();
		// The launching Intent must carry these extras; with no extras the Bundle is null and the
		// lookups below throw.
		Bundle bl = intent.getExtras();
		hostname = bl.getString("hostname");
		port = bl.getInt("port");
		username = bl.getString("username");
		userguid = bl.getString("userguid");
		// 初始化控件
		gownsendhistoryback = (TextView) findViewById(R.id.gownsendhistoryback);
		loadingFooter = this.getLayoutInflater().inflate(R.layout.xxxx, null);
		gownhisview = (ListView) findViewById(R.id.gownhisview);
		txtEdit = (TextView) findViewById(R.id.txtEdit);
		deleteLayout = (FrameLayout) findViewById(R.id.deleteLayout);

		btnDelete = (Button) findViewById(R.id.btnDelete);

		// The first page is requested with offset 0, page 0 and mode 0; later pages use mode 1
		// from the scroll listener and mode 2 from AsyncTaskLoadData.
		// 在线程中获取第一页，取到后在UI线程设置列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Map<String, Object>> firstpage = ghds.getHistoryData(0, 0, hostname, port, userguid,
				username, 0);
				// Views may only be touched on the UI thread, so the adapter is built and attached
				// here once the fetch returns.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dataList = firstpage;
						viewAdapter = new ListViewAdapter(GownSendHistoryActivity.this, dataList, R.layout.gownhistoryitem,
				hostname, port, username, userguid);

		// 为listView设定尾部，要在setAdapter之前
		gownhisview.addFooterView(loadingFooter);
		// Adding the footer before setAdapter makes the ListView wrap the adapter, so later
		// addFooterView calls during paging still work on older platform levels.
		gownhisview.setAdapter(viewAdapter);
		// 尾部移除
		gownhisview.removeFooterView(loadingFooter);
					}
				});
			}
		}).start();

		listViewScrollEvent();

	}

	// 事件
	private void myEvent() {
		gownsendhistoryback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GownSendHistoryActivity.this.finish();
			}
		});
		txtEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gownhisview.getAdapter() == null)
					return;// 列表未加载完成时不进入编辑
				// The delete panel's visibility is the edit-state flag; the adapter's edit model
				// is switched to match it.
				if (deleteLayout.getVisibility() == View.GONE) {
					txtEdit.setText("取消");
					deleteLayout.setVisibility(View.VISIBLE);
					viewAdapter.setEditModel(true);
				} else {
					txtEdit.setText("编辑");
					// 进入非编辑模式
					deleteLayout.setVisibility(View.GONE);
					viewAdapter.setEditModel(false);
				}
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter removes the checked rows, then the controls return to the non-edit
				// look.
				viewAdapter.deleteSelected();
				txtEdit.setText("编辑");
				deleteLayout.setVisibility(View.GONE);

			}
		});
	}

	private void listViewScrollEvent() {
		gownhisview
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						scrollStateS = scrollState;

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, final int totalItemCount) {
						firstVisibleItemS = firstVisibleItem;
						// Runs only when the last visible row is the last row, that is, the list
						// is scrolled to the bottom.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							if (!stopstate) {

								// 滚动到底部时计算下一页

								if (gownhisview.getLastVisiblePosition() + 1 == totalItemCount) {
									// For example, 20 rows gives skip 2 and nextpage 3, and since
									// 20 % 10 == 0 the request uses offset 20 and page index 2;
									// with 15 rows the count is not a multiple of 10 and nothing
									// is loaded.
									final int skip = totalItemCount / number;
									nextpage = skip + 1;
									if (totalItemCount > 0
											&& totalItemCount % number == 0) {
										if (loadfinish) {
											// 用线程异步加载下一页
											gownhisview
													.addFooterView(loadingFooter);
											// Cleared before the thread starts so further onScroll
											// calls cannot start a second load.
											loadfinish = false;

											new Thread() {
												public void run() {
													try {
														Thread.sleep(2000);
													} catch (InterruptedException e1) {
														e1.printStackTrace();
													}
													dataList = ghds
															.getHistoryData(
																	totalItemCount,
																	nextpage - 1,
																	hostname,
																	port,
																	userguid,
																	username,
																	1);
													System.out.println(dataList);
													// The handler runs on the UI thread, where the
													// adapter refresh and footer removal must happen.
													handler.sendEmptyMessage(0);
												}
											}.start();
										}
									}

								}

							}

						}
					}
				});
		// Created from onCreate, so it is bound to the main thread's looper; it exists before any
		// scroll can trigger a load.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					viewAdapter.notifyDataSetChanged();
					loadfinish = true;
				}
				super.handleMessage(msg);
				// Checked first because the footer may already have been removed.
				if (gownhisview.getFooterViewsCount() != 0)
					gownhisview.removeFooterView(loadingFooter);
			}
		};

	}

	@Override
	public void delSelItem(int position) {
		try {
			dataList.remove(position);
			viewAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 
	 * 异步加载数据<br>
	 * 
	 * 参数<br> 第1个参数，启动任务执行的输入参数<br>
	 * 第2个参数，后台任务执行的百分比<br>
	 * 第3个参数，后台执行任务完成后返回的结果<br>
	 * 
	 */
	private final class AsyncTaskLoadData extends
			AsyncTask<Object, Object, Object> {
		/**
		 * Offset passed to getHistoryData, in the role totalItemCount plays in the scroll path.
		 */
		private int count;
		private List<Map<String, Object>> list;

		public AsyncTaskLoadData(int count) {
			this.count = count;
			list = new ArrayList<Map<String, Object>>();
		}

		// 后台运行的子线程
		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread with mode 2; the page index is read from nextpage when the
			// task runs.
			list = ghds.getHistoryData(count, nextpage - 1, hostname, port,
					userguid, username, 2);
			return null;
		}

		// 方法在doinbackgroud方法执行后自动执行，该方法运行在UI线程当中，所以能直接实现View的更新
		@Override
		protected void onPostExecute(Object result) {
			try {
				// onPostExecute runs on the UI thread, so the list swap, redraw and footer removal
				// can happen here directly.
				dataList = list;
				viewAdapter.notifyDataSetChanged();
				Thread.sleep(2000);
				loadfinish = true;
				if (gownhisview.getFooterViewsCount() != 0)
					gownhisview.removeFooterView(loadingFooter);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

}
