/*
 * Hosts two tab fragments under a title bar and switches between them by hiding one and showing
 * the other in a shared container. The connection details and user fields come from the intent
 * extras and are handed to each fragment as arguments the first time it is created. Fragments are
 * tagged fg1 and fg2, so after the activity is recreated the existing instances are looked up and
 * reused instead of being added again. A tap on the first tab is simulated at startup so that tab
 * is selected when the screen opens.
 */
package com.renlebex.self;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;

@SuppressLint("NewApi")
public class GownSelfBillManageActivity extends Activity implements View.OnClickListener{
    private String hostname;
    private int port;
    private String username, userguid, realname;
    private GownTopOneFragment fg1;
    private GownTopTwoFragment fg2;
    private LinearLayout gown_lytab_menu_topo,gown_lytab_menu_topt;
    private TextView gown_lytab_menu_topotv,gown_lytab_menu_topttv,gownselfbillmbk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	setContentView(R.layout.activity_gown_self_bill_manage);
	// The thread policy only logs disk and network access on the main thread; with penaltyLog
	// alone, a violation does not stop the app.
	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
	// 要求对磁盘的读取         
	.detectDiskReads()           
	// 要求对磁盘的写入          
	.detectDiskWrites()
	// 要求对网络活动进行检测          
	.detectNetwork()
	// 违规时记录日志          
	.penaltyLog()          
	// 构建检测         
	.build());  
	createMyControl();
	myEvent();	
    }

    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.gown_self_bill_manage, menu);
	return true;
    }
    
    private void createMyControl() {
	// Extras must be read before the first tab is clicked below, since creating the first fragment
	// copies these fields into its arguments.
	Bundle mybd = this.getIntent().getExtras();
	hostname = mybd.getString("hostname");
	port = mybd.getInt("port");
	username = mybd.getString("username");
	userguid = mybd.getString("userguid");
	realname = mybd.getString("realname");
	gownselfbillmbk=(TextView)this.findViewById(R.id.gownselfbillmbk);
	gown_lytab_menu_topo = (LinearLayout) findViewById(R.id.gown_lytab_menu_topo);
	gown_lytab_menu_topt = (LinearLayout) findViewById(R.id.gown_lytab_menu_topt);
	gown_lytab_menu_topotv = (TextView) findViewById(R.id.gown_lytab_menu_topotv);
	gown_lytab_menu_topttv = (TextView) findViewById(R.id.gown_lytab_menu_topttv);
	// 设置按钮监听  
	gown_lytab_menu_topo.setOnClickListener(this);
	gown_lytab_menu_topt.setOnClickListener(this);
	// 界面重建后沿用恢复的页卡
	fg1 = (GownTopOneFragment) getFragmentManager().findFragmentByTag("fg1");
	fg2 = (GownTopTwoFragment) getFragmentManager().findFragmentByTag("fg2");
	// 默认选中第一个页卡栏项
	gown_lytab_menu_topo.performClick(); 
    }
    @Override 
    public void onClick(View v) {
	// Each branch first clears both tabs, then marks its own label selected and gives its bar the
	// highlight drawable before showing its fragment.
	switch (v.getId()) {
	case R.id.gown_lytab_menu_topo:
	    this.setSelected();
	    gown_lytab_menu_topotv.setSelected(true);
	    gown_lytab_menu_topo.setBackground(getResources().getDrawable(R.drawable.top_bar_better));
	    initOneFragment();
	break;
	case R.id.gown_lytab_menu_topt: 
	    this.setSelected();
	    gown_lytab_menu_topttv.setSelected(true);
	    gown_lytab_menu_topt.setBackground(getResources().getDrawable(R.drawable.top_bar_better));
	    initTwoFragment();
	break;
	}
    }
    private void setSelected() {
	gown_lytab_menu_topotv.setSelected(false);
	gown_lytab_menu_topttv.setSelected(false);
	gown_lytab_menu_topo.setBackground(null);
	gown_lytab_menu_topt.setBackground(null);
    }

    /**
     * Hides only fragments that exist; a null one has not been created yet.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
	if (fg1 != null) {
	    fragmentTransaction.hide(fg1);
	}
	if (fg2 != null) {
	    fragmentTransaction.hide(fg2);
	}
    }
    private void initOneFragment() {
	FragmentManager fragmentManager = this.getFragmentManager();
	FragmentTransaction fragmentTransaction = fragmentManager
		.beginTransaction();
	// Created and added to the container with tag fg1 only once; later taps reuse the same
	// instance and its state.
	if (fg1 == null) {
	    fg1 = new GownTopOneFragment();
	    Bundle mybudle=new Bundle();
	    mybudle.putString("hostname", hostname);
	    mybudle.putInt("port", port);
	    mybudle.putString("username", username);
	    mybudle.putString("userguid", userguid);
	    mybudle.putString("realname", realname);
	    fg1.setArguments(mybudle);
	    fragmentTransaction.add(R.id.gownfragment_container, fg1, "fg1");
	    
	}
	// Hiding every fragment, fg1 included, and then showing fg1 in the same transaction leaves
	// only fg1 visible.
	hideAllFragment(fragmentTransaction);
	fragmentTransaction.show(fg1);
	fragmentTransaction.commit(); 
    }

    /**
     * Mirrors initOneFragment for the second tab, using tag fg2.
     */
    private void initTwoFragment() {
	FragmentManager fragmentManager = this.getFragmentManager();
	FragmentTransaction fragmentTransaction = fragmentManager
		.beginTransaction();
	if (fg2 == null) {
	    
	    fg2 = new GownTopTwoFragment();
	    Bundle mybudle=new Bundle();
	    mybudle.putString("hostname", hostname);
	    mybudle.putInt("port", port);
	    mybudle.putString("username", username);
	    mybudle.putString("userguid", userguid);
	    mybudle.putString("realname", realname);
	    fg2.setArguments(mybudle);
	    fragmentTransaction.add(R.id.gownfragment_container, fg2, "fg2");
	}
	hideAllFragment(fragmentTransaction); 
	fragmentTransaction.show(fg2);
	fragmentTransaction.commit(); 
    }
    
    /**
     * The back label finishes the activity.
     */
    private void myEvent(){
    	gownselfbillmbk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GownSelfBillManageActivity.this.finish();				
			}
		});
    }
    
}
