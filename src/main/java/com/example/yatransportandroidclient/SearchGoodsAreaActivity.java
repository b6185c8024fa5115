/*
 * Lets the user pick a province, then a city, then a district from three grids, and returns the
 * joined names to the calling activity with result code 8. Back returns code 9. Each grid is
 * filled by getProvinceData, which sends a SysData request over a socket with a level flag and a
 * parent id and turns the reply objects into localid/localname rows for a SimpleAdapter. The tap
 * handlers share the chosen names, ids and highlighted positions in fields. The city tab only
 * loads once a province is chosen, and the district tab only once a city is chosen.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * setBackground, used in the tap handlers, is a newer-API call; the annotation stops lint from
 * flagging it.
 */
@SuppressLint("NewApi")
public class SearchGoodsAreaActivity extends Activity {
	/**
	 * The first label confirms the choice; the other three switch between the province, city and
	 * district grids.
	 */
	private TextView truck_searcharea_com, search_outside_pro, search_outside_city, search_outside_direct;
	private GridView search_truckregprovince, search_truckregcity, search_truckregdistrict;
	private SimpleAdapter localadapter,cityadapter,directadapter;
	private String hostname;
	private int port;
	/**
	 * An empty name means that level is not chosen; the city and district tabs test for it, and
	 * the three names are concatenated into the result.
	 */
	private String province="";
	private String city="";
	private String district="";
	/**
	 * Adapter positions of the highlighted cells, or -1 when none is highlighted.
	 */
	private int provinceindex=-1,cityindex=-1,distractindex=-1;
	/**
	 * Sent as the parent id when the next level's list is fetched.
	 */
	private String provinceid,cityid;
	private String backlocalstr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws because content was already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_goods_area);
		// The policy has only penaltyLog, so the blocking socket calls made here on the main
		// thread are logged rather than rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()  .detectDiskWrites().detectNetwork().penaltyLog().build();  
		StrictMode.setThreadPolicy(policy);  
		 // The views must be looked up before myEvent attaches listeners to them.
		 initMyControl();
		 myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.truck_reg_sel_local, menu);
		return true;
	}
	
	private void initMyControl()
	{
		Intent intent = getIntent();
		// The launching intent must carry extras with hostname and port; without extras this
		// bundle is null.
		Bundle bundle = intent.getExtras();
		hostname=bundle.getString("hostname");
		port=bundle.getInt("port");
		truck_searcharea_com=(TextView)this.findViewById(R.id.truck_searcharea_com);
		search_outside_pro=(TextView)this.findViewById(R.id.search_outside_pro);
		search_outside_city=(TextView)this.findViewById(R.id.search_outside_city);
		search_outside_direct=(TextView)this.findViewById(R.id.search_outside_direct);
		
		search_truckregprovince=(GridView)this.findViewById(R.id.search_truckregprovince);
		search_truckregcity=(GridView)this.findViewById(R.id.search_truckregcity);
		search_truckregdistrict=(GridView)this.findViewById(R.id.search_truckregdistrict);
		
		// The province list loads synchronously with level 0 and parent "0"; if the request fails,
		// the grid is simply empty.
		localadapter=new SimpleAdapter(SearchGoodsAreaActivity.this, getProvinceData(0,"0"), R.layout.citylocal_item, new String[]{
				"localid", "localname" }, new int[]{ R.id.localid_my, R.id.localname_my});
		//绑定适配器
		search_truckregprovince.setAdapter(localadapter);
		}
	/**
	 * Fetches one level of areas: doflag 0 for provinces, 1 for cities of citystr and 2 for
	 * districts of citystr. Any exception is caught, so the caller gets the rows read so far,
	 * possibly none.
	 */
	private List<Map<String, Object>> getProvinceData(int doflag,String citystr){		
		List<Map<String, Object>> items=new ArrayList<Map<String,Object>>();
		Map<String, Object> map;
		try {
			Socket client = new Socket();
			// The connect times out after 3000 ms; no read timeout is set, so readObject can wait
			// indefinitely.
			client.connect(new InetSocketAddress(hostname, port), 3000);			
			OutputStream os=client.getOutputStream();
			// The output stream is built first because the ObjectInputStream constructor blocks
			// until it reads the peer's stream header.
			ObjectOutputStream outputClient=new ObjectOutputStream(os);
			 InputStream is = client.getInputStream();
			 ObjectInputStream inputClient = new ObjectInputStream(is);
			 SysData mySysData=new SysData();
			 mySysData.setUnitflag("unit1");
			 mySysData.setSearchflag("54");
			 mySysData.setDoflag(doflag);
			 mySysData.setCitystr(citystr);
			 // The whole request goes out as one serialized object before any reply is read.
			 outputClient.writeObject(mySysData);
			 SysData readmySysData=null;
			 // the server sends one area per object and ends the list with null
			 while(true){
		   	 readmySysData=(SysData)inputClient.readObject();
		   	 if(readmySysData==null)
		   		 break;
		   	 // Each reply's list supplies element 0 as the id and element 1 as the name, giving
		   	 // one row per reply object.
		   	 List<Object> tempList=readmySysData.getBklist();
		   	 map=new HashMap<String, Object>();
		   	 for(int j=0;j<tempList.size();j++)
		   	 {
		   		 map.put("localid", tempList.get(0).toString());
		   		 map.put("localname", tempList.get(1).toString());
		   	 }
		   	 items.add(map);
			 }
		   	 // Reached only after the null terminator; an exception skips these closes.
		   	 outputClient.flush();
			 outputClient.close();
			 os.flush();
			 os.close();
			
		     inputClient.close();
			 is.close();
			 client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return items;
			}
	
	private void myEvent(){
		truck_searcharea_com.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns whatever is chosen so far; with only a province picked, localstr is just
				// that province's name.
				Intent searchdata = new Intent();
				searchdata.putExtra("localstr",province+city+district);
				setResult(8, searchdata);				
				finish();
			}
		});
	
		search_truckregprovince.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The previously highlighted cell gets its border drawable back and the tapped
				// cell is filled orange.
				Drawable drawable=getResources().getDrawable(R.drawable.textview_border);
				if(provinceindex!=-1)
				{
					// 已滚出屏幕的格子没有视图
					View oldview=search_truckregprovince.getChildAt(provinceindex-search_truckregprovince.getFirstVisiblePosition());
					if(oldview!=null)
						oldview.findViewById(R.id.localname_my).setBackground(drawable);			
				}
				view.findViewById(R.id.localname_my).setBackgroundColor(Color.parseColor("#fecca7"));
				province=((TextView) view.findViewById(R.id.localname_my)).getText().toString();
				// The id is kept for the city tab's request.
				provinceid=((TextView) view.findViewById(R.id.localid_my)).getText().toString();
                 provinceindex=position;
			}
			
		});
		
		search_truckregcity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Drawable drawable=getResources().getDrawable(R.drawable.textview_border);
				if(cityindex!=-1)
				{
					// 已滚出屏幕的格子没有视图
					View oldview=search_truckregcity.getChildAt(cityindex-search_truckregcity.getFirstVisiblePosition());
					if(oldview!=null)
						oldview.findViewById(R.id.localname_my).setBackground(drawable);			
				}
				view.findViewById(R.id.localname_my).setBackgroundColor(Color.parseColor("#fecca7"));
				city=((TextView) view.findViewById(R.id.localname_my)).getText().toString();
				// The id is kept for the district tab's request.
				cityid=((TextView) view.findViewById(R.id.localid_my)).getText().toString();
                 cityindex=position;
			}
			
		});
		
		
		
		
		// Choosing a district finishes at once with the same result code as the confirm label.
		search_truckregdistrict.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Drawable drawable=getResources().getDrawable(R.drawable.textview_border);
				if(distractindex!=-1)
				{
					search_truckregdistrict.getChildAt(distractindex).findViewById(R.id.localname_my).setBackground(drawable);			
				}
				view.findViewById(R.id.localname_my).setBackgroundColor(Color.parseColor("#fecca7"));
				// The result joins the three names with no separator.
				district=((TextView) view.findViewById(R.id.localname_my)).getText().toString();
                 distractindex=position;
                 Intent searchdata = new Intent();
 				searchdata.putExtra("localstr",province+city+district);
 				setResult(8, searchdata);				
 				finish();
			}
		});
		search_outside_pro.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The active tab is painted blue and the others white.
				search_outside_pro.setBackgroundColor(Color.parseColor("#4169E1"));
				 search_outside_city.setBackgroundColor(Color.parseColor("#ffffff"));
				 search_outside_direct.setBackgroundColor(Color.parseColor("#ffffff"));
				 // Going back to provinces drops the lower choices, so the result holds only the
				 // province until they are picked again.
				 city="";district="";
                	search_truckregprovince.setVisibility(View.VISIBLE);
                	search_truckregcity.setVisibility(View.GONE);
                	search_truckregdistrict.setVisibility(View.GONE);
				
			}
		});
		
		search_outside_city.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs a chosen province; the city list is fetched anew on each tap using
				// provinceid.
				if(!province.equals(""))
				{
					cityadapter=new SimpleAdapter(SearchGoodsAreaActivity.this, getProvinceData(1,provinceid), R.layout.citylocal_item, new String[]{
							"localid", "localname" }, new int[]{ R.id.localid_my, R.id.localname_my});
					//绑定适配器
					search_truckregcity.setAdapter(cityadapter);
					// The new adapter's cells are unhighlighted, so the old position is forgotten.
					cityindex=-1;
					search_truckregprovince.setVisibility(View.GONE);
                	search_truckregcity.setVisibility(View.VISIBLE);
                	search_outside_pro.setBackgroundColor(Color.parseColor("#ffffff"));
                	search_outside_city.setBackgroundColor(Color.parseColor("#4169E1"));
                	search_outside_direct.setBackgroundColor(Color.parseColor("#ffffff"));
					// A district chosen under an earlier city list no longer applies.
					district="";
					search_truckregprovince.setVisibility(View.GONE);
                	search_truckregcity.setVisibility(View.VISIBLE);
                	search_truckregdistrict.setVisibility(View.GONE);					
				}	
			}
		});
		
		search_outside_direct.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs a chosen city; districts are fetched with level 2 and cityid.
				if(!city.equals(""))
				{
					directadapter=new SimpleAdapter(SearchGoodsAreaActivity.this, getProvinceData(2,cityid), R.layout.citylocal_item, new String[]{
							"localid", "localname" }, new int[]{ R.id.localid_my, R.id.localname_my});
					//绑定适配器
					search_truckregdistrict.setAdapter(directadapter);
					search_truckregcity.setVisibility(View.GONE);
                	search_truckregdistrict.setVisibility(View.VISIBLE);
					search_outside_pro.setBackgroundColor(Color.parseColor("#ffffff"));
                	search_outside_city.setBackgroundColor(Color.parseColor("#ffffff"));
                	search_outside_direct.setBackgroundColor(Color.parseColor("#4169E1"));
                	search_truckregprovince.setVisibility(View.GONE);
                	search_truckregcity.setVisibility(View.GONE);
                	search_truckregdistrict.setVisibility(View.VISIBLE);
				}	
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		Intent searchdata = new Intent();	
		// Code 9 with empty extras lets the caller tell a cancel from a selection, which uses code
		// 8.
		setResult(9, searchdata);				
		finish();
	}
}
