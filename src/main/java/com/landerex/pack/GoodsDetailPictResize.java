/*
 * ImageView that sizes itself to its drawable. When it has a drawable, it measures itself at the
 * full width offered and a height scaled to keep the drawable's aspect ratio. Without a drawable,
 * it measures like a normal ImageView.
 */
package com.landerex.pack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class GoodsDetailPictResize extends ImageView {
    public GoodsDetailPictResize(Context context) {
		super(context);
	}

public GoodsDetailPictResize(Context context, AttributeSet attrs) {
	super(context, attrs);
 }

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    final Drawable drawable=this.getDrawable();
    if(drawable!=null){
    	// keep the drawable's aspect ratio at the given width
    	int width=View.MeasureSpec.getSize(widthMeasureSpec);
    	// Worked example: a width of 1080 with a 400×300 drawable gives ceil(1080*300/400) = 810.
    	// A width of 1081 gives ceil(810.75) = 811, because any fraction rounds up.
    	int height=(int)Math.ceil((float)width*(float)drawable.getIntrinsicHeight()/(float)drawable.getIntrinsicWidth());
    	setMeasuredDimension(width, height);
    }
    else{
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
 }
}
