/*
 * Shows one freight bill's details to a truck user and lets that user accept the bill. onCreate
 * reads the server host, port, user id and bill id from the intent extras. A worker thread then
 * fetches the bill detail and the truck-user record and hands both lists to the UI thread, where
 * setContronlValue fills the views by fixed list positions. The accept button, hidden when doflag
 * is "0", checks that the user's profile is filled in, then either submits the acceptance or
 * offers to open the profile screen. Tapping a shown phone number places a call.
 */
package com.elvivio.reg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.renlebex.self.GownTopTabOperatorCla;
import com.landerex.pack.MessagePartInfoManage;
import com.landerex.pack.MyBitmapScale;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TruckGoodsDetailActivity extends Activity {
    private TextView truck_goodsda_gname,truck_goodsda_sLoca,truck_goodsda_eLoca,truck_goodsda_gPrice,truck_goodsda_gtype,truck_goodsda_gweight,
                     truck_goodsda_gnotsize,truck_goodsda_limithight,truck_goodsda_limitwidth,truck_goodsda_limitleg,truck_goodsda_grealname,
                     gown_selfbinfo_ntrucktype,gown_selfbinfo_ntrucklength;
    private TextView truck_goodsdea_bk,Tgoodsmore_hzphonetv,Tgoodsmore_billstatetv,truck_unitinfo_name,truck_unitinfo_address;
    private Button truck_goodsdeta_revbill;  
    /**
     * doflag starts as "0", but createMyControl replaces it with the extra of the same name, which
     * is null when that extra is absent.
     */
    private String hostname,username,userguid,billguid,doflag="0";
    private int port;
    private List<String> pictpath;
    private String pictone,picttow,pictthress,webpath;
    /**
     * Host name used only to build the goods picture URLs in setContronlValue.
     */
    private String yuming="www.freight.example";
    private MyBitmapScale mbmpsc=new MyBitmapScale();
    private LinearLayout linearLayout;     
    private int currentPosition;   
    private float downX;   
    private ImageSwitcher mImageSwitcher;    
    private ImageView[] tips;    
    private String[] imgIds;
    private TextView Truck_selfbinfo_gTrealname,Tgoodsmore_truckphonetv,Tgoodsmore_truckcardtv;
    private ArrayList<String> binfolist;
    private LinearLayout Truck_selfbillselT_detail,Tgoodsmore_truckphone,Tgoodsmore_truckcard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_truck_goods_detail);
        // This policy only logs disk and network use on the main thread; the server calls for the
        // detail and for the accept button run on their own threads.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());     
       // createMyControl must run first, since it looks up the accept and back views whose
       // listeners myEvent attaches.
       createMyControl();
       myEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.truck_goods_detail, menu);
        return true;
    }
    private void createMyControl(){
    	// Assumes the launching intent carries extras; getExtras returns null otherwise and the
    	// next read fails.
    	Bundle bundle=this.getIntent().getExtras();
    	hostname=bundle.getString("hostname");
    	port=bundle.getInt("port");
    	username=bundle.getString("username");
    	userguid=bundle.getString("userguid");
    	billguid=bundle.getString("billguid");
    	doflag=bundle.getString("doflag");
    	
    	truck_goodsdea_bk=(TextView)findViewById(R.id.truck_goodsdea_bk);  	
    	truck_goodsda_gname=(TextView)findViewById(R.id.truck_goodsda_gname);
    	truck_goodsda_sLoca=(TextView)findViewById(R.id.truck_goodsda_sLoca);
    	truck_goodsda_eLoca=(TextView)findViewById(R.id.truck_goodsda_eLoca);
    	truck_goodsda_gPrice=(TextView)findViewById(R.id.truck_goodsda_gPrice);
    	truck_goodsda_gtype=(TextView)findViewById(R.id.truck_goodsda_gtype);
    	truck_goodsda_gweight=(TextView)findViewById(R.id.truck_goodsda_gweight);
    	truck_goodsda_gnotsize=(TextView)findViewById(R.id.truck_goodsda_gnotsize);
    	truck_goodsda_limithight=(TextView)findViewById(R.id.truck_goodsda_limithight);
    	truck_goodsda_limitwidth=(TextView)findViewById(R.id.truck_goodsda_limitwidth);
    	truck_goodsda_limitleg=(TextView)findViewById(R.id.truck_goodsda_limitleg);
    	truck_goodsda_grealname=(TextView)findViewById(R.id.truck_goodsda_grealname);
    	gown_selfbinfo_ntrucktype=(TextView)findViewById(R.id.gown_selfbinfo_ntrucktype); 	
    	truck_goodsdeta_revbill=(Button)findViewById(R.id.truck_goodsdeta_revbill);
    	gown_selfbinfo_ntrucklength=(TextView)findViewById(R.id.gown_selfbinfo_ntrucklength);
    	   	
    	// Only the exact value "0" hides the accept button, so a null or any other doflag leaves
    	// it visible.
    	if(doflag!=null && !doflag.equals("") &&  doflag.equals("0")){
    		truck_goodsdeta_revbill.setVisibility(View.GONE);  		
    	}    	
    	Tgoodsmore_hzphonetv=(TextView)findViewById(R.id.Tgoodsmore_hzphonetv);
    	Tgoodsmore_billstatetv=(TextView)findViewById(R.id.Tgoodsmore_billstatetv);
    	truck_unitinfo_name=(TextView)findViewById(R.id.truck_unitinfo_name);
    	truck_unitinfo_address=(TextView)findViewById(R.id.truck_unitinfo_address);    	
    	// Both server requests run one after the other on this thread, and the screen is filled
    	// only after both return, since the view update needs both lists.
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			TruckGoodsAndBillCla truckbyi=new TruckGoodsAndBillCla();
    			final List<Object> messlist=truckbyi.getBillDetail(
    					hostname,port,billguid);
    			GownTopTabOperatorCla gtc=new GownTopTabOperatorCla();
    			final List<Object> selflist=gtc.getTruckUserInfo(hostname,port, 
    					billguid, userguid);
    			// Views may be changed only on the main thread, so the results are posted there.
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					setContronlValue(messlist,selflist);
    				}
    			});
    		}
    	}).start();
    }
    /**
     * Fills every view from the bill-detail request, then from the optional truck-user request;
     * createMyControl makes both on a worker thread.
     */
    private void setContronlValue(List<Object> messlist,List<Object> selflist){
    	// Positions are fixed by the bill-detail reply. Entries read with toString and no null
    	// check (1 to 5, 10 to 12, 31 and 32) must be non-null, and the list needs at least 34
    	// entries because index 33 is read.
    	truck_unitinfo_name.setText(messlist.get(31).toString());
    	String unitaddress="";
    	if(messlist.get(33)!=null){
    		unitaddress=messlist.get(33).toString();
    	}
    	// The address is entry 32 followed directly by entry 33, which is dropped when null; for
    	// example "District A" and "Road 5" give "District ARoad 5".
    	truck_unitinfo_address.setText(messlist.get(32).toString()+unitaddress);
    	
    	truck_goodsda_gname.setText(messlist.get(1).toString());
    	truck_goodsda_sLoca.setText(messlist.get(2).toString());
    	truck_goodsda_eLoca.setText(messlist.get(3).toString());   
    	if(messlist.get(8)==null){
    		truck_goodsda_gPrice.setText("");
    	}else{
    		// A price of 500 shows as ￥500元, and a null price clears the field.
    		truck_goodsda_gPrice.setText("￥"+messlist.get(8).toString()+"元"); 
    	}    	
    	truck_goodsda_gtype.setText(messlist.get(4).toString());
    	if(messlist.get(6)==null){
    		truck_goodsda_gweight.setText("");
    	}else{
    	truck_goodsda_gweight.setText(messlist.get(6).toString()+"(立方吨)");
    	}
    	truck_goodsda_gnotsize.setText(messlist.get(5).toString()+"(立方)");
    	// Entries 10, 11 and 12 drive the height, width and length rows. A value of "1" shows the
    	// label, plus ":" and the measurement from entry 30, 29 or 28 when present (for example
    	// label:4.5), and any other value hides the row.
    	if(messlist.get(10).toString().equals("1")){    		
    			String hinfo=getResources().getString(R.string.morehighname);
    			if(messlist.get(30)!=null && !messlist.get(30).toString().equals("")){
    				hinfo=hinfo+":"+messlist.get(30).toString();
    			}
    		truck_goodsda_limithight.setText(hinfo);
    	}else{
    		truck_goodsda_limithight.setVisibility(View.GONE);
    	}
    	if(messlist.get(11).toString().equals("1")){
    		String hinfo=getResources().getString(R.string.morewidthname);
			if(messlist.get(29)!=null && !messlist.get(29).toString().equals("")){
				hinfo=hinfo+":"+messlist.get(29).toString();
			}
		truck_goodsda_limitwidth.setText(hinfo);
    	}else{
    		truck_goodsda_limitwidth.setVisibility(View.GONE);
    	}
    	if(messlist.get(12).toString().equals("1")){
    		String hinfo=getResources().getString(R.string.morelengthname);
			if(messlist.get(28)!=null && !messlist.get(28).toString().equals("")){
				hinfo=hinfo+":"+messlist.get(28).toString();
			}
		truck_goodsda_limitleg.setText(hinfo);
    	}else{
    		truck_goodsda_limitleg.setVisibility(View.GONE);
    	}
    	if(messlist.get(24)!=null){
    		truck_goodsda_grealname.setText(messlist.get(24).toString());
    	}else{
    		truck_goodsda_grealname.setText("");
    	}    	
    	if(messlist.get(7)==null){
    		// With no truck type in entry 7, a fixed label is shown instead of an empty field.
    		gown_selfbinfo_ntrucktype.setText("不限");
    	}else{
    	gown_selfbinfo_ntrucktype.setText(messlist.get(7).toString());
    	}
    	if(messlist.get(26)!=null){
    		gown_selfbinfo_ntrucklength.setText(messlist.get(26).toString());
    	}else{
    		gown_selfbinfo_ntrucklength.setText("");
    	}
    	
    	pictpath=new ArrayList<String>();
    	// Each non-null picture name in entries 13 to 15 becomes webpath plus "goodspict/" plus
    	// the name, so "a.jpg" ends in goodspict/a.jpg. pictpath keeps the bare names in the same
    	// order.
    	webpath="http://"+yuming+"/transweb/webapp/yatransserver/";
    	if(messlist.get(13)!=null){
    		pictpath.add(messlist.get(13).toString());   
    		pictone=webpath+"goodspict/"+messlist.get(13).toString();
    	}    	
    	if(messlist.get(14)!=null){
    		pictpath.add(messlist.get(14).toString());
    		picttow=webpath+"goodspict/"+messlist.get(14).toString();
    	}
    	if(messlist.get(15)!=null){
    		pictpath.add(messlist.get(15).toString());
    		pictthress=webpath+"goodspict/"+messlist.get(15).toString();
    	}
    	if(messlist.get(9)!=null){  		
    		((TextView)findViewById(R.id.txvPay)).setText(messlist.get(9).toString());
    	}
    	if(messlist.get(16)!=null){
    		((TextView)findViewById(R.id.txvRemark)).setText(messlist.get(16).toString());
    	}   
    	// Entry 27 is shown and also made tappable to dial it.
    	if(messlist.get(27)!=null){
    		Tgoodsmore_hzphonetv.setText(messlist.get(27).toString());
    		Tgoodsmore_hzphonetv.setOnClickListener(new callphoneclick(messlist.get(27).toString()));
    	}
    	// An entry 23 of "1" or "2" picks a state text. Any other non-empty value leaves the
    	// layout's text, and null or empty shows the not-yet-accepted text.
    	if(messlist.get(23)!=null &&  !messlist.get(23).toString().equals("")){
    		if(messlist.get(23).toString().equals("1")){// 运输中 
    			Tgoodsmore_billstatetv.setText("订单运输中");    			
    		}
    		if(messlist.get(23).toString().equals("2")){ //已送达
    			Tgoodsmore_billstatetv.setText("订单已送达");    			
    		}
    	}else{
    		Tgoodsmore_billstatetv.setText("尚未接单");
    	}
    	
    	// The truck-user, phone and card rows are made visible only for a non-empty reply. That
    	// reply then needs at least four entries, since indexes 1 to 3 are read.
    	if(selflist!=null && selflist.size()>0){
    		Truck_selfbillselT_detail=(LinearLayout)findViewById(R.id.Truck_selfbillselT_detail);
    		Truck_selfbillselT_detail.setVisibility(View.VISIBLE);
    		Truck_selfbinfo_gTrealname=(TextView)findViewById(R.id.Truck_selfbinfo_gTrealname);
    		if(selflist.get(1)!=null && !selflist.get(1).toString().equals("")){
    			Truck_selfbinfo_gTrealname.setText(selflist.get(1).toString());
    		}else{
    			
    			Truck_selfbinfo_gTrealname.setText("");
    		}
    		Tgoodsmore_truckphone=(LinearLayout)findViewById(R.id.Tgoodsmore_truckphone);
    		Tgoodsmore_truckphone.setVisibility(View.VISIBLE);
    		Tgoodsmore_truckphonetv=(TextView)findViewById(R.id.Tgoodsmore_truckphonetv);
    		if(selflist.get(2)!=null && !selflist.get(2).toString().equals("")){
    			Tgoodsmore_truckphonetv.setText(selflist.get(2).toString());  
    			// Only a non-empty truck phone becomes tappable.
    			Tgoodsmore_truckphonetv.setOnClickListener(new callphoneclick(selflist.get(2).toString()));
    		}else{
    			Tgoodsmore_truckphonetv.setText("");
    		}   
    		Tgoodsmore_truckcard=(LinearLayout)findViewById(R.id.Tgoodsmore_truckcard);
    		Tgoodsmore_truckcard.setVisibility(View.VISIBLE);
    		Tgoodsmore_truckcardtv=(TextView)findViewById(R.id.Tgoodsmore_truckcardtv);
    		if(selflist.get(3)!=null && !selflist.get(3).toString().equals("")){
        		Tgoodsmore_truckcardtv.setText(selflist.get(3).toString());
        	}else{
        		Tgoodsmore_truckcardtv.setText("");
        	}
    		
    		
    	}
    	
    }
    private void myEvent(){
    	// Each tap runs the profile check and the acceptance request on a new thread, because both
    	// call the server.
    	truck_goodsdeta_revbill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
					 boolean  resuser=addUserInfo();
					 if(resuser){
						 TruckGoodsAndBillCla truckbyi=new TruckGoodsAndBillCla();
							// Only result codes 1 and 2 show a dialog; any other value leaves the
							// screen unchanged with no message.
							final int backint= truckbyi.TruckReciveBill(hostname, port, userguid, billguid,
								username);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
						if(backint==1){
							myMessageDialog(getResources().getString(R.string.tellinfotitle),
									getResources().getString(R.string.subsuccessregname));
						}
						if(backint==2){
							myMessageDialog(getResources().getString(R.string.tellinfotitle),
									getResources().getString(R.string.waitgownregname));
						}
								}
							});
					 }else{
							// When the profile is incomplete, the dialog's button opens the
							// profile setup screen, and this screen stays open beneath it.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
						 new AlertDialog.Builder(TruckGoodsDetailActivity.this).setTitle(R.string.tellinfotitle)
  							.setMessage(R.string.pleasepleteselfinfo)
  							.setNegativeButton(R.string.dialogregbtname, new DialogInterface.OnClickListener() {
			  								
  								@Override
  								public void onClick(DialogInterface dialog, int which) {
  									Bundle bd=new Bundle();
									bd.putString("hostname",hostname );
				  					bd.putInt("port", port );
				  					ArrayList<String> vstr=new ArrayList<String>();
				  					vstr.add(username);
				  					vstr.add(userguid);
				  					bd.putStringArrayList("ulist", vstr);
				  			        // autotype 1 together with the ulist pair of username then
				  			        // userguid is what the profile screen reads; keep this order.
				  			        bd.putInt("autotype", 1);
				  					Intent intent=new Intent(TruckGoodsDetailActivity.this,TruckReginfoSetActivity.class);
				  					intent.putExtras(bd);
				  					startActivity(intent);
  								}
  							}).show();
					 }
							});
						 }
					}
				}).start();
			}
		});
    	truck_goodsdea_bk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without setting a result, unlike the dialog in myMessageDialog.
				TruckGoodsDetailActivity.this.finish();
			}
		});
    }
    /**
     * Both outcome dialogs close this screen: pressing the button sets result code 201 for the
     * starting activity and then finishes.
     */
    private void myMessageDialog(String title,String messg){
    	new AlertDialog.Builder(TruckGoodsDetailActivity.this).setTitle(title)
			.setMessage(messg)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TruckGoodsDetailActivity.this.setResult(201);
					TruckGoodsDetailActivity.this.finish();
				}
			}).show();
    }
    /**
     * Makes a blocking server call, so it is invoked only from the accept thread. The profile
     * counts as complete only when entries 9 and 4 of the user record are both non-null and
     * non-empty, so the record must hold at least ten entries.
     */
    private boolean addUserInfo(){
		 MessagePartInfoManage mp= new MessagePartInfoManage();
		 List<Object> messlist=mp.getUserInfoByUserguid(hostname,port, userguid);
		 if(messlist.get(9)!=null && !messlist.get(9).toString().equals("") &&
				 messlist.get(4)!=null && !messlist.get(4).toString().equals("")){
			 return true;
		 }else{
			 return false;
		 }
	 }
    /**
     * Dial action for one phone number, fixed when the listener is created.
     */
    class callphoneclick implements View.OnClickListener{
 	   private String phone;
 	   public callphoneclick(String mphone){
 		   phone=mphone;
 	   }
 	   public void onClick(View v) {
 		 // From API 23 the permission is requested on every tap, but the request is asynchronous,
 		 // so the call starts only if permission was already granted. The first tap on a device
 		 // without the grant only shows the prompt, and a second tap is needed to dial.
 		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
              // 申请权限
              ActivityCompat.requestPermissions(TruckGoodsDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
              // 验证是否许可权限
              if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                  // 已授权，执行意图
            	  Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));      	  	
          	      startActivity(intent);
              }
          } else {
              // 还没需要自己动态申请权限
        	  Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
       	      // Before API 23, CALL_PHONE is granted at install time when declared in the
       	      // manifest, so the call starts directly.
       	      startActivity(intent);
          }
 	   }
    }
}
