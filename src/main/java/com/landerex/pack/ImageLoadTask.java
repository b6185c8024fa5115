/*
 * Downloads one image URL in doInBackground and sets it on the ImageView in onPostExecute. The
 * constructor registers the task as its view's newest task, and onPostExecute only draws if it
 * still is.
 */
package com.landerex.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 后台下载网络图片，完成后显示到ImageView上
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

	// 每个ImageView最后一次的下载任务，列表复用控件时旧任务不再覆盖图片
	private static final Map<ImageView, ImageLoadTask> LASTTASK = new WeakHashMap<ImageView, ImageLoadTask>();

	private ImageView imageView;

	public ImageLoadTask(Context context, ImageView imageView) {
		this.imageView = imageView;
		synchronized (LASTTASK) {
			// A later task for the same view replaces this entry, which causes this task's result
			// to be dropped.
			LASTTASK.put(imageView, this);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// A status other than 200, an exception, or undecodable data all give null, which
			// leaves the current image in place.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		synchronized (LASTTASK) {
			if (LASTTASK.get(imageView) != this) {
				return;
			}
			// Removed once finished, so completed tasks are not kept in the map.
			LASTTASK.remove(imageView);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
