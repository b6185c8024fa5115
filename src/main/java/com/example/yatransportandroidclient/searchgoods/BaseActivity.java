/*
 * Template base for activities. onCreate sets the layout from getLayout(), then calls initView(),
 * then initEvent(), so subclasses can rely on their views existing when events are wired.
 */
package com.example.yatransportandroidclient.searchgoods;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 
 * Activity抽象基类
 * 获取控件和监听事件
 */
public abstract class BaseActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		initView();
		initEvent();
	};
	
	/*获取布局文件id*/
	public abstract int getLayout();
	
	/*初始化控件*/
	public abstract void initView();
	
	/*初始化事件*/
	public abstract void initEvent();
	
	/**
	 * Generic shortcut for findViewById. The cast is unchecked, so a wrong target type fails with
	 * ClassCastException at the call site.
	 */
	public <T extends View> T $(int id) {
		return (T) findViewById(id);
	}
}
