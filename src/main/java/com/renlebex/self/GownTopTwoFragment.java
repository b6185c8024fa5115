/*
 * Shows a scrolling list of bill records, each with its driver entries, fetched from the data
 * server in pages of ten rows. The first page is fetched on a plain thread and swapped into
 * dataList on the UI thread. Later pages are requested from the scroll listener when the last row
 * is reached, and a Handler appends them. The adapter reads the outer dataList field on every
 * call, so both replacing and appending rows show up after notifyDataSetChanged. A long press
 * offers details or a remote delete, and buttons inside each row open details, dial a driver or
 * open a rating screen.
 */
package com.renlebex.self;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yatransportandroidclient.GownSelfBillNotruckDetailActivity;
import com.example.yatransportandroidclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Needs "hostname", "port", "username", "userguid" and "realname" in its arguments before the view
 * is created; createMyControl reads the bundle without a null check.
 */
@SuppressLint("NewApi") public class GownTopTwoFragment extends Fragment{
	
	/**
	 * Created on the UI thread in listViewScrollEvent, so handleMessage runs there; the paging
	 * thread posts each fetched page to it.
	 */
	private Handler handler;
    /**
     * Loading indicator attached below the list only while a page fetch is pending.
     */
    private View footerView;
	private ListView gowntoptwolist;
	private ToptabListViewAdapter viewAdapter;
	/**
	 * Data server used for the first page; page fetches from the scroll listener build their own
	 * instance.
	 */
	private ToptabListViewDataServer ghds =new ToptabListViewDataServer();
	/**
	 * Backing rows for the adapter: replaced wholesale by the first fetch, then grown by addAll
	 * for each later page and shrunk by delSelItem.
	 */
	private List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
    /**
     * Page number derived from the row count at the moment a page fetch starts.
     */
    private int nextpage=0;
    /**
     * Page size: another page is requested only when the row count is an exact multiple of this.
     */
    private int number=10;
	/**
	 * Lets only one page fetch run at a time; cleared when a fetch starts and set again by the
	 * handler after the rows are appended.
	 */
	private boolean loadfinish=true;  //判断加载是否完成    
    /**
     * True once the list reports the idle scroll state, false while it is dragged or flung;
     * onScroll pages only when it is false.
     */
    private boolean stopstate=false;
    /**
     * Counts how often onScroll sees the last row while moving; it is only printed.
     */
    private int scrollCount=0;
	private String username;
	private String realname;
	private String userguid;
	/**
	 * Server address and port passed to every remote call and to each screen this fragment starts.
	 */
	private String hostname;
	private int port;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without attaching; the framework adds the returned view to container itself.
		View v =inflater.inflate(R.layout.gown_toptab_twofragment, container,false);
		createMyControl(v);
		return v; 
	}
	
    private void createMyControl(View v){
	       Bundle bundle = getArguments();
	       hostname = bundle.getString("hostname");
	       port = bundle.getInt("port");
	       username=bundle.getString("username");
		   userguid=bundle.getString("userguid");
		   realname=bundle.getString("realname");
		   gowntoptwolist=(ListView)v.findViewById(R.id.gowntoptwolist);
		   // Inflated with no parent so the list can add and remove it freely as a footer.
		   footerView = getActivity().getLayoutInflater().inflate(R.layout.xxxx, null);
		   gowntoptwolist =(ListView)v.findViewById(R.id.gowntoptwolist);
		   //首次加载记录
		   new Thread(new Runnable() {
			   @Override
			   public void run() {
				   // First page: offset 0 and page 0, with the same trailing 1 that the paging
				   // fetch passes.
				   final List<Map<String,Object>> list=ghds.getHistoryData(0,0,hostname,port,userguid,username,1);
				   // If the fragment was detached while fetching, getActivity() returns null and
				   // the result is dropped.
				   Activity activity=getActivity();
				   if(activity!=null){
					   // Posted from a worker thread, so this runs only after createMyControl has
					   // returned on the UI thread, by which time viewAdapter has been assigned
					   // below.
					   activity.runOnUiThread(new Runnable() {
						   @Override
						   public void run() {
							   // Replaces the field rather than the list's contents; this works
							   // because the adapter reads dataList each time instead of holding
							   // its own reference.
							   dataList=list;
							   viewAdapter.notifyDataSetChanged();
						   }
					   });
				   }
			   }
		   }).start();
		   // The list passed here is not stored; the adapter reads the outer dataList.
		   viewAdapter =new ToptabListViewAdapter(getActivity(),dataList,R.layout.gown_toptwotab_listitem);
		   // Having a footer present when setAdapter is called makes the list wrap the adapter for
		   // footers, which older platform versions require before the paging code can add one
		   // later; it is removed at once so no indicator shows at first.
		   gowntoptwolist.addFooterView(footerView);
		   gowntoptwolist.setAdapter(viewAdapter);
		   gowntoptwolist.removeFooterView(footerView);
		   // Sets up the scroll listener and creates handler; the handler exists before any page
		   // fetch can post to it, since paging starts only from a later scroll callback.
		   listViewScrollEvent(); //滚动条事件
		   // Registers the long-press menu.
		   myEvent();
	   }
    
    /**
     * Installs the paging scroll listener and the Handler that receives fetched pages.
     */
    private void listViewScrollEvent(){
    	gowntoptwolist.setOnScrollListener(
    		new AbsListView.OnScrollListener() {
    		    public void onScrollStateChanged(AbsListView view, int scrollState) {
    			   if(scrollState==SCROLL_STATE_IDLE){
    				   stopstate=true;
    			   }else{
    				   stopstate=false;
    			   }
    		   }
    		   public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
    			   // Acts only while the last position is visible and the most recent scroll state
    			   // was not idle.
    			   if((view.getLastVisiblePosition()==(view.getCount()-1))&&(stopstate==false)){
    				  scrollCount++;
    				  System.out.println(scrollCount);
    				  // totalItemCount includes any attached footer, so this holds when the last
    				  // row, or the footer, is on screen.
    				  if(gowntoptwolist.getLastVisiblePosition()+1==totalItemCount){
    	                  // Example: with 20 rows, total is 2 and nextpage becomes 3, so the fetch
    	                  // below asks for offset 20 and page 2.
    	                  int total=totalItemCount/number;
    				      nextpage=total+1;
    				      //滚到底部且已满整页时加载下一页
    				      if((totalItemCount>0) && (totalItemCount%number==0)&& loadfinish){
                             gowntoptwolist.addFooterView(footerView);
                             // Cleared before the thread starts, so onScroll calls that arrive
                             // during the fetch skip this block.
                             loadfinish=false;
                             new Thread(new Runnable() {
     	   		                 public void run() {
     	   		                 try {
     	   		                	 // Waits two seconds before fetching, keeping the footer
     	   		                	 // visible at least that long.
     	   		                	 Thread.sleep(2000);
     	   		                 } catch (InterruptedException e) {
     	   		                	 // An interrupt only cuts the wait short; the fetch still
     	   		                	 // runs.
     	   		                	 e.printStackTrace();
     	   		                }
     	   		                	 // The page is fetched into a new list, and the handler appends it
     	   		                	 // to dataList, which the adapter reads directly.
     	   		                	 handler.obtainMessage(0,new ToptabListViewDataServer().getHistoryData(totalItemCount,nextpage-1,hostname,port,userguid,username,1)).sendToTarget();
     	   		                   }
     	                      }
     	                      ).start();
    				      }
    			      }
    		      }
    	        }	   
    		  });
    	//定义一个Handler
        handler =new Handler(){
      	  @Override
    	  public void handleMessage(Message msg) {
    		  // Message 0 carries one fetched page as a list of row maps.
    		  if(msg.what==0){
                 // Appends to the list dataList holds now, which is the one the first fetch
                 // returned, so that list must accept addAll.
                 dataList.addAll((List<Map<String,Object>>)msg.obj);
                 viewAdapter.notifyDataSetChanged();
                 // Reopens paging for the next time the list bottom is reached.
                 loadfinish=true;
    		  }
    		           	  
    		  super.handleMessage(msg);
    		  // Runs for every message and removes the footer whenever any footer is attached.
    		  if(gowntoptwolist.getFooterViewsCount()!=0){
    		     gowntoptwolist.removeFooterView(footerView);
    		  }
    	   }
        };
    }
    
    /**
     * Removes the row at this dataList index; an out-of-range index throws inside the try and is
     * only printed, leaving the list unchanged.
     */
    public void delSelItem(int index){
       try{
           dataList.remove(index);
           viewAdapter.notifyDataSetChanged();
       }catch(Exception ex){
    	   ex.printStackTrace();
       }
    }
    
    /**
     * Menu item ids: 0 opens the detail screen and 1 deletes the bill; onContextItemSelected
     * switches on these ids.
     */
    private void myEvent(){
    	//注册上下文菜单
    	gowntoptwolist.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0,0,0,"详细信息");//没有图标
		        menu.add(0,1,0,"删除订单");	 	
			}
		});
    	
    }
	
