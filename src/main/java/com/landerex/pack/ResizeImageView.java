/*
 * Sizes an ImageView to its drawable's aspect ratio: width comes from the parent's measure spec
 * and height is scaled from the drawable's intrinsic size; with no drawable, ImageView measures as
 * usual.
 */
package com.landerex.pack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizeImageView extends ImageView {
  public ResizeImageView(Context context, AttributeSet attributeset) {
    super(context, attributeset);
  }

  public ResizeImageView(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Drawable drawable = getDrawable();
    if (drawable != null) {
      int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
      // For a 720 px width and a 400 by 300 drawable, height is ceil(720 * 300 / 400) = 540; ceil
      // rounds fractional heights up.
      int heightSize = (int) Math.ceil((float) widthSize
          * (float) drawable.getIntrinsicHeight()
          / (float) drawable.getIntrinsicWidth());
      setMeasuredDimension(widthSize, heightSize);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
