package com.contr.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 货主发货地点选择的容器（省、市、区三个选择器）
 */
public class GwonSendlocaViewGroup extends LinearLayout {

	public GwonSendlocaViewGroup(Context context) {
		super(context);
	}

	public GwonSendlocaViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GwonSendlocaViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
