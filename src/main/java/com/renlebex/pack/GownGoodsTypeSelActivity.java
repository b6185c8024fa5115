/*
 * Shows a picker of goods types fetched from the server and returns the chosen type to the caller.
 * onCreate relaxes StrictMode, then createMyControl reads hostname and port from the launching
 * Intent. It then fetches the type list over an object-serialized socket on the main thread and
 * hands it to GoodsTypeView. Tapping an item returns that type under the extra "goodstype" with
 * result code 5 and finishes.
 */
package com.renlebex.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.example.yatransportandroidclient.R;
import com.example.yatransportandroidclient.widget.GoodsTypeView;
import com.landerex.pack.SysData;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

@SuppressLint("NewApi") public class GownGoodsTypeSelActivity extends Activity {
    private GoodsTypeView goodsTypeView;
    private String hostname;
    private int port;
    private List<String> bklist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gown_goods_type_sel);
		// This policy only logs network and disk access, and it replaces the default one that
		// rejects network calls on the main thread. It must be set before createMyControl, whose
		// socket call runs synchronously.
		StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		createMyControl();
		//创建窗口事件
		myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gown_goods_type_sel, menu);
		return true;
	}	
	//创建控件
	private void createMyControl(){
        goodsTypeView=(GoodsTypeView)this.findViewById(R.id.goodsTypeView);
        // The launching Intent must carry these extras. A missing Bundle throws here, outside any
        // try block.
        Bundle bd=this.getIntent().getExtras();
    	hostname=bd.getString("hostname");
    	port=bd.getInt("port");    		
    	getGoodsTypeValue();
	}
	//创建窗口事件并联动
	private void myEvent(){
		goodsTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {								
				 Intent data=new Intent();
				 // The position indexes bklist, the same list that was given to the view.
				 data.putExtra("goodstype",bklist.get(position));
				 setResult(5,data);
				 finish();
			}
		});
	}
	//获取货物类型值
	private void getGoodsTypeValue(){
		try{
	    	Socket sc=new Socket();
	    	sc.connect(new InetSocketAddress(hostname, port),3*1000);
	    	OutputStream os=sc.getOutputStream();
	    	ObjectOutputStream oos=new ObjectOutputStream(os);
	    	InputStream is=sc.getInputStream();
	    	ObjectInputStream br=new ObjectInputStream(is); 
	    	SysData objsd=new SysData();
	    	objsd.setUnitflag("unit1");
	    	objsd.setSearchflag("4");//获取货物类型
	    	objsd.setDoflag(0);
	    	oos.writeObject(objsd);
	    	// A single reply object carries the whole type list.
	    	SysData rtnsd=(SysData)br.readObject();    
	    	bklist=rtnsd.getBkstrlist();
	    	// finish() does not stop this method, so an empty list is still passed to the view and
	    	// the streams are closed. A null list throws, the catch prints it, and the view stays
	    	// empty.
	    	if(!(bklist.size()>0)){
	    		myMessage("提示","暂无类型数据");
	    		finish();
	    	}
	    	goodsTypeView.setData(bklist);
	    	oos.flush();
	    	oos.close();
	    	os.flush();
	    	os.close();
	    	br.close();
	    	is.close();
	    	sc.close();
       }catch(Exception ex){
    	   ex.printStackTrace();  
       }	
	}
	private void myMessage(String title,String message){
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton("确  定",new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
	}
}
