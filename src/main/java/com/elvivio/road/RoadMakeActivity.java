/*
 * Lets the user build a set of routes by picking start places and end places, each through
 * TruckRegSelLocalActivity, and then saves them on the server. The chosen names live in stpolist
 * and endpolist. Each list backs its own grid adapter whose rows carry a delete button, and every
 * change to a list is followed by notifyDataSetChanged on the matching adapter. Submitting sends
 * the routes over a socket on a worker thread and, on success, returns both lists to the caller
 * with result code 1.
 */
package com.elvivio.road;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.TruckRegSelLocalActivity;
import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RoadMakeActivity extends Activity implements View.OnClickListener {
	private ImageView mkroadbtnBack;
	private TextView trselstartRoad;
	private TextView trselendRoad;
	private Button tkroadselsub;
	private GridView roadselstartPo;// 始发地的路线
	private ArrayList<String> stpolist;// 始发地的路线集合
	private AddRoadAdapter stAdapter;
	private GridView roadselendPo;// 目的地的路线
	private ArrayList<String> endpolist;// 目的地的路线集合
	private AddEndRoadAdapter endAdapter;
	private String hostname;
	private int port;
	private String userguid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_road_make);
		createMyControl();
	}

	private void createMyControl() {
		Bundle getbundle=getIntent().getExtras();
		hostname=getbundle.getString("hostname");
		port=getbundle.getInt("port");
		// The user id is read from the "userid" extra and is sent with every saved route.
		userguid=getbundle.getString("userid");
		mkroadbtnBack = (ImageView) findViewById(R.id.mkroadbtnBack);
		mkroadbtnBack.setOnClickListener(this);
		trselstartRoad = (TextView) findViewById(R.id.trselstartRoad);
		trselstartRoad.setOnClickListener(this);
		trselendRoad = (TextView) findViewById(R.id.trselendRoad);
		trselendRoad.setOnClickListener(this);
		tkroadselsub = (Button) findViewById(R.id.tkroadselsub);
		tkroadselsub.setOnClickListener(this);
		/********************************* 始发地路线 *******************************************/
		roadselstartPo = (GridView) findViewById(R.id.roadselstartPo);// 获取路线网格
		stpolist = new ArrayList<String>();// 实例化路线集合
		stAdapter = new AddRoadAdapter(stpolist, R.layout.makeroad_selpo);
		roadselstartPo.setAdapter(stAdapter);
		/********************************* 目的地路线 *******************************************/
		roadselendPo = (GridView) findViewById(R.id.roadselendPo);// 获取路线网格
		endpolist = new ArrayList<String>();// 实例化路线集合
		endAdapter = new AddEndRoadAdapter(endpolist, R.layout.makeroad_selpo);
		roadselendPo.setAdapter(endAdapter);
	}

	@Override
	public void onClick(View v) {
		// The two pickers use request codes 21 and 22, which onActivityResult uses to choose the
		// list that receives the picked place. Each list is capped at 20 entries, and a full list
		// shows a message instead of opening the picker.
		switch (v.getId()) {
		case R.id.mkroadbtnBack:
			RoadMakeActivity.this.finish();
			break;
		case R.id.trselstartRoad:
			if (stpolist.size() >= 20) {
				Toast.makeText(RoadMakeActivity.this, R.string.roadmorename,
						Toast.LENGTH_SHORT).show();
				break;
			}
			setRoadInfo(21);
			break;
		case R.id.trselendRoad:
			if (endpolist.size() >= 20) {
				Toast.makeText(RoadMakeActivity.this, R.string.roadmorename,
						Toast.LENGTH_SHORT).show();
				break;
			}
			setRoadInfo(22);
			break;

		case R.id.tkroadselsub:
			if (stpolist.size() > 0&& endpolist.size() > 0) {
				// The button stays disabled while the save runs, so a second tap cannot send the
				// routes twice; it is enabled again only on failure.
				tkroadselsub.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean saved = saveAddRoadInfo(stpolist, endpolist);
						// The toast, setResult and finish must run on the UI thread, so the
						// worker's result is posted back with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!saved) {
									tkroadselsub.setEnabled(true);
									Toast.makeText(RoadMakeActivity.this,
											R.string.roadsavefail, Toast.LENGTH_LONG).show();
									return;
								}
				Intent roadback = new Intent();
				// Both full lists are returned, even when they differ in length and
				// saveAddRoadInfo stored fewer pairs.
				roadback.putStringArrayListExtra("startlist", stpolist);
				roadback.putStringArrayListExtra("endlist", endpolist);
				setResult(1, roadback);
				RoadMakeActivity.this.finish();
							}
						});
					}
				}).start();
			} else {
				Toast.makeText(RoadMakeActivity.this,
						R.string.selroadwarning, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Opens the place picker with the server address; index becomes the request code that routes
	 * the result.
	 */
	private void setRoadInfo(int index) {
		Intent roadmake = new Intent(RoadMakeActivity.this,TruckRegSelLocalActivity.class);
		Bundle nextbundle=new Bundle();
		nextbundle.putString("hostname", hostname);
		nextbundle.putInt("port", port);
		roadmake.putExtras(nextbundle);
		startActivityForResult(roadmake, index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 9 is rejected before data is read, so nothing is added. Only result
		// code 8 with a non-empty "localstr" adds a place: to the start list for request 21 or to
		// the end list for request 22.
		if (resultCode != 9) {
			Bundle getbundle = data.getExtras();
			String resultstr = getbundle.getString("localstr");
			if (resultstr != null && !resultstr.equals("")) {
				/*************************** 从始发地 **********************************/
				if (requestCode == 21 && resultCode == 8) {
					stpolist.add(resultstr);
					stAdapter.notifyDataSetChanged();
				}
				/*************************** 到目的地 **********************************/
				if (requestCode == 22 && resultCode == 8) {
					endpolist.add(resultstr);
					endAdapter.notifyDataSetChanged();
				}
			}
		}
	}

/******************************************** 始发地路线的删除功能 ********************************************/
	public class AddRoadAdapter extends BaseAdapter {
		private int resource;
		private ArrayList<String> roaddata = new ArrayList<String>();

		/**
		 * Stores the caller's list reference itself, so entries added or removed through stpolist
		 * appear after notifyDataSetChanged.
		 */
		public AddRoadAdapter(ArrayList<String> roaddata, int resource) {
			this.roaddata = roaddata;
			this.resource = resource;
		};

		public int getCount() {
			return roaddata.size();
		}

		public Object getItem(int position) {
			return roaddata.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and each delete button captures its row's
			// position. Because a deletion refreshes the adapter, all rows are rebuilt and the
			// captured positions match the list again. Flag 1 sends the deletion to the start
			// list.
			if (roaddata != null && roaddata.size() > 0) {
				Util util = new Util();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(resource, null);
				util.mkroadselname = (TextView) convertView
						.findViewById(R.id.mkroadselname);
				System.out.println(roaddata.get(position));
				util.mkroadselname.setText(roaddata.get(position));
				util.mkroaddelbt = (TextView) convertView
						.findViewById(R.id.mkroaddelbt);
				util.mkroaddelbt.setOnClickListener(new DeleteListener(util.mkroaddelbt, position, 1));			
				convertView.setTag(util);
			}
			return convertView;
		}

		class Util {
			TextView mkroadselname;
			TextView mkroaddelbt;
		}

		public class DeleteListener implements View.OnClickListener {
			private int flag;
			private final int index;
			private View view;

			/**
			 * Holds the row position and the flag that names the list to remove from; the click is
			 * acted on only for the delete button's id.
			 */
			public DeleteListener(View v, int idx, int flag) {
				this.view = v;
				this.index = idx;
				this.flag = flag;
			}

			public void onClick(View v) {
				if (v.getId() == R.id.mkroaddelbt) {
					deleteSelRoad(index, flag);
				}
			}
		}
	}

	/**
	 * Removes the entry at index from the start list for flag 1 or from the end list for flag 2,
	 * then refreshes that list's grid; any other flag does nothing.
	 */
	public void deleteSelRoad(int index, int flag) {
		if (flag == 1) {// 删除始发地
			stpolist.remove(index);
			stAdapter.notifyDataSetChanged();
		}
		if (flag == 2) {// 删除目的地
			endpolist.remove(index);
			endAdapter.notifyDataSetChanged();
		}
	}

	/******************************************** 目的地路线的删除功能 ********************************************/
	public class AddEndRoadAdapter extends BaseAdapter {
		private int resource;
		private ArrayList<String> roaddata = new ArrayList<String>();
		/**
		 * Works like AddRoadAdapter but over endpolist, and its delete buttons pass flag 2, so
		 * deletions go to the end list.
		 */
		public AddEndRoadAdapter(ArrayList<String> roaddata, int resource) {
			this.roaddata = roaddata;
			this.resource = resource;
		};
		public int getCount() {
			return roaddata.size();
		}
		public Object getItem(int position) {
			return roaddata.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (roaddata != null && roaddata.size() > 0) {
				Util util = new Util();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(resource, null);
				util.mkroadselname = (TextView) convertView.findViewById(R.id.mkroadselname);
				System.out.println(roaddata.get(position));
				util.mkroadselname.setText(roaddata.get(position));
				util.mkroaddelbt = (TextView) convertView.findViewById(R.id.mkroaddelbt);
				util.mkroaddelbt.setOnClickListener(new DeleteListener(util.mkroaddelbt, position, 2));
				convertView.setTag(util);
			}
			return convertView;
		}

		class Util {
			TextView mkroadselname;
			TextView mkroaddelbt;
		}

		public class DeleteListener implements View.OnClickListener {
			private int flag;
			private final int index;
			private View view;

			public DeleteListener(View v, int idx, int flag) {
				this.view = v;
				this.index = idx;
				this.flag = flag;
			}

			public void onClick(View v) {
				if (v.getId() == R.id.mkroaddelbt) {
					deleteSelRoad(index, flag);
				}
			}
		}
	}
	/*********************************************** 提交到服务器 *********************************************************/
	private boolean saveAddRoadInfo(ArrayList<String> startlist,ArrayList<String> endlist) {
		// Pairs start and end places by position and drops the surplus of the longer list: with
		// three starts and two ends, two rows are built, each holding userguid, the start place
		// and the end place.
		int startnum = startlist.size(), endnum = endlist.size();
		if (startnum > endnum) {
			startnum = endnum;
		}
		List<Object> addroad = new ArrayList<Object>();// 数据集合
		for (int i = 0; i < startnum; i++) {
			List<Object> roaddata = new ArrayList<Object>();// 数据集合
			roaddata.add(userguid);
			roaddata.add(startlist.get(i).toString());
			roaddata.add(endlist.get(i).toString());
			addroad.add(roaddata);
		}
		try {
			Socket client = new Socket();
			client.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream ostream = client.getOutputStream();
			ObjectOutputStream ooputstream = new ObjectOutputStream(ostream);
			InputStream istream = client.getInputStream();
			ObjectInputStream oistream = new ObjectInputStream(istream);
			SysData sysinfo = new SysData();
			sysinfo.setUnitflag("unit1");
			// Search flag "55" together with the list of route rows forms the save request; one
			// reply object is read back.
			sysinfo.setSearchflag("55");
			sysinfo.setCondationlist(addroad);
			ooputstream.writeObject(sysinfo);
			SysData cliretinfo = (SysData) oistream.readObject();
			cliretinfo.getBkresult();
			ooputstream.flush();
			ooputstream.close();
			oistream.close();
			istream.close();
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a failed connect within the 3000 ms limit, makes the save
			// report failure; a reply that arrives without an exception counts as success.
			return false;
		}
		return true;
	}
}
