/*
 * Adapts the realtime goods maps into list rows and wires the row actions. getView inflates a row,
 * puts its views into a Util holder, copies the map values into them and starts the photo load
 * when a photo name exists. The click listeners later read values back from the holder's views,
 * not from the map. A phone tap dials after a runtime permission check, and a detail tap opens
 * TruckGoodsDetailActivity with the server address, user and bill id in a Bundle. Two further
 * listener classes open the detail screen from a given view or submit the bill and remove the row.
 */
package com.renlebex.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;
import com.landerex.pack.ImageLoadTask;
import com.landerex.pack.RadiousBitmap;
import com.elvivio.reg.TruckGoodsAndBillCla;
import com.elvivio.reg.TruckGoodsDetailActivity;
import com.elvivio.view.TruckSearGoodsFragmentList;

import java.util.List;
import java.util.Map;

/**
 * Each map must contain every key getView reads. The keys read through toString (gownhisgname,
 * gownrealphone, suphoto, realname, viewcount) throw if missing.
 */
public class GownGetRealtimeGoodsAdapter extends BaseAdapter{
	private Context context;  
    private List<Map<String, Object>> dataList;  
    private int resource;  
	private String hostname,userguid,username;
	private int port;
	
	/**
	 * hostname, port, userguid and username are never shown in rows. They are only forwarded to
	 * the detail screen and the submit call.
	 */
	public GownGetRealtimeGoodsAdapter(Context context,List<Map<String,Object>>dataList,int resource,String hostname,int port,String userguid,String username){
		this.context=context;
		this.dataList=dataList;
		this.resource=resource;
		this.hostname=hostname;
		this.port=port;
		this.userguid=userguid;
		this.username=username;
	}
	@Override
	public int getCount() {		
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids simply follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Util util=new Util();
		// A fresh row is inflated on every call and convertView is never reused, so no view state
		// from another row can carry over. The holder set as the tag is rebuilt each time.
		convertView=LayoutInflater.from(context).inflate(resource, null);
		util.truck_searg_gname=(TextView)convertView.findViewById(R.id.truck_searg_gname);
		util.truck_searg_gslocation=(TextView)convertView.findViewById(R.id.truck_searg_gslocation);
		util.truck_searg_gelocation=(TextView)convertView.findViewById(R.id.truck_searg_gelocation);
		util.truck_searg_infotype=(TextView)convertView.findViewById(R.id.truck_searg_infotype);
		util.truck_searg_trucktype=(TextView)convertView.findViewById(R.id.truck_searg_trucktype);
		util.truck_searg_paytype=(TextView)convertView.findViewById(R.id.truck_searg_paytype);
		util.truck_goods_uguid=(TextView)convertView.findViewById(R.id.truck_goods_uguid);	
		// revbillclick later parses this position tag to know which row to remove.
		util.truck_goods_uguid.setTag(position);//保存当前的列表位置
		util.truck_goods_pictpath=(TextView)convertView.findViewById(R.id.truck_goods_pictpath);		
		util.truck_searg_gpict=(RadiousBitmap)convertView.findViewById(R.id.truck_searg_gpict);
		util.surealname=(TextView)convertView.findViewById(R.id.surealname);
		util.truck_searg_price=(TextView)convertView.findViewById(R.id.truck_searg_price);		
		util.gown_realtimeG_date=(TextView)convertView.findViewById(R.id.gown_realtimeG_date);//日期
		util.gownreal_goodsphone=(TextView)convertView.findViewById(R.id.gownreal_goodsphone);//电话
		util.gown_realtime_billdetail=(TextView)convertView.findViewById(R.id.gown_realtime_billdetail);
		util.viewcount=(TextView)convertView.findViewById(R.id.viewcount);
		Map<String,Object> map=this.dataList.get(position);
		// Rows with an empty name hide the view. No branch resets the visibility, because the row
		// is always freshly inflated.
		if(map.get("gownhisgname").toString().equals(""))
			util.truck_searg_gname.setVisibility(View.GONE);
		else
			util.truck_searg_gname.setText((String) map.get("gownhisgname"));		
		util.truck_searg_gslocation.setText((String)map.get("goodslocation"));
		util.truck_searg_gelocation.setText((String)map.get("goodelocation"));
		util.truck_searg_infotype.setText((String)map.get("gownhisgminfo"));
		util.truck_goods_uguid.setText((String)map.get("gownhisbillguid"));
		util.truck_searg_trucktype.setText((String)map.get("gownhistrucktype"));
		util.truck_searg_paytype.setText((String)map.get("gownhispaytype"));
		util.truck_goods_pictpath.setText((String)map.get("gownhispictpath"));				
		util.truck_searg_price.setText((String)map.get("gownselftranprice"));
		util.gown_realtimeG_date.setText((String)map.get("sendate"));
		util.gownreal_goodsphone.setText(map.get("gownrealphone").toString());
		String imagePath=(String)map.get("gownhispictpath");
		ImageLoadTask task=new ImageLoadTask(context, util.truck_searg_gpict);
		// The photo URL is built from hostname with no port, so it targets the default HTTP port.
		// With an empty photo name no task runs and the picture view keeps its layout content.
		if(!map.get("suphoto").toString().equals(""))
			task.execute("http://"+hostname+"/transweb/webapp/yatransserver/userphoto/"+map.get("suphoto").toString());
		util.surealname.setText(map.get("realname").toString());
		util.viewcount.setText(map.get("viewcount").toString());
		//创建电话点击事件
		util.gownreal_goodsphone.setOnClickListener(new callphoneclick(util));
		util.gown_realtime_billdetail.setOnClickListener(new showBillDetailThread(util));
		convertView.setTag(util);
		return convertView;
	}
	//电话点击拨打
	class callphoneclick implements View.OnClickListener{	
		private Util util;
		public callphoneclick(Util util){
			this.util=util;
		}
		@Override
		public void onClick(View v) {						
			//没有电话时不拨打
			if(util.gownreal_goodsphone.getText().toString().equals("电话:暂无电话"))
				return;
			// From API 23 the CALL_PHONE permission is checked at run time. If it is missing, it
			// is requested with request code 1 and this tap places no call, so the user must tap
			// again after granting. The cast requires the context to be an Activity.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				if(context.checkSelfPermission(android.Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED){
					//无权限,申请权限
					ActivityCompat.requestPermissions((Activity)context, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
				}
				else{
					//有权限直接拨打电话			
					Intent myIntentDial=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+util.gownreal_goodsphone.getText().toString().replace("电话:","").trim()));
					context.startActivity(myIntentDial);					
				}
			}
			else{
				//直接拨号
				Intent myIntentDial=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+util.gownreal_goodsphone.getText().toString().replace("电话:","").trim()));
				context.startActivity(myIntentDial);
			}
		}		
	}
	//查看货物详细
	class showbillclick implements View.OnClickListener{
		private Util util;
		private TextView tv;
		public showbillclick(Util util,TextView tv){
			this.util=util;
			this.tv=tv;
		}
		@Override
		public void onClick(View v) {
			Intent myIntent=new Intent(context,TruckGoodsDetailActivity.class);
	    	Bundle bd=new Bundle();
	    	bd.putString("hostname", hostname);
	    	bd.putInt("port", port);	    	
	    	bd.putString("username", username);
	    	bd.putString("userguid", userguid);
	    	bd.putString("doflag", "0");   //默认为0;
	    	bd.putString("billguid", ((TextView)tv.findViewById(R.id.truck_goods_uguid)).getText().toString());
	    	myIntent.putExtras(bd);
	    	context.startActivity(myIntent);	
		}	
	}
	//提交转单文件
	class revbillclick implements View.OnClickListener{
		private Util util;
		private TextView tv;
		public revbillclick(Util util,TextView tv){
			this.util=util;
			this.tv=tv;
		}
		@Override
		public void onClick(View v) {
			TruckGoodsAndBillCla objGoodsBillCla=new TruckGoodsAndBillCla();
			// Result 1 shows a dialog and then calls delViewItem on a new
			// TruckSearGoodsFragmentList, passing the position parsed from tv's tag. tv must carry
			// the integer tag set in getView. Result 2 shows a different dialog, and any other
			// code shows nothing.
			int rstcode=objGoodsBillCla.TruckReciveBill(hostname, port, userguid, tv.getText().toString(),username);
			if(rstcode==1)
				{
				    myMessageDialog("提示", "提交成功，请等待货主确认");
					//提交成功后将当前条目移除
				    TruckSearGoodsFragmentList objSearGoods=new TruckSearGoodsFragmentList();
				    objSearGoods.delViewItem(Integer.parseInt(tv.getTag().toString()), util.truck_goods_uguid.getText().toString(),"");
				}
			if(rstcode==2)
				myMessageDialog("提示", "该货物您已提交过，请等待货主确认");
		}		
	}
	class showBillDetailThread implements View.OnClickListener{
		private Util util;
		public showBillDetailThread(Util util){
			this.util=util;
		}
		@Override
		public void onClick(View v) {
			// Sends the server address, user identity, this row's bill id and doflag "0" as extras
			// to the detail activity.
			Intent myIntent=new Intent(context,TruckGoodsDetailActivity.class);
	    	Bundle bd=new Bundle();
	    	bd.putString("hostname", hostname);
	    	bd.putInt("port", port);	    	
	    	bd.putString("username", username);
	    	bd.putString("userguid", userguid);
	    	bd.putString("billguid", util.truck_goods_uguid.getText().toString());
	    	bd.putString("doflag", "0");   //默认为0;
	    	myIntent.putExtras(bd);
	    	context.startActivity(myIntent);	
		}
		
	}
	
	private void myMessageDialog(String title,String message){
	    // The only button has an empty listener, so pressing it just closes the dialog.
	    new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton("确定",
	     new DialogInterface.OnClickListener(){
	      public void onClick(DialogInterface dialog,
	       int which) {}
	     }).show();
	}
	/**
	 * View holder filled in getView and attached as the row's tag so the listeners can reach the
	 * row's views.
	 */
	class Util {
        TextView truck_searg_gname;  //货物名称
        TextView truck_searg_gslocation; //起始位置
        TextView truck_searg_gelocation;  //目标位置
        TextView truck_searg_infotype ;  //货物信息
        TextView truck_searg_trucktype;
        TextView truck_searg_paytype;  //付款类型
        TextView truck_searg_price;
        TextView truck_searg_gminfo; //货物信息
        TextView gown_realtimeG_date; //日期
        TextView truck_goods_uguid;  //货物业务主键
        TextView truck_goods_pictpath;
        RadiousBitmap truck_searg_gpict;  //货物图片
        TextView surealname;
        TextView gownreal_goodsphone;  // 货主电话
        ImageView gownreal_goodsphone_btn;//打电话按钮
        TextView gown_realtime_billdetail; //查看货物详细
        TextView viewcount;
    }

 
}
