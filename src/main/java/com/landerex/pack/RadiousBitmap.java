/*
 * An ImageView that clips its drawing to the largest centred circle, rebuilding the clip path on
 * every draw.
 */
package com.landerex.pack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁剪成圆形显示
 */
public class RadiousBitmap extends ImageView {

	private Path clipPath = new Path();

	public RadiousBitmap(Context context) {
		super(context);
	}

	public RadiousBitmap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadiousBitmap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, a 200x100 view gives a radius of 50 centred at (100, 50).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
		// save and restore limit the clip to the image drawing done by super.onDraw.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
