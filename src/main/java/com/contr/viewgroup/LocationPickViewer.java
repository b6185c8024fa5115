package com.contr.viewgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮式地点选择器：中间一项为选中项，上下各显示两项，手指拖动滚动
 */
public class LocationPickViewer extends View {

	private List<String> mData = new ArrayList<String>();
	private int mSelected;
	private float mOffset; // 拖动中的偏移
	private float mLastY;
	private float mItemHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocationPickViewer(Context context) {
		this(context, null);
	}

	public LocationPickViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		float size = 18 * context.getResources().getDisplayMetrics().scaledDensity;
		mItemHeight = size * 2;
		mPaint.setTextSize(size);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	// 设置数据，默认选中中间一项
	public void setData(List<String> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		mSelected = mData.size() / 2;
		mOffset = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = -2; i <= 2; i++) {
			int idx = mSelected + i;
			if (idx < 0 || idx >= mData.size()) {
				continue;
			}
			float y = cy + i * mItemHeight + mOffset;
			// 离中间越远字越淡
			float rate = Math.max(0f, 1f - Math.abs(y - cy) / (mItemHeight * 3));
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			mPaint.setAlpha((int) (80 + 175 * rate));
			canvas.drawText(mData.get(idx), cx, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// 向下拖选中上一项，向上拖选中下一项
			while (mOffset > mItemHeight / 2 && mSelected > 0) {
				mSelected--;
				mOffset -= mItemHeight;
			}
			while (mOffset < -mItemHeight / 2 && mSelected < mData.size() - 1) {
				mSelected++;
				mOffset += mItemHeight;
			}
			mOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0; // 松手后回到选中项
			invalidate();
			break;
		}
		return true;
	}
}
