/*
 * Lets the user pick a local area from a two-level grid: cities, then their counties, both fetched
 * from a server. The choice goes back to the caller as the "localstr" extra with result code 2.
 * Host, port and mode flags arrive in the launching intent. The city list loads on a worker thread
 * at start, while county lists load on demand through getDirectInfo when a city is tapped or the
 * county tab is opened. The tapped city's id, name and grid position are kept in fields that later
 * county requests and the result string depend on. Choosing the outside option hands off to
 * another picker and forwards its answer.
 */
package com.landerex.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.SearchGoodsAreaActivity;
import com.example.yatransportandroidclient.TruckRegSelLocalActivity;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MyLocalGridActivity extends Activity {
	private RadioButton insideRB, outsideRB;
	private TextView inside_city,inside_direct,localid_my,localname_my;
	private GridView gridView_localcity,gridView_localdirect;
	private Button cominfo_localsel;
	private SimpleAdapter cityadapter;
	private CheckBox citymy_localcb;
	private static SimpleAdapter directadapter;
	//hostname port
	private String hostname;
	/**
	 * localselflag picks the flow: 1 makes a city tap load counties and makes outside open the
	 * truck registration picker, while 2 makes outside open the goods area search. It comes from
	 * the intent extras, so it is 0 when absent.
	 */
	private int port,selflag,localselflag;
	/**
	 * savecitystr holds the tapped city's id, which getDirectInfo sends as the county query key;
	 * sellocalstr holds the last result string built.
	 */
	private String savecitystr,savederectstr,sellocalstr;
	/**
	 * Grid positions of the highlighted city and county, where -1 means none; a city index other
	 * than -1 is what lets the county tab query counties.
	 */
	private int  savefrontindex=-1,savefrontDirectIndex=-1;
	/**
	 * Both names start empty, so a result built before a level is chosen adds nothing for that
	 * level rather than the text "null".
	 */
	private String savecityname="",savedirectname="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题 
		setContentView(R.layout.activity_my_local_grid);
		// Replaces the thread policy with one that only logs disk and network access, so the
		// synchronous getDirectInfo calls made from click handlers on the main thread are logged
		// rather than stopped.
		StrictMode.ThreadPolicy policty=new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
    	StrictMode.setThreadPolicy(policty);
		initMyControl();
		myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_local_grid, menu);
		return true;
	}

	private void initMyControl() {
		// Requires launch extras; hostname and port read here are used by every server call this
		// screen makes.
		Bundle myBundle = this.getIntent().getExtras();
		hostname=myBundle.getString("hostname");
		port=myBundle.getInt("port");
		selflag=myBundle.getInt("flag");
		localselflag=myBundle.getInt("localselflag");
		localid_my=(TextView)findViewById(R.id.localid_my);
		localname_my=(TextView)findViewById(R.id.localname_my);
		citymy_localcb=(CheckBox)findViewById(R.id.citymy_localcb);
		inside_city=(TextView)findViewById(R.id.inside_city);
		inside_direct=(TextView)findViewById(R.id.inside_direct);
		insideRB=(RadioButton)findViewById(R.id.insideRB);
		outsideRB=(RadioButton)findViewById(R.id.outsideRB);
		cominfo_localsel=(Button)findViewById(R.id.cominfo_localsel);
		gridView_localcity = (GridView) findViewById(R.id.gridView_localcity);
		// Cities are fetched off the main thread because the socket exchange can block up to its
		// connect and read timeouts; the adapter is then built on the UI thread, the only thread
		// allowed to touch views. A failed fetch just shows an empty or partial grid.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Map<String,Object>> citylist=getInsideCity();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each map's localid and localname values fill the item layout's id and
						// name views, matched by position in the two arrays.
						cityadapter = new SimpleAdapter(MyLocalGridActivity.this, citylist, R.layout.citylocal_item,
				new String[] { "localid",  "localname"},
				new int[] { R.id.localid_my, R.id.localname_my});
		gridView_localcity.setAdapter(cityadapter);
					}
				});
			}
		}).start();
		gridView_localdirect = (GridView) findViewById(R.id.gridView_localdirect);
	}

	private void myEvent() {
		// Checking inside shows both grids again, undoing what choosing outside hid.
		insideRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(insideRB.isChecked()){		
					gridView_localcity.setVisibility(View.VISIBLE);
					gridView_localdirect.setVisibility(View.VISIBLE);
				}
			}
		});
		outsideRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(outsideRB.isChecked()){	
					// Both branches hide the grids and open a picker with request code 3, whose
					// answer onActivityResult forwards; a localselflag other than 1 or 2 opens
					// nothing.
					if(localselflag==1){
						gridView_localcity.setVisibility(View.GONE);
						gridView_localdirect.setVisibility(View.GONE);
						Intent it=new Intent(MyLocalGridActivity.this, TruckRegSelLocalActivity.class);
		        		Bundle  mybundle=new Bundle();
		        		mybundle.putString("hostname", hostname);
		        		mybundle.putInt("port", port);
		        		mybundle.putInt("usertypeflag", localselflag);
		    			it.putExtras(mybundle);   	
		    			startActivityForResult(it, 3);
					}
					if(localselflag==2){
						gridView_localcity.setVisibility(View.GONE);
						gridView_localdirect.setVisibility(View.GONE);
						Intent it=new Intent(MyLocalGridActivity.this, SearchGoodsAreaActivity.class);
		        		Bundle  mybundle=new Bundle();
		        		mybundle.putString("hostname", hostname);
		        		mybundle.putInt("port", port);
		        		mybundle.putInt("usertypeflag", localselflag);
		    			it.putExtras(mybundle);   	
		    			startActivityForResult(it, 3);
					}
				}
			}
		});
		// Tab switch: the active tab gets the blue background and only its grid stays visible.
		inside_city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gridView_localcity.setVisibility(View.VISIBLE);
				inside_direct.setBackgroundColor(Color.WHITE);
				inside_city.setBackgroundColor(Color.parseColor("#4169E1"));
				gridView_localdirect.setVisibility(View.GONE);
			}
		});
		inside_direct.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gridView_localdirect.setVisibility(View.VISIBLE);
				// Counties can only be queried after a city is tapped, since getDirectInfo sends
				// savecitystr; before that, the county grid is just shown with whatever adapter it
				// already has.
				if(savefrontindex!=-1){
					gridView_localcity.setVisibility(View.GONE);
					inside_city.setBackgroundColor(Color.WHITE);
					inside_direct.setBackgroundColor(Color.parseColor("#4169E1"));
					List<Map<String,Object>> directlist=getDirectInfo();
					// null means the request failed, as opposed to an empty list. The user is
					// asked to retry and the previous county adapter stays in place.
					if(directlist==null){
						Toast.makeText(MyLocalGridActivity.this, "网络链接错误，请稍后再试", Toast.LENGTH_SHORT).show();
						return;
					}
					directadapter=new SimpleAdapter(MyLocalGridActivity.this,directlist, R.layout.citylocal_item,
							new String[] { "localid",  "localname"},
							new int[] { R.id.localid_my,R.id.localname_my});
					gridView_localdirect.setAdapter(directadapter);
				}
			}
		});
		gridView_localcity.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Resources res = getResources();
				final Drawable myDrawable = res.getDrawable(R.drawable.textview_border);
				View City_View = null;
				// Grid children exist only for visible cells, so the saved position is offset by
				// the first visible one; e.g. saved 12 with first visible 8 gives child 4. If that
				// cell has scrolled away, getChildAt returns null and no border is restored.
				if(savefrontindex!=-1){
					City_View=gridView_localcity.getChildAt(savefrontindex-gridView_localcity.getFirstVisiblePosition());
					if(City_View!=null){
					City_View.findViewById(R.id.localname_my).setBackground(myDrawable);
					}
				}
				view.findViewById(R.id.localname_my).setBackgroundColor(Color.parseColor("#fecca7"));//改变背景色
				TextView cityid=(TextView)view.findViewById(R.id.localid_my);	
				// This id is the key for the county query, and the name is the middle part of the
				// result string.
				savecitystr=cityid.getText().toString();
				TextView cityv=(TextView)view.findViewById(R.id.localname_my);	
				savecityname=cityv.getText().toString();
				savefrontindex=position;
				// In mode 1 a city tap drills straight into its counties; in other modes it only
				// records the city for the confirm button or the county tab.
				if(localselflag==1){
					gridView_localcity.setVisibility(View.GONE);
					inside_city.setBackgroundColor(Color.WHITE);
					inside_direct.setBackgroundColor(Color.parseColor("#4169E1"));
					List<Map<String,Object>> directlist=getDirectInfo();
					if(directlist==null){
						Toast.makeText(MyLocalGridActivity.this, "网络链接错误，请稍后再试", Toast.LENGTH_SHORT).show();
						return;
					}
					if(directlist.size()>0){				//判断是否有县城数据
						directadapter=new SimpleAdapter(MyLocalGridActivity.this,directlist, R.layout.citylocal_item,
								new String[] { "localid",  "localname"},
								new int[] {R.id.localid_my, R.id.localname_my});
						gridView_localdirect.setAdapter(directadapter);
						gridView_localdirect.setVisibility(View.VISIBLE);			
					}
					else{
						TextView cityid1=(TextView)view.findViewById(R.id.localid_my);	
						savederectstr=cityid1.getText().toString();
						savefrontDirectIndex=position;
						sellocalstr="新疆"+savecityname;
						Intent it=new Intent();
						it.putExtra("localstr", sellocalstr);
		                setResult(2,it);
		                finish();	
					}	
				}
		}});
		gridView_localdirect.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Resources res = getResources();
				final Drawable myDrawable = res.getDrawable(R.drawable.textview_border);
				View Direct_View = null;
				// Same visible-cell offset as the city grid restores the previously highlighted
				// county's border.
				if(savefrontDirectIndex!=-1){
					Direct_View=gridView_localdirect.getChildAt(savefrontDirectIndex-gridView_localdirect.getFirstVisiblePosition());
					if(Direct_View!=null){
					Direct_View.findViewById(R.id.localname_my).setBackground(myDrawable);
					}
				}
				view.findViewById(R.id.localname_my).setBackgroundColor(Color.parseColor("#fecca7"));//改变背景色
				TextView directid=(TextView)view.findViewById(R.id.localid_my);	
				savederectstr=directid.getText().toString();
				TextView directv=(TextView)view.findViewById(R.id.localname_my);	
				savedirectname=directv.getText().toString();
				savefrontDirectIndex=position;
				// Tapping a county always ends the screen, returning the prefix, city name and
				// county name joined with no separator.
				sellocalstr="新疆"+savecityname+savedirectname;
				Intent it=new Intent();
				it.putExtra("localstr", sellocalstr);
                setResult(2,it);
                finish();	
			}});
		
		cominfo_localsel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Confirms whatever has been chosen so far; with nothing chosen the result is the
				// prefix alone, since both names start empty.
				sellocalstr="新疆"+savecityname+savedirectname;
				Intent it=new Intent();
				it.putExtra("localstr", sellocalstr);
                setResult(2,it);
                finish();	
			}});
	}
	
	/**
	 * Sends one request tagged unit1 with search flag 41, then reads SysData replies until the
	 * server sends a null object. Elements 0 and 1 of each reply's list become the id and name of
	 * one grid cell. Any exception, even after some replies arrived, is only printed, so the
	 * caller gets the rows read so far, possibly none.
	 */
	private List<Map<String,Object>> getInsideCity(){
		List<Map<String,Object>> cityinfolist=new ArrayList<Map<String,Object>>();
		try {		
	        Socket sock = new Socket();   
	           /**
	             * 设置连接超时时间3000ms
	             */
	            
	            sock.connect(new InetSocketAddress(hostname, port), 3000);                                                                          
	            // A read that waits more than 10 seconds throws, which ends the loop through the
	            // catch.
	            sock.setSoTimeout(10 * 1000);
	        OutputStream os = sock.getOutputStream();
	        // The output stream is opened before the input stream because the ObjectInputStream
	        // constructor blocks until it reads the peer's stream header; this order sends our
	        // header first.
	        ObjectOutputStream oos = new ObjectOutputStream(os);	        
			InputStream is = sock.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData sysdata=new SysData();
			sysdata.setUnitflag("unit1");
			sysdata.setSearchflag("41");               //41表示获取疆内城市信息
			oos.writeObject(sysdata);
		    while ((sysdata=(SysData)ois.readObject())!=null){
		    	List<Object> cityinfo=sysdata.getBklist();
		    	Map<String, Object> map = new HashMap<String, Object>();
				   map.put("localid", cityinfo.get(0).toString());
				   map.put("localname", cityinfo.get(1).toString());
				   cityinfolist.add(map);
		    } 
		    oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			sock.close();
	    } catch (Exception e) {
            e.printStackTrace();          
        } 
		return cityinfolist;
	}
	
	/**
	 * Same exchange as getInsideCity, but with search flag 42 and the tapped city's id. It is
	 * called synchronously from click handlers, so the UI waits for the whole round trip.
	 */
	private List<Map<String,Object>> getDirectInfo(){
		List<Map<String,Object>> directinfolist=new ArrayList<Map<String,Object>>();
		try {		
	        Socket sock = new Socket();   
	           /**
	             * 设置连接超时时间3000ms
	             */
	            
	            sock.connect(new InetSocketAddress(hostname, port), 3000);                                                                          
	        OutputStream os = sock.getOutputStream();
	        ObjectOutputStream oos = new ObjectOutputStream(os);	        
			InputStream is = sock.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			SysData sysdata=new SysData();
			sysdata.setUnitflag("unit1");
			sysdata.setSearchflag("42");               //42表示获取疆内城市的县城信息
			sysdata.setCitystr(savecitystr);
			oos.writeObject(sysdata);
		    while ((sysdata=(SysData)ois.readObject())!=null){
		    	List<Object> cityinfo=sysdata.getBklist();
		    	Map<String, Object> map = new HashMap<String, Object>();
				   map.put("localid", cityinfo.get(0).toString());
				   map.put("localname", cityinfo.get(1).toString());
				   directinfolist.add(map);
		    } 
		    oos.flush();
			oos.close();
			os.flush();
			os.close();
			ois.close();
			is.close();
			sock.close();
	    } catch (Exception e) {
            e.printStackTrace();          
            directinfolist=null;//取县城失败，不当作无县城的城市
        } 
		return directinfolist;	 
	}
	
	@Override
	public void onActivityResult(int requestCode,
            int resultCode, Intent myintent) {
		// Code 8 from the child picker carries its chosen localstr, which is passed up unchanged
		// under this screen's own result code 2.
		if (requestCode == 3 && resultCode == 8) {
			sellocalstr=myintent.getStringExtra("localstr");
            Intent it=new Intent();
			it.putExtra("localstr", sellocalstr);
            setResult(2,it);
            finish();	
		}
		// Finishes without calling setResult, so the caller receives the default canceled result
		// with no data.
		if (requestCode == 3 && resultCode == 9) {//取消
			finish();
		}
	}
}
