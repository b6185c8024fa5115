/*
 * Shows a rotating image banner built on ViewFlipper. add appends an ImageView whose picture Glide
 * loads from a URL, and clear removes every image. The constructors set a fade-in animation, a
 * 300-pixel minimum height, auto start and a 6000 ms flip interval, which callers may override.
 */
package com.example.yatransportandroidclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.example.yatransportandroidclient.R;

public class BrannerView extends ViewFlipper{

	private Context mContext;
	public BrannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initView();
	}
	
	public BrannerView(Context context) {
		super(context);
		this.mContext=context;
		initView();
	}
	
	public void add(String url){
		ImageView img = new ImageView(mContext);
		// Each image fills the width and takes the height of its loaded picture.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(img,params);
		Glide.with(mContext).load(url).into(img);
		// Every added URL is logged at error level.
		Log.e(BrannerView.class.getCanonicalName(), "URL:"+url);
	}
	
	public void clear(){
		removeAllViews();
	}
	
	private void initView(){
		// The in-animation comes from R.layout.in_alpha.
		Animation in = AnimationUtils.loadAnimation(mContext, R.layout.in_alpha);
		setMinimumHeight(300);
		setInAnimation(in);
		setAutoStart(true);
		setFlipInterval(6000);
	}
}
