/*
 * Shows a grid of text items through an ArrayAdapter bound to one list this view owns. Each
 * constructor calls initView, which creates the adapter over mList and attaches it to the grid.
 * setData swaps the list's contents in place and notifies the adapter, so the adapter keeps
 * working on the same list object.
 */
package com.example.yatransportandroidclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.example.yatransportandroidclient.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsTypeView extends GridView implements OnItemClickListener{
	private Context  mContext;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Initialized at declaration, so it already exists when a constructor calls initView.
	 */
	private List<String> mList = new ArrayList<String>();
	public GoodsTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initView();
	}
	
	public GoodsTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		initView();
	}
	
	public GoodsTypeView(Context context) {
		super(context);
		this.mContext=context;
		initView();
	}
	
	public void setData(List<String> list){
		// The caller's elements are copied, so later changes to the caller's list are not shown;
		// passing null throws at addAll.
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}
	
	private void initView(){
		// With this ArrayAdapter constructor the item layout's root must be a TextView.
		mAdapter = new ArrayAdapter<String>(mContext,R.layout.adapter_goods_type,mList);
		setAdapter(mAdapter);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
	}

}
