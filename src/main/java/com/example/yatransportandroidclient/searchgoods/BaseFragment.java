/*
 * Template base for fragments. onCreateView inflates getLayout() into mView without attaching it,
 * then calls the no-argument initView() and then initEvent(). Subclass lookups through $ therefore
 * work only once mView has been set in onCreateView.
 */
package com.example.yatransportandroidclient.searchgoods;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * Fragment抽象基类
 * 获取控件和监听事件
 */
@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {

	public View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(getLayout(), container, false);
		initView();
		initEvent();
		return mView;
	}
	
	public abstract View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);
	
	public abstract int getLayout();
	public abstract void initView();
	public abstract void initEvent();
	
	public <T extends View> T $(int id) {
		// Searches within the fragment's own inflated view, not the activity. Calling it before
		// onCreateView would throw because mView is still null.
		return (T) mView.findViewById(id);
	}
}
