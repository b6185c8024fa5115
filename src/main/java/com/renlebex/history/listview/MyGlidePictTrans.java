/*
 * Glide bitmap transformation that blurs each image with the RenderScript intrinsic blur at radius
 * 20. One RenderScript context is created per instance and reused for every transform.
 */
package com.renlebex.history.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

@SuppressLint("NewApi")
public class MyGlidePictTrans extends BitmapTransformation{

	private RenderScript rs;
	public MyGlidePictTrans(Context context) {
		super(context);
		rs=RenderScript.create(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The copy is a mutable ARGB_8888 bitmap, which matches the U8_4 element the blur script
		// uses. The blurred output is written back into it, and the source is recycled.
		Bitmap tmp=toTransform.copy(Bitmap.Config.ARGB_8888, true);
		Allocation input= Allocation.createFromBitmap(rs, tmp, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
		Allocation output=Allocation.createTyped(rs, input.getType());
		ScriptIntrinsicBlur scrblur=ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		scrblur.setInput(input);
		// ScriptIntrinsicBlur accepts radii up to 25, so 20 is close to the strongest blur.
		scrblur.setRadius(20.0f);
		scrblur.forEach(output);
		output.copyTo(tmp);
		toTransform.recycle();
		return  tmp;
	}

	@Override
	public String getId() {
		// Glide uses this id as the cache key, so every instance of this transformation shares the
		// same cached results.
		return "blur";
	}
	
}