//通过选中的位置得到列表上的真正位置，且通过该位置得到item里面的控件
    @Override
	public boolean onContextItemSelected(MenuItem item){
    // The adapter's getItemId returns the position, so the menu info id is the row's index in
    // dataList.
    int index =(int)((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).id;
    // getChildAt counts only the rows on screen; for example, row 12 with first visible position 9
    // is child 3.
    int realposition =index-(gowntoptwolist).getFirstVisiblePosition();
    // The long-pressed row, whose text views hold the bill guid and goods fields read below.
    final View view=(gowntoptwolist).getChildAt(realposition);
		switch(item.getItemId()){
      	case 0: {//查看详细信息
      		Intent intent=new Intent(getActivity(),GownSelfBillNotruckDetailActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("hostname", hostname);
            bundle.putInt("port", port);
       	    // This path puts realname under "username", while the row button in billDetail puts
       	    // username.
       	    bundle.putString("username",realname);
    	    bundle.putString("userguid", userguid);
    	    TextView tv1=(TextView)view.findViewById(R.id.gownselfbillguid);
            String billguid=tv1.getText().toString();
            bundle.putString("billguid", billguid);
            bundle.putString("doflag", "hastruck");
            // Order is goods name, goods info, real name, the same order billDetail uses.
            ArrayList<String> binfo= new ArrayList<String>();
            TextView tv2=(TextView)view.findViewById(R.id.gownselfgname);
		    String goodsname=tv2.getText().toString();
		    TextView tv3=(TextView)view.findViewById(R.id.gownselfgminfo);
		    String goodminfo=tv3.getText().toString();
    	    binfo.add(goodsname);
		    binfo.add(goodminfo);
		    binfo.add(realname);
       	    bundle.putStringArrayList("binfo",binfo);
            intent.putExtras(bundle);
            startActivity(intent);
      		return true;
      	}
      	case 1: { //删除记录  
      		TextView tv1=(TextView)view.findViewById(R.id.gownselfbillguid);
            String billguid=tv1.getText().toString();
      		// Remote delete by bill guid and user guid; a result of 1 or more counts as success.
      		int dif =new GownTopTabOperatorCla().delSelTruckBill(hostname,port,billguid,userguid);
      		if(dif >=1){
      			// The local row is removed only after the server reports success, so a failed
      			// delete leaves the list as it was.
      			delSelItem(index); 
      		}else{
      			myMessage("提示","数据删除错误，请稍后再试");
      		}
      		return true;
      	}
      	}
      	// Any other id goes to the default handling.
      	return super.onContextItemSelected(item);
        }
    
    private void myMessage(
			String title,String mymessage){
		  // Dialog with a single button whose handler does nothing, so a click only dismisses it.
		  new AlertDialog.Builder(this.getActivity())
		        .setTitle(title)
		        .setMessage(mymessage)
		        .setNegativeButton("确定",new DialogInterface.OnClickListener( ){
			      public void onClick(DialogInterface dialog,int which){
			    	  
			      }
			    })
		    .show();
    }
    
    /**
     * Adapter over the outer dataList; it keeps only the context and the row layout id.
     */
    class ToptabListViewAdapter extends BaseAdapter{
    	   
    	   private int resource;
    	   private Context context;
    	   
 	       public ToptabListViewAdapter(
 	       Context context,List<Map<String, Object>> mapList,int resource) {
 		      super();
 		      this.context=context;
 		      this.resource =resource;
 	       	}
    	   @Override
    	   public int getCount() {
    		     // Read live from the outer field, so replacing dataList in createMyControl is
    		     // picked up.
    		     return dataList.size();
    	   }
    	   @Override
    	   public Object getItem(int position) {
    		  return dataList.get(position) ;
    	   }

    	   @Override
    	   public long getItemId(int position) {
    		  // Position doubles as item id; onContextItemSelected relies on this to map a menu
    		  // event back to a dataList index.
    		  return position;
    	   }
    	   
    	   @Override
    	   public View getView(int position,View convertView,ViewGroup parent){ 
    		   // Holder for this row's views, stored as the row's tag at the end.
    		   Util ut =new Util();
    		   LayoutInflater listLayout = LayoutInflater.from(context);
    		   // Inflates a fresh row on every call and ignores convertView, so the driver
    		   // container below always starts empty and driver items never pile up across binds.
    		   View vi = listLayout.inflate(resource,null);
    		   
    		   ut.gownselfgname=(TextView)vi.findViewById(R.id.gownselfgname);
    		   ut.gown_selftst_billstat=(TextView)vi.findViewById(R.id.gown_selftst_billstat);
    		   ut.gownselfgminfo=(TextView)vi.findViewById(R.id.gownselfgminfo);
    		   ut.gownselfnote=(TextView)vi.findViewById(R.id.gownselfnote);
    		   ut.gownselfprice=(TextView)vi.findViewById(R.id.gownselfprice);
    		   ut.gownselfbregdate=(TextView)vi.findViewById(R.id.gownselfbregdate);
    		   ut.truck_selfH_gslocation=(TextView)vi.findViewById(R.id.truck_selfH_gslocation);
    		   ut.truck_selfH_gelocation=(TextView)vi.findViewById(R.id.truck_selfH_gelocation);
    		   ut.gownselfbillguid=(TextView)vi.findViewById(R.id.gownselfbillguid);
    		   ut.gownselftrucktype=(TextView)vi.findViewById(R.id.gownselftrucktype);
    		   ut.gownselfpaytype=(TextView)vi.findViewById(R.id.gownselfpaytype);
    		   ut.gownselfpictpath=(TextView)vi.findViewById(R.id.gownselfpictpath);
    		   ut.gownselftruckuguid=(TextView)vi.findViewById(R.id.gownselftruckuguid);
    		   ut.gown_hasselt_detail=(Button)vi.findViewById(R.id.gown_hasselt_detail);
    		   // The detail button gets the holder and reads the guid and goods text when clicked.
    		   ut.gown_hasselt_detail.setOnClickListener(new billDetail(ut));
               ut.viewcount=(TextView) vi.findViewById(R.id.viewcount);
               
    		   Map<String, Object> map =dataList.get(position);
            // toString is called on the value, so every row map must carry a non-null
            // "gownhisgname"; an empty name hides the view.
            if(!map.get("gownhisgname").toString().equals("")){
       		   ut.gownselfgname.setText((String)map.get("gownhisgname"));
               }else{
            	   ut.gownselfgname.setVisibility(View.GONE);
               } 
       		   ut.gownselfgminfo.setText((String)map.get("gownhisgminfo"));
       		   ut.gownselfnote.setText((String)map.get("gownhisnote"));
       		   ut.gownselfbregdate.setText((String)map.get("gownhisbregdate"));
       		   ut.truck_selfH_gslocation.setText((String)map.get("gownstartLoad"));
       		   ut.truck_selfH_gelocation.setText((String)map.get("gownendLoad"));
       		   ut.gownselfbillguid.setText((String)map.get("gownhisbillguid"));
       		   ut.gownselftrucktype.setText((String)map.get("gownhistrucktype"));
       		   ut.gownselfpaytype.setText((String)map.get("gownhispaytype"));
       		   ut.gownselfpictpath.setText((String)map.get("gownhispictpath")); 
       		   // String.valueOf turns a missing state into "null", which falls into the hidden
       		   // branch below.
       		   String statestr=String.valueOf(map.get("gownselftbstat"));
       		   // State "2" shows the delivered label; any other value hides it.
       		   if(statestr.equals("2")){
       		      ut.gown_selftst_billstat.setText("订单已送达");
       		   }else{
       			  ut.gown_selftst_billstat.setVisibility(View.GONE);
       		   }
       		   ut.gownselfprice.setText((String)map.get("gownselftranprice")); 
       		   // "gownselfttguid" and "viewcount" must also be non-null, since toString is called
       		   // on them.
       		   ut.gownselftruckuguid.setText(map.get("gownselfttguid").toString());
       		   ut.viewcount.setText(map.get("viewcount").toString());
       		  //司机信息
       		  ut.gownshownorevtruck=(LinearLayout)vi.findViewById(R.id.gownshowrevtruck);
              // Driver entries, when present, are a Vector of string lists read by index: 0 name,
              // 2 phone, 3 user guid, 4 plate number; index 1 is not shown.
              if (map.get("truckrevinfo") != null) {
        	    Vector< List<String> > Myvector =(Vector<List<String>>) map.get("truckrevinfo");
        	    for (int i = 0; i < Myvector.size(); i++) {
        		  // Each driver gets its own inflated item, and the holder's driver fields are
        		  // reassigned on every pass, so after the loop they point at the last driver's
        		  // views.
        		  ut.truckitem = listLayout.inflate(R.layout.gown_selftoptow_truckitem, null);
        		  List<String> myList = Myvector.get(i);
        		  ut.gownselftbotruckrealname=(TextView)ut.truckitem.findViewById(R.id.gownselftbotruckrealname);
                  ut.gownselftbotruckrealname.setText(myList.get(0).toString());
                  ut.gownselftbotrucklevel=(TextView)ut.truckitem.findViewById(R.id.gownselftbotrucklevel);
                  ut.gownselftbotrucklevel.setVisibility(View.GONE);
                  ut.gownselftbotruckphone=(TextView)ut.truckitem.findViewById(R.id.gownselftbotruckphone);
                  ut.gownselftbotruckphone.setText(myList.get(2).toString());
                  // The number is copied into the listener now, so each driver item dials its own
                  // phone.
                  ut.gownselftbotruckphone.setOnClickListener(
        		  new callphoneclick(ut.gownselftbotruckphone.getText().toString()));
                  ut.gownselftborevtruck=(TextView)ut.truckitem.findViewById(R.id.gownselftborevtruck);
                  ut.gownselftborevtruck.setVisibility(View.GONE);
                  // The rating entry shows only for delivered bills ("2") whose has_assesstru_tv
                  // is "0"; otherwise it stays hidden.
                  if(statestr.equals("2")&&String.valueOf(map.get("has_assesstru_tv")).equals("0")){	//已送达且未评价时可评价司机
                     ut.gownselftborevtruck.setVisibility(View.VISIBLE);
                     // Passes this driver's name view; the holder's other fields are read at click
                     // time.
                     ut.gownselftborevtruck.setOnClickListener(new accessTruck(ut, ut.gownselftbotruckrealname));
                  }
        		  ut.gownselftbotruckuguid=(TextView)ut.truckitem.findViewById(R.id.gownselftbotruckuguid);
        		  ut.gownselftbotruckuguid.setText(myList.get(3).toString());
        		  //得到控件所在的行号
                  ut.gownselftbotruckuguid.setTag(position);
                  ut.gownself_truckcard=(TextView)ut.truckitem.findViewById(R.id.gownself_truckcard);
                  // A null plate entry shows the no-plate text instead.
                  if(myList.get(4)!=null){
                     ut.gownself_truckcard.setText("车牌号码:"+myList.get(4).toString());
                  }else{
                	 ut.gownself_truckcard.setText("车牌号码:暂无车牌"); 
                  }
        		  // Each item is appended to this row's container, so several drivers stack in
        		  // Vector order.
        		  ut.gownshownorevtruck.addView(ut.truckitem);
        	     }
              }
			vi.setTag(ut);
			return vi;		
	   }
       /**
        * Deletes the holder's bill remotely and, on success, removes the row whose index is parsed
        * from the delete button's tag.
        */
       class delbillclick implements View.OnClickListener{
    	   private int index;
    	   private Util ut;
    	   public delbillclick(Util ut,int index){
    		   this.ut=ut;
    	   }
		   @Override
		   public void onClick(View v) {
			      TextView tv1=ut.gownselfbillguid;
                  String billguid=tv1.getText().toString();
			      int dif =new GownTopTabOperatorCla().delSelTruckBill(hostname,port,billguid,userguid);
	      		  if(dif >=1){
	                  delSelItem(Integer.parseInt(ut.gown_hasselt_del.getTag().toString())); 
	      		  }else{
	      			  myMessage("提示","数据删除错误，请稍后再试");
	      		  }
		   }    	
       }
       
       /**
        * Calls setBillStateComplete for the holder's bill with a trailing 0 and restyles the row
        * when the result is 2.
        */
       class  myButtonClick implements View.OnClickListener{
		   private Util ut;
		   private TextView tv;
		   public  myButtonClick(Util ut,TextView tv){
			  this.ut=ut;
			  this.tv=tv;
		   }
		   @Override
		   public void onClick(View v) {
			  int row=Integer.parseInt(String.valueOf(ut.gownselftborevtruck.getTag()));
		      String billguid=ut.gownselfbillguid.getText().toString();
			  String truckrealname=tv.getText().toString();
			  String truckuserguid=ut.gownselftbotruckuguid.getText().toString();
              int res =new GownTopTabOperatorCla().setBillStateComplete(hostname,port,billguid,userguid,0);
              // Only a result of 2 hides the driver container and sets a 15-pixel divider; any
              // other result changes nothing.
              if(res==2){
         	     ut.gownshownorevtruck.setVisibility(View.GONE);
         	     gowntoptwolist.setDivider(new ColorDrawable(Color.parseColor("#efefef")));
         	     gowntoptwolist.setDividerHeight(15);
               }
		   }
     	   
        }
       
       /**
        * Opens the detail screen for the holder's bill, reading the guid and goods text from the
        * row when clicked.
        */
       class billDetail implements View.OnClickListener{
	   private Util ut;
	   public billDetail(Util ut){
		  this.ut=ut; 
	   }
	   @Override
	   public void onClick(View v) {
		  Intent intent =new Intent(getActivity(),GownSelfBillNotruckDetailActivity.class);
		  Bundle bundle =new Bundle();
	      bundle.putString("hostname", hostname);
	      bundle.putInt("port", port);
		  // This path puts username, where the context-menu path puts realname.
		  bundle.putString("username",username);
	      bundle.putString("userguid", userguid);
	      String billguid=ut.gownselfbillguid.getText().toString();
	      bundle.putString("billguid", billguid);
	      bundle.putString("doflag", "hastruck");
	      ArrayList<String> binfo= new ArrayList<String>();
		  TextView tv2=ut.gownselfgname;
		  String goodsname=tv2.getText().toString();
		  TextView tv3=ut.gownselfgminfo;
		  String goodminfo=tv3.getText().toString();
		  binfo.add(goodsname);
		  binfo.add(goodminfo);
		  binfo.add(realname);
	      bundle.putStringArrayList("binfo",binfo);
		  intent.putExtras(bundle);
		  startActivity(intent);
      }     
       }
       
       /**
        * Dials the number captured at bind time with ACTION_CALL, which places the call directly
        * and needs the CALL_PHONE permission.
        */
       class callphoneclick implements View.OnClickListener{
          private String phone;
          public callphoneclick(String phone){
          	this.phone=phone;
          }
          public void onClick(View v) {
              Intent intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+this.phone));
              startActivity(intent);
         }	
       }
       
       /**
        * Opens the rating screen for the holder's bill.
        */
       class accessTruck implements View.OnClickListener{
          private Util ut;
          private TextView tv1;
          public accessTruck(Util ut,TextView tv){
             this.ut=ut;
    	     this.tv1=tv;
          }
          public void onClick(View v) {
             Intent intent=new Intent(getActivity(),GownAssecsTruckActivity.class);
             Bundle bundle =new Bundle();
             bundle.putString("hostname", hostname);
             bundle.putInt("port", port);
             String username=tv1.getText().toString();
             // The "userguid" sent is the bill-level value from gownselftruckuguid, not the
             // per-driver guid held in the driver item.
             bundle.putString("userguid", ut.gownselftruckuguid.getText().toString());
             bundle.putInt("doflag", 0);
             bundle.putString("billguid",ut.gownselfbillguid.getText().toString());
             intent.putExtras(bundle);
             startActivity(intent);
      }
    }
       
	   /**
	    * View holder for one row; its driver fields are shared by every driver item in that row
	    * and end up holding the last one.
	    */
	   class Util{
		   TextView  gown_selftst_billstat;
		   TextView  gownselfgname;
		   TextView  gownselfgminfo;
		   TextView  gownselfnote;
		   TextView  gownselfprice;
		   TextView  gownselfbregdate;
		   TextView  truck_selfH_gslocation;
		   TextView  truck_selfH_gelocation;
		   TextView  gownselfbillguid;
		   TextView  gownselftrucktype;
		   TextView  gownselfpaytype;
		   TextView  gownselfpictpath;
		   TextView  gownselftruckuguid;
		   TextView  gownselfbstat;
		   Button gown_hasselt_detail;
		   Button gown_hasselt_del;
		   
		   //司机信息
		   View truckitem;
           LinearLayout gownshownorevtruck;
           TextView gownselftbotruckrealname;
           TextView gownselftbotrucklevel;
           TextView gownselftbotruckphone;  
           TextView gownselftbotruckuguid;
           TextView gownself_truckcard;
           TextView gownselftborevtruck;
           //浏览数量
		   TextView viewcount;
	     }
    }
	   /**
	    * Background fetch using the stored count, the current nextpage and a trailing 2, whose
	    * result replaces dataList wholesale.
	    */
	   private final class AsyncTaskLoadData extends AsyncTask<Object, Object, Object> {
	    	
		      private int count=0;
		      private List<Map<String,Object>> list;
		      
		      public AsyncTaskLoadData(int count){
			      this.count=count;
			      list = new ArrayList<Map<String,Object>>();
		      }
	    		
	    	   @Override
	    	   protected Object doInBackground(Object... arg0) {
	    		  // Runs off the UI thread; the page is kept in list for onPostExecute and null is
	    		  // returned.
	    		  list=ghds.getHistoryData(count,nextpage,hostname,port,userguid,username,2);
		          return null;
	    	   }
	    		
               @Override
               protected void onPostExecute(Object result) {
            	  try{
            		  // Replaces the list instead of appending, so the adapter shows only what
            		  // this fetch returned.
            		  dataList=list;
            		  viewAdapter.notifyDataSetChanged();
            	      Thread.sleep(2000);
            	      loadfinish=true;
            	      if(gowntoptwolist.getFooterViewsCount()!=0){
            	         gowntoptwolist.removeFooterView(footerView);
            	      }   	
            	  }catch(InterruptedException e){
            		 e.printStackTrace();
            	  }
		          super.onPostExecute(result);
	    }
     }
}
