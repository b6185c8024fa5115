/*
 * A LinearLayout that offers only the constructor used when inflating from XML.
 */
package com.contr.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 货主发货地点选择的容器
 */
public class GwonSendlocaViewGroup extends LinearLayout {

	public GwonSendlocaViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
