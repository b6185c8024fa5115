/*
 * Stretches a bitmap to an exact size, scaling width and height independently.
 */
package com.landerex.pack;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MyBitmapScale {

	// 将图片缩放到指定的宽高
	public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		// For example, 200x100 to 100x100 gives factors 0.5 and 1.0, so the aspect ratio is not
		// kept.
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
}
