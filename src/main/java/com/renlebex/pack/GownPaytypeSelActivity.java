/*
 * Shows payment-type options as tappable text views backed by an eight-slot string array in which
 * an empty string means unselected. A tap toggles its slot between empty and the option's label,
 * switches the highlight colour, then immediately returns the whole array with result code 7 and
 * closes. The back view closes without setting a result.
 */
package com.renlebex.pack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.yatransportandroidclient.R;

public class GownPaytypeSelActivity extends Activity {

	private TextView gownpaytypeback, gownpaytypeshow1, gownpaytypeshow2,
			gownpaytypeshow3, gownpaytypeshow5, gownpaytypeshow6,
			gownpaytypeshow7, gownpaytypeshow8;
	/** 支付类型 **/
	private String[] typearray = { "", "", "", "", "", "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gown_paytype_sel);
		createMyControl();
		myEvent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gown_paytype_sel, menu);
		return true;
	}

	private void createMyControl() {
		gownpaytypeback = (TextView) this.findViewById(R.id.gownpaytypeback);
		gownpaytypeshow1 = (TextView) this.findViewById(R.id.gownpaytypeshow1);
		// Each listener keeps its own TextView and switches on that view's id.
		gownpaytypeshow1.setOnClickListener(new paytypeselclick(
				gownpaytypeshow1));
		gownpaytypeshow2 = (TextView) this.findViewById(R.id.gownpaytypeshow2);
		gownpaytypeshow2.setOnClickListener(new paytypeselclick(
				gownpaytypeshow2));
		gownpaytypeshow3 = (TextView) this.findViewById(R.id.gownpaytypeshow3);
		gownpaytypeshow3.setOnClickListener(new paytypeselclick(
				gownpaytypeshow3));
		gownpaytypeshow5 = (TextView) this.findViewById(R.id.gownpaytypeshow5);
		gownpaytypeshow5.setOnClickListener(new paytypeselclick(
				gownpaytypeshow5));
		gownpaytypeshow6 = (TextView) this.findViewById(R.id.gownpaytypeshow6);
		gownpaytypeshow6.setOnClickListener(new paytypeselclick(
				gownpaytypeshow6));
		gownpaytypeshow7 = (TextView) this.findViewById(R.id.gownpaytypeshow7);
		gownpaytypeshow7.setOnClickListener(new paytypeselclick(
				gownpaytypeshow7));
		gownpaytypeshow8 = (TextView) this.findViewById(R.id.gownpaytypeshow8);
		gownpaytypeshow8.setOnClickListener(new paytypeselclick(
				gownpaytypeshow8));
	}

	private void myEvent() {
		// Finishing without setResult gives the caller RESULT_CANCELED and no data.
		gownpaytypeback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GownPaytypeSelActivity.this.finish();
			}
		});
	}

	class paytypeselclick implements View.OnClickListener {
		private TextView tv;

		public paytypeselclick(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onClick(View v) {
			switch (tv.getId()) {
			case R.id.gownpaytypeshow1:
				// Selecting stores the label and tints the view #FECCA7; tapping a selected option
				// empties the slot and resets the view to white. The other seven cases follow the
				// same pattern.
				if (typearray[0].equals("")) {
					typearray[0] = "不限";
					tv.setBackgroundColor(Color.parseColor("#FECCA7"));
				} else {
					typearray[0] = "";
					tv.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				break;
			case R.id.gownpaytypeshow2:
				if (typearray[1].equals("")) {
					typearray[1] = "货到付款";
					tv.setBackgroundColor(Color.parseColor("#FECCA7"));
				} else {
					typearray[1] = "";
					tv.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				break;
			case R.id.gownpaytypeshow3:
				if (typearray[2].equals("")) {
					typearray[2] = "回单付款";
					tv.setBackgroundColor(Color.parseColor("#FECCA7"));
				} else {
					typearray[2] = "";
					tv.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				break;
			case R.id.gownpaytypeshow5:
				if (typearray[4].equals("")) {
					typearray[4] = "预付+到付";
					tv.setBackgroundColor(Color.parseColor("#FECCA7"));
				} else {
					typearray[4] = "";
					tv.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				break;
			case R.id.gownpaytypeshow6:
				if (typearray[5].equals("")) {
					typearray[5] = "现金结款";
					tv.setBackgroundColor(Color.parseColor("#FECCA7"));
				} else {
					typearray[5] = "";
					tv.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				break;
			case R.id.gownpaytypeshow7:
				if (typearray[6].equals("")) {
					typearray[6] = "油卡+现金";
					tv.setBackgroundColor(Color.parseColor("#FECCA7"));
				} else {
					typearray[6] = "";
					tv.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				break;
			case R.id.gownpaytypeshow8:
				if (typearray[7].equals("")) {
					typearray[7] = "油卡+回单付款";
					tv.setBackgroundColor(Color.parseColor("#FECCA7"));
				} else {
					typearray[7] = "";
					tv.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				break;
			}
			// The result is built after every tap: tapping option 2 returns ["", "货到付款", "", "",
			// "", "", "", ""] under "paytype".
			Intent i = new Intent();
			i.putExtra("paytype", typearray);
			GownPaytypeSelActivity.this.setResult(7, i);
			GownPaytypeSelActivity.this.finish();
		}

	}
}
