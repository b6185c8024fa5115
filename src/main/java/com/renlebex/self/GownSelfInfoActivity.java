/*
 * Shows the signed-in user's real name, with a back link and a link to the identity card upload
 * screen. The upload screen receives the connection details and user fields this screen was opened
 * with.
 */
package com.renlebex.self;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;

public class GownSelfInfoActivity extends Activity {
    private TextView gownmyselfbk,gownmyselfcom,gownmyselfshowreal,gownmyselfcardup;
    private String hostname;
    private int port;
    private String username, userguid, realname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_gown_self_info);
		createMyControl();
		myEvent();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gown_self_info, menu);
		return true;
	}
	private void createMyControl(){
		// Expects extras hostname, port, username, userguid and realname. Only realname is
		// displayed; the others are kept to forward to the next screen.
		Bundle mybd = this.getIntent().getExtras();
		hostname = mybd.getString("hostname");
		port = mybd.getInt("port");
		username = mybd.getString("username");
		userguid = mybd.getString("userguid");
		realname = mybd.getString("realname");
		gownmyselfbk=(TextView)this.findViewById(R.id.gownmyselfbk);
		gownmyselfcom=(TextView)this.findViewById(R.id.gownmyselfcom);
		gownmyselfshowreal=(TextView)this.findViewById(R.id.gownmyselfshowreal);
		gownmyselfshowreal.setText(realname);
		gownmyselfcardup=(TextView)this.findViewById(R.id.gownmyselfcardup);
	}
	private void myEvent(){
		gownmyselfbk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GownSelfInfoActivity.this.finish();				
			}
		});
		gownmyselfcom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		gownmyselfcardup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upload screen gets the same five extras this screen was opened with.
				Intent myintent = new Intent(GownSelfInfoActivity.this,
				GownSelfUpCardActivity.class);// 跳转上传身份证页面
				Bundle mybundle = new Bundle();
				mybundle.putString("hostname", hostname);
				mybundle.putInt("port", port);
				mybundle.putString("username", username);
				mybundle.putString("userguid", userguid);
				mybundle.putString("realname", realname);
				myintent.putExtras(mybundle);
				startActivity(myintent);				
			}
		});
	}

}
