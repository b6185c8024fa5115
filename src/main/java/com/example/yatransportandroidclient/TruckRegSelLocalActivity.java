/*
 * Lets the user pick a province, then a city, then a district from three server-filled grids, and
 * returns the chosen names to the calling activity. Each grid is loaded by getProvinceData on a
 * background thread, with doflag 0, 1 or 2 and the id of the parent choice, and its adapter is
 * then set on the UI thread. The chosen names are kept in province, city and district, while the
 * index fields let a new tap clear the highlight of the previous cell. Three tab labels switch
 * between the grids. The confirm button or a district tap finishes with result code 8 and a
 * "localstr" extra, and Back finishes with code 9.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class TruckRegSelLocalActivity extends Activity {
	/**
	 * Tab labels for the three levels; the one coloured blue marks the grid now showing.
	 */
	private TextView outside_pro, outside_city, outside_direct;
	private GridView truckregprovince, truckregcity, truckregdistrict;
	private Button truckregsellocalcom;
	/**
	 * Adapter position of the last tapped cell in each grid, or -1 when there is none; used to
	 * restore that cell's border before a new cell is highlighted.
	 */
	private int provinceindex = -1, cityindex = -1, distractindex = -1;
	private SimpleAdapter localadapter, cityadapter, directadapter;
	/**
	 * Names picked at each level, joined in order into the returned string; an empty string simply
	 * drops that level from the result.
	 */
	private String province = "", city = "", district = "",backlocalstr;
	/**
	 * Read from the intent extras in initMyControl; every getProvinceData call connects to this
	 * host and port.
	 */
	private String hostname;
	private int port;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_truck_reg_sel_local);
		// This policy only logs disk and network access on the UI thread, through penaltyLog,
		// rather than stopping the app.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		initMyControl();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.truck_reg_sel_local, menu);
		return true;
	}
	/**
	 * The launching intent must carry a "hostname" String and a "port" int; a missing port reads
	 * as 0 through Bundle.getInt.
	 */
	private void initMyControl() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		hostname = bundle.getString("hostname");
		port = bundle.getInt("port");
		truckregsellocalcom =(Button)findViewById(R.id.truckregsellocalcom);
		outside_pro = (TextView) findViewById(R.id.outside_pro);
		outside_city = (TextView) findViewById(R.id.outside_city);
		outside_direct = (TextView) findViewById(R.id.outside_direct);
		truckregprovince = (GridView) findViewById(R.id.truckregprovince);
		truckregcity = (GridView) findViewById(R.id.truckregcity);
		truckregdistrict = (GridView) findViewById(R.id.truckregdistrict);
		// Provinces are requested with doflag 0 and parent id "0" off the UI thread, because
		// getProvinceData blocks on socket I/O; the adapter is then built and attached back on the
		// UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Map<String, Object>> list = getProvinceData(0, "0");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The keys "localid" and "localname" must match the map keys written in
						// getProvinceData, or the cells show blank text.
						localadapter = new SimpleAdapter(TruckRegSelLocalActivity.this, list,
				R.layout.citylocal_item, new String[] { "localid", "localname" },
				new int[] { R.id.localid_my, R.id.localname_my });
		truckregprovince.setAdapter(localadapter);
					}
				});
			}
		}).start();
		// Listeners are attached right away, before the province list has arrived.
		myEvent();
	}

	/**
	 * Opens a new connection for each call and sends one SysData request carrying doflag and the
	 * parent id citystr. It then reads SysData replies until a null one arrives or an exception
	 * ends the loop, turning each reply into one row map. Exceptions are printed and the rows read
	 * so far are returned, so a failed connection gives an empty list and an empty grid.
	 */
	private List<Map<String, Object>> getProvinceData(int doflag, String citystr) {
		Socket socket = new Socket();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			SocketAddress sockaddr = new InetSocketAddress(hostname, port);
			// The connect attempt gives up after 5000 ms.
			socket.connect(sockaddr, 5000);
			OutputStream outstr = socket.getOutputStream();
			// The output stream is created before the input stream because the ObjectInputStream
			// constructor blocks until it reads the peer's stream header; this order sends our
			// header first so neither side waits on the other.
			ObjectOutputStream oos = new ObjectOutputStream(outstr);
			InputStream instr = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(instr);
			SysData sys = new SysData();
			sys.setUnitflag("unit1");
			sys.setSearchflag("54");
			sys.setDoflag(doflag);
			sys.setCitystr(citystr);
			oos.writeObject(sys);
			// A null reply ends the loop normally; end of stream or any other error jumps to the
			// catch block, and rows already added are kept.
			while ((sys = (SysData) ois.readObject()) != null) {
				List<Object> bklist = sys.getBklist();
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < bklist.size(); i++) {
					// Element 0 of bklist is taken as the id and element 1 as the displayed name.
					map.put("localid", bklist.get(0).toString());
					map.put("localname", bklist.get(1).toString());
				}
				list.add(map);
			}
			oos.flush();
			oos.close();
			outstr.flush();
			outstr.close();
			ois.close();
			instr.close();
			socket.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return list;
	}

	private void myEvent() {
		// Confirm returns whatever levels have been picked so far; for example province "P" and
		// city "C" with no district give "PC".
		truckregsellocalcom.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("localstr", province + city + district);
				TruckRegSelLocalActivity.this.setResult(8, intent);
				TruckRegSelLocalActivity.this.finish();
			}
			
		});
		truckregprovince.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Border drawable used to restore the previously highlighted cell.
				Drawable drawable = TruckRegSelLocalActivity.this.getResources()
						.getDrawable(R.drawable.textview_border); // 获得drawable对象
				if (provinceindex != -1) {
					// getChildAt counts only laid-out children, so the adapter position is shifted
					// by the first visible position; for example, index 12 with first visible 8
					// gives child 4.
					View myview = truckregprovince.getChildAt(provinceindex - truckregprovince.getFirstVisiblePosition());
					// the previously selected cell may no longer be laid out
					if (myview != null) {
						TextView text = (TextView) myview
								.findViewById(R.id.localname_my);
						text.setBackground(drawable);
					}
				}
				view.findViewById(R.id.localname_my).setBackgroundColor(
						Color.parseColor("#fecca7"));
				TextView proname = (TextView) view
						.findViewById(R.id.localname_my);
				TextView procode = (TextView) view
						.findViewById(R.id.localid_my);
				province = proname.getText().toString();
				// The province id becomes the parent id of the city request (doflag 1); it is
				// final so the background thread can capture it.
				final String proid = procode.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<Map<String, Object>> list = getProvinceData(1, proid);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
				cityadapter = new SimpleAdapter(TruckRegSelLocalActivity.this,
										list, R.layout.citylocal_item,
						new String[] { "localid", "localname" }, new int[] {
								R.id.localid_my, R.id.localname_my });
				truckregcity.setAdapter(cityadapter);
								// The new city list replaces the old one, so a saved position
								// would point into the previous list.
								cityindex = -1;
							}
						});
					}
				}).start();
				// The grids switch at once while the cities are still loading, so the city grid
				// shows its previous adapter, or nothing, until the new one is set.
				truckregprovince.setVisibility(View.GONE);
				truckregcity.setVisibility(View.VISIBLE);
				// Stored after the old highlight is cleared, so the next province tap can clear
				// this cell.
				provinceindex = position;
				outside_pro.setBackgroundColor(Color.parseColor("#ffffff"));
				outside_city.setBackgroundColor(Color.parseColor("#4169E1"));
				outside_direct.setBackgroundColor(Color.parseColor("#ffffff"));
			}

		});

		// Same steps as the province listener one level down: store the city name, load districts
		// for its id, then switch to the district grid.
		truckregcity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Drawable drawable = TruckRegSelLocalActivity.this.getResources()
						.getDrawable(R.drawable.textview_border); // 获得drawable对象
				if (cityindex != -1) {
					View myview = truckregcity.getChildAt(cityindex - truckregcity.getFirstVisiblePosition());
					// the previously selected cell may no longer be laid out
					if (myview != null) {
						TextView text = (TextView) myview
								.findViewById(R.id.localname_my);
						text.setBackground(drawable);
					}
				}
				view.findViewById(R.id.localname_my).setBackgroundColor(
						Color.parseColor("#fecca7"));
				TextView proname = (TextView) view
						.findViewById(R.id.localname_my);
				TextView procode = (TextView) view
						.findViewById(R.id.localid_my);
				city = proname.getText().toString();
				final String proid = procode.getText().toString();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Districts are requested with doflag 2 and the tapped city's id.
						final List<Map<String, Object>> list = getProvinceData(2, proid);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
				directadapter = new SimpleAdapter(TruckRegSelLocalActivity.this,
										list, R.layout.citylocal_item,
						new String[] { "localid", "localname" }, new int[] {
								R.id.localid_my, R.id.localname_my });
				truckregdistrict.setAdapter(directadapter);
							}
						});
					}
				}).start();
				truckregcity.setVisibility(View.GONE);
				truckregdistrict.setVisibility(View.VISIBLE);
				cityindex = position;
				outside_pro.setBackgroundColor(Color.parseColor("#ffffff"));
				outside_city.setBackgroundColor(Color.parseColor("#ffffff"));
				outside_direct.setBackgroundColor(Color.parseColor("#4169E1"));
			}

		});

		// A district tap is the last step, so it stores the name and returns the full string at
		// once.
		truckregdistrict.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Drawable drawable = TruckRegSelLocalActivity.this.getResources()
						.getDrawable(R.drawable.textview_border); // 获得drawable对象
				if (distractindex != -1) {
					View myview = truckregdistrict.getChildAt(distractindex);
					TextView text = (TextView) myview
							.findViewById(R.id.localname_my);
					text.setBackground(drawable);
				}
				view.findViewById(R.id.localname_my).setBackgroundColor(
						Color.parseColor("#fecca7"));
				TextView proname = (TextView) view
						.findViewById(R.id.localname_my);
				// Only the district name is used; its id is not read.
				district = proname.getText().toString();
				distractindex = position;
				Intent intent = new Intent();
				// For example, province "P", city "C" and district "D" give "PCD".
				intent.putExtra("localstr", province + city + district);
				TruckRegSelLocalActivity.this.setResult(8, intent);
				TruckRegSelLocalActivity.this.finish();
			}

		});
		
		// Going back to the province tab clears city and district, so a lower level picked before
		// cannot be returned with a newly picked province.
		outside_pro.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				outside_pro.setBackgroundColor(Color.parseColor("#4169E1"));
				outside_city.setBackgroundColor(Color.parseColor("#ffffff"));
				outside_direct.setBackgroundColor(Color.parseColor("#ffffff"));
				city = "";
				district = "";
				truckregprovince.setVisibility(View.VISIBLE);
				truckregcity.setVisibility(View.GONE);
				truckregdistrict.setVisibility(View.GONE);
			}
			
		});
		
		outside_city.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The city tab only responds after a province has been picked, and it clears just
				// the district.
				if(!province.equals("")){
					outside_pro.setBackgroundColor(Color.parseColor("#ffffff"));
					outside_city.setBackgroundColor(Color.parseColor("#4169E1"));
					outside_direct.setBackgroundColor(Color.parseColor("#ffffff"));
					district = "";
					truckregprovince.setVisibility(View.GONE);
					truckregcity.setVisibility(View.VISIBLE);
					truckregdistrict.setVisibility(View.GONE);
				}
			}
			
		});
		
		outside_direct.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The district tab only responds after a city has been picked; no selection is
				// cleared here.
				if(!city.equals("")){
					outside_pro.setBackgroundColor(Color.parseColor("#ffffff"));
					outside_city.setBackgroundColor(Color.parseColor("#ffffff"));
					outside_direct.setBackgroundColor(Color.parseColor("#4169E1"));
					truckregprovince.setVisibility(View.GONE);
					truckregcity.setVisibility(View.GONE);
					truckregdistrict.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}
	@Override
	public void onBackPressed(){
		// Back returns code 9 with no extras, so the caller can tell a cancel apart from a choice,
		// which returns code 8.
		Intent backintent=new Intent();
		this.setResult(9, backintent);
		this.finish();
	}

}
