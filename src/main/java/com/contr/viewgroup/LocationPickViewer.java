/*
 * A view that draws only the middle string of its list, centred both ways in 18sp black text.
 * setData replaces the list and redraws.
 */
package com.contr.viewgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点选择器：显示数据中间的一项（选中项）
 */
public class LocationPickViewer extends View {

	private List<String> mData = new ArrayList<String>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocationPickViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Multiplying by scaledDensity turns 18 into sp, so the size follows the user's font-size
		// setting.
		mPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.BLACK);
	}

	// 设置数据，选中中间一项
	public void setData(List<String> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mData.isEmpty()) {
			return;
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Index size/2 picks the later middle for even sizes, e.g. 2 of 4. Subtracting
		// (ascent+descent)/2, e.g. -(-40+10)/2 = +15, lowers the baseline so the glyphs sit
		// centred.
		canvas.drawText(mData.get(mData.size() / 2), getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mPaint);
	}
}
