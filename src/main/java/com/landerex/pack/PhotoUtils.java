/*
 * Loads a full-size bitmap from a content Uri, returning null on any failure.
 */
package com.landerex.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class PhotoUtils {

	// 根据Uri读取图片，出错返回null
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path, and a failure while closing is ignored.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
