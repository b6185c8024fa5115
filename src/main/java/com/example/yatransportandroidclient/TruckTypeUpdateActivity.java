/*
 * Shows two multi-select grids, one of truck types and one of truck lengths, loaded from the
 * server, and submits the chosen values for the user passed in the intent. createMyControl reads
 * the connection extras and calls getTruckTypeAndLength twice, with doflag 2 for types and 3 for
 * lengths; each call fills one grid and sizes its matching selection array. Each tap toggles one
 * slot of the matching array between the list value at that position and "". Confirm sends both
 * arrays through TruckGoodsAndBillCla.truckUpdateType, and a result of 1 or more shows a success
 * dialog that closes the screen.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.example.yatransportandroidclient.widget.GoodsTypeView;
import com.landerex.pack.SysData;
import com.elvivio.reg.TruckGoodsAndBillCla;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TruckTypeUpdateActivity extends Activity {
	// 返回变量
	private TextView truck_uptype_setbk;
	/**
	 * Grids whose contents come from the string list passed to setData in getTruckTypeAndLength.
	 */
	private GoodsTypeView truckuType_SelView, truckuLength_SelView;
	private TextView truckuptypecom;
	private String hostname, userguid;
	private int port;
	/**
	 * Server lists and selection arrays of the same length: slot i holds list item i while that
	 * cell is selected, and "" or null otherwise.
	 */
	private List<String> typelist,lengthlist;	
	private String[] typearray,lengtharray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_truck_type_update);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		// These views are found first because createMyControl passes them to
		// getTruckTypeAndLength.
		truckuType_SelView = (GoodsTypeView) findViewById(R.id.truckuType_SelView);
		truckuLength_SelView = (GoodsTypeView) findViewById(R.id.truckuLength_SelView);
		createMyControl();
		myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.truck_type_update, menu);
		return true;
	}
	private void createMyControl() {

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		hostname = bundle.getString("hostname");
		port = bundle.getInt("port");
		// userguid is passed unchanged to truckUpdateType when the user confirms.
		userguid = bundle.getString("userguid");
		truck_uptype_setbk = (TextView) findViewById(R.id.truck_uptype_setbk);
		truckuptypecom =(TextView)findViewById(R.id.truckuptypecom);
		// doflag 2 fills the type fields; any other value, here 3, fills the length fields.
		getTruckTypeAndLength(2, truckuType_SelView);
		getTruckTypeAndLength(3, truckuLength_SelView);
	}

	private void myEvent() {
		truck_uptype_setbk.setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TruckTypeUpdateActivity.this.finish();
			}

		});
		truckuptypecom.setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both arrays are sent whole, types first and then lengths, with unselected slots
				// still present as null or "".
				List list = new ArrayList<>();
				list.add(typearray);
				list.add(lengtharray);
				TruckGoodsAndBillCla truckbillgoods = new TruckGoodsAndBillCla();
				int result = truckbillgoods.truckUpdateType(hostname, port, userguid, list);
				// Any result of 1 or more counts as success; any other value shows the network
				// error message.
				if (result >= 1) {
					new AlertDialog.Builder(TruckTypeUpdateActivity.this)
							.setTitle("提示").setMessage("车型修改成功")
							.setNegativeButton("确  认", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											TruckTypeUpdateActivity.this.finish();
										}
									}).show();
				} else {
					myMessage("提示", "网络链接错误");
				}

			}
		});
		
		truckuType_SelView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Null (never tapped) and "" (tapped off) both count as unselected; for example,
				// tapping position 2 twice sets typearray[2] to typelist.get(2) and then back to
				// "".
				if (typearray[position] == null || typearray[position].equals("")) {
					view.setBackgroundColor(Color.parseColor("#FECCA7"));
					typearray[position] = typelist.get(position);
					
				} else {
					// Restores the default rounded background to show the cell is deselected.
					view.setBackground(ResourcesCompat.getDrawable(getResources(),
							R.drawable.bg_round_rectangle_default, null));
					typearray[position] = "";
				}
			}
        	
        });
		
		truckuLength_SelView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if (lengtharray[position] == null || lengtharray[position].equals("")) {
					view.setBackgroundColor(Color.parseColor("#FECCA7"));
					lengtharray[position] = lengthlist.get(position);
				} else {
					view.setBackground(ResourcesCompat.getDrawable(getResources(),
							R.drawable.bg_round_rectangle_default, null));
					lengtharray[position] = "";
				}
			}
        	
        });

	}

	// 弹出消息窗口
	private void myMessage(String titlestr, String messagestr) {
		new AlertDialog.Builder(this).setTitle(titlestr).setMessage(messagestr)
				.setNegativeButton("确  认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
	}
	
	/**
	 * Sends one SysData request with doflag and reads exactly one reply, taking its string list
	 * for the grid. The selection array is created only when the list has items; an empty list
	 * still reaches setData, and a message is shown. Exceptions are printed, leaving that list and
	 * array unset.
	 */
	private void getTruckTypeAndLength(int doflag, GoodsTypeView truckTypeorLength_SelView) {
		Socket socket = new Socket();		
		try {
			SocketAddress sockaddr = new InetSocketAddress(hostname, port);
			// The connect attempt gives up after 3000 ms.
			socket.connect(sockaddr, 3000);
			OutputStream outstr = socket.getOutputStream();
			// The output stream comes first because the ObjectInputStream constructor waits for
			// the peer's stream header.
			ObjectOutputStream oos = new ObjectOutputStream(outstr);
			InputStream instr = socket.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(instr);
			SysData sys = new SysData();
			sys.setUnitflag("unit1");
			sys.setSearchflag("4");
			sys.setDoflag(doflag);
			oos.writeObject(sys);
			sys = (SysData) ois.readObject();
			// doflag 2 writes typelist and typearray; every other value writes lengthlist and
			// lengtharray.
			if(doflag == 2){
				typelist = sys.getBkstrlist();
				if (typelist.size() <= 0) {
					myMessage("提示", "暂无车型数据");
				} else {					
					typearray = new String[typelist.size()];
				}
				truckTypeorLength_SelView.setData(typelist);
			}else{
				lengthlist = sys.getBkstrlist();
				if (lengthlist.size() <= 0) {
					myMessage("提示", "暂无车长数据");
				} else {					
					lengtharray = new String[lengthlist.size()];
				}
				truckTypeorLength_SelView.setData(lengthlist);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	class textViewClick implements TextView.OnClickListener {
		private TextView text;
		public textViewClick(TextView text) {
			this.text = text;
		}

		@Override
		public void onClick(View arg0) {
		}
	}
	
	class trucklengclick implements TextView.OnClickListener {
		private TextView tview;
		public trucklengclick(TextView tview) {
			this.tview = tview;
		}
		@Override
		public void onClick(View arg0) {
			
		}

	}
}
