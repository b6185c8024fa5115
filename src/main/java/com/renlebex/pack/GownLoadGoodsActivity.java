/*
 * Lets the user choose a loading or unloading location and hands it back to the calling screen.
 * onCreate reads the server host, port and two flags from the launching extras, then finds the
 * views and attaches click handlers. Tapping the location field opens MyLocalGridActivity for a
 * result, and onActivityResult copies the chosen text back. Confirming runs the detail text
 * through a server-side word check and returns the location joined with the detail under result
 * code 4. getProvinceData fills the three region pickers over a socket, one request per level, and
 * records the current province, city and district for later levels and the summary text.
 */
package com.renlebex.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contr.viewgroup.GwonSendlocaViewGroup;
import com.contr.viewgroup.LocationPickViewer;
import com.example.yatransportandroidclient.R;
import com.landerex.pack.MyLocalGridActivity;
import com.landerex.pack.SensitivControl;
import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GownLoadGoodsActivity extends Activity {

	/**
	 * Found only in switchSearchKey, so they stay null until it runs; getProvinceData calls
	 * setData on them.
	 */
	private LocationPickViewer gownprovince, gowncity, gowndistrict;
	private LinearLayout gownshowlocasel;
	private TextView gownloadlocationbk, gowncomselloca, uregcardtitlecom,
			gownsaveloca, gowngoodslocationauto, txtLable;
	private EditText gownlocationmore;
	/** 服务器地址 **/
	private String hostname;
	/** 服务器端口 **/
	private int port;
	/** 进入判断标识 **/
	private int locationflag;
	/**
	 * Passed through unchanged to MyLocalGridActivity.
	 */
	private int localselflag;
	/** province缓存 **/
	private List<String> provincedata, citydata, districtdata;
	private Thread Proviceth, cityth, districtth;
	/**
	 * Current region selection: getProvinceData writes these, later request levels send them as
	 * filters, and gowncomselloca joins them into the summary text.
	 */
	private String province, city, district;
	private GwonSendlocaViewGroup gsvg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gown_load_goods);
		// createMyControl must run first because the listeners in myEvent are attached to the
		// views it looks up.
		createMyControl();
		myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gown_load_goods, menu);
		return true;
	}

	private void createMyControl() {
		// The launcher must supply extras; a missing int key reads as 0.
		Bundle b = this.getIntent().getExtras();
		hostname = b.getString("hostname");
		port = b.getInt("port");
		locationflag = b.getInt("flag");
		localselflag = b.getInt("localselflag");
		gownloadlocationbk = (TextView) this
				.findViewById(R.id.gownloadlocationbk);
		gowncomselloca = (TextView) this.findViewById(R.id.gowncomselloca);
		gownshowlocasel = (LinearLayout) this
				.findViewById(R.id.gownshowlocasel);
		uregcardtitlecom = (TextView) this.findViewById(R.id.uregcardtitlecom);
		gownsaveloca = (TextView) this.findViewById(R.id.gownsaveloca);
		gownlocationmore = (EditText) this.findViewById(R.id.gownlocationmore);
		gowngoodslocationauto = (TextView) this
				.findViewById(R.id.gowngoodslocationauto);
		txtLable = (TextView) this.findViewById(R.id.txtLable);
		// Flag 2 switches both labels to the unloading wording; any other value keeps the layout's
		// text.
		if (locationflag == 2) {
			gowngoodslocationauto.setText("卸  货  地  点");
			txtLable.setText("卸货地点");
		}
	}

	public void myEvent() {
		gownloadlocationbk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GownLoadGoodsActivity.this.finish();
			}
		});

		// Request code 1 is the only one onActivityResult accepts.
		gownsaveloca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GownLoadGoodsActivity.this,
						MyLocalGridActivity.class);
				Bundle b = new Bundle();
				b.putString("hostname", hostname);
				b.putInt("port", port);
				b.putInt("localselflag", localselflag);
				intent.putExtras(b);
				startActivityForResult(intent, 1);
			}
		});

		gowncomselloca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gownshowlocasel.setVisibility(View.GONE);
				gownsaveloca.setText(province + city + district);
			}
		});

		uregcardtitlecom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The word check is skipped for blank detail; any positive ProsessMark result
				// rejects the input and keeps the screen open.
				if (!gownlocationmore.getText().toString().trim().equals("")) {

					if (new SensitivControl().ProsessMark(gownlocationmore
							.getText().toString().trim(), hostname, port) > 0) {
						myMessage("提示", "详细地址存在不文明信息，请重新录入");
						return;
					}
				}
				// Flags 1 and 2 differ only in the prompt text; both return result code 4 with the
				// location text followed by the untrimmed detail text. Any other flag returns
				// nothing and leaves the screen open.
				if (locationflag == 1) {
					if (gownsaveloca.getText().toString().equals("")) {
						myMessage("提示", "请选择装货地址");
						return;
					}
					Intent i = new Intent();
					i.putExtra("loadloca", gownsaveloca.getText().toString()
							+ gownlocationmore.getText().toString());
					GownLoadGoodsActivity.this.setResult(4, i);
					GownLoadGoodsActivity.this.finish();
				}
				if (locationflag == 2) {
					if (gownsaveloca.getText().toString().equals("")) {
						myMessage("提示", "请选择卸货地址");
						return;
					}
					Intent i = new Intent();
					i.putExtra("loadloca", gownsaveloca.getText().toString()
							+ gownlocationmore.getText().toString());
					GownLoadGoodsActivity.this.setResult(4, i);
					GownLoadGoodsActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result coded 2 from request 1 is used; a cancelled pick (code 0) leaves the field
		// unchanged.
		if (resultCode == 2 && requestCode == 1) {
			gownsaveloca.setText(data.getStringExtra("localstr").toString());
		}
	}

	/**
	 * 开启搜索功能
	 */
	private void switchSearchKey() {
		gownprovince = (LocationPickViewer) this
				.findViewById(R.id.gownprovince);
		gowncity = (LocationPickViewer) this.findViewById(R.id.gowncity);
		gowndistrict = (LocationPickViewer) this
				.findViewById(R.id.gowndistrict);
		// The order matters: level 2 sends the province set by level 1, and level 3 sends the city
		// set by level 2.
		getProvinceData(1);
		getProvinceData(2);
		getProvinceData(3);
	}

	class getDataThread extends Thread {
		private int flag;

		public getDataThread(int flag) {
			this.flag = flag;
		}

		@Override
		public void run() {
			provincedata = getProvinceData(flag);
			citydata = getProvinceData(flag);
			districtdata = getProvinceData(flag);
		}
	}

	/**
	 * Each call opens its own connection with a 3-second connect timeout, sends one SysData
	 * request whose doflag selects the level (1 province, 2 city, 3 district) and reads one
	 * SysData reply whose list is shown in the matching picker and returned.
	 */
	private List<String> getProvinceData(int flag) {
		List<String> listp = new ArrayList<String>();
		try {
			Socket sc = new Socket();
			sc.connect(new InetSocketAddress(hostname, port), 3000);
			OutputStream os = sc.getOutputStream();
			// The output stream is created before the input stream because the ObjectInputStream
			// constructor blocks until it reads the peer's stream header.
			ObjectOutputStream oos = new ObjectOutputStream(os);
			InputStream is = sc.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData sd = new SysData();
			sd.setUnitflag("unit1");
			sd.setSearchflag("3");
			sd.setDoflag(flag);
			if (flag == 1) {
				sd.setProvincestr("");
				sd.setCitystr("");
			}
			if (flag == 2) {
				sd.setProvincestr(province);
				sd.setCitystr("");
			}
			if (flag == 3) {
				sd.setProvincestr(province);
				sd.setCitystr(city);
			}
			oos.writeObject(sd);
			SysData sdrev = (SysData) ois.readObject();
			listp = sdrev.getBkstrlist();
			if (flag == 1) {
				// Level 1 preselects the middle entry: with 5 provinces, 5 / 2 = 2 picks the
				// third. An empty reply gets one blank entry so the picker has an item.
				if (listp != null && listp.size() > 0) {
					province = listp.get(listp.size() / 2);
				} else {
					province = "";
					listp.add("");
				}
				gownprovince.setData(listp);
			}
			if (flag == 2) {
				if (listp != null && listp.size() > 0) {
					// Levels 2 and 3 put a blank entry first and select it; a reply [A, B] becomes
					// ["", A, B] with the selection "".
					listp.add(0, "");
					city = listp.get(0);
				} else {
					city = "";
					listp.add("");
				}
				gowncity.setData(listp);
			}
			if (flag == 3) {
				if (listp != null && listp.size() > 0) {
					listp.add(0, "");
					district = listp.get(0);
				} else {
					district = "";
					listp.add("");
				}
				gowndistrict.setData(listp);
			}
			oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			sc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listp;
	}

	/**
	 * The dialog's only button just dismisses it.
	 */
	private void myMessage(String title, String msg) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton("确  定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di, int i) {
							}
						}).show();
	}
}
