/*
 * Lets the user pick the owner type before registering. Both choices open the same registration
 * screen and differ only in the autotype extra. The host and port received here are passed along
 * unchanged.
 */
package com.example.yatransportandroidclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlebex.pack.GoodsOwnRegActivity;

/*
 * 注册类型选择：货主(0) / 车主(1)
 */
@SuppressLint("NewApi")
public class AutoSelActivity extends Activity {
	private TextView autoselback, autoselhz, autoselcz;
	private String hostname;
	private int port;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auto_sel);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		// The launching screen must supply the hostname and port extras.
		Bundle b = this.getIntent().getExtras();
		hostname = b.getString("hostname");
		port = b.getInt("port");
		autoselback = (TextView) findViewById(R.id.autoselback);
		autoselhz = (TextView) findViewById(R.id.autoselhz);
		autoselcz = (TextView) findViewById(R.id.autoselcz);
		autoselback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		autoselhz.setOnClickListener(new autoTypeClick(0));
		autoselcz.setOnClickListener(new autoTypeClick(1));
	}

	//跳转到注册界面，autotype 0 货主，1 车主
	class autoTypeClick implements View.OnClickListener {
		private int autotype;

		public autoTypeClick(int autotype) {
			this.autotype = autotype;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AutoSelActivity.this, GoodsOwnRegActivity.class);
			Bundle bd = new Bundle();
			bd.putString("hostname", hostname);
			bd.putInt("port", port);
			bd.putInt("autotype", autotype);
			intent.putExtras(bd);
			startActivity(intent);
			// Finishing removes this chooser from the back stack.
			finish();
		}
	}
}
