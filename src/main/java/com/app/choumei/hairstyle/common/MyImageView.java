/*
 * An ImageView that keeps the bitmap or drawable it was given so callers can release them later.
 * It shows WaterfallScrollView.loadingDrawable when given null or when drawing throws.
 */
package com.app.choumei.hairstyle.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	public Bitmap bitmap;
	public Drawable imgDrawable;

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context) {
		super(context);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		try{
			super.onDraw(canvas);
		}catch (Exception e){
			// A failed draw swaps in the placeholder, so the next frame draws that instead.
			setImageDrawable(WaterfallScrollView.loadingDrawable);
		}
	}

	// 修改图片资源文件
	public void setMyBitmap(Bitmap bm) {
		// A null bitmap shows the placeholder and keeps the previously stored bitmap reference.
		if (bm!=null){
			this.bitmap = bm;
			setImageBitmap(bm);
		}else{
			setImageDrawable(WaterfallScrollView.loadingDrawable);
		}
	}

	// 图片资源释放
	public void recycleBitmap() {
		if (bitmap != null&&!bitmap.isRecycled()) {
			// The view lets go of the bitmap before it is recycled, so it cannot draw a recycled
			// bitmap.
			setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
	
	public void recycleDrawable(){
		// This needs an earlier non-null setMyDrawable; with imgDrawable null this line throws
		// NullPointerException.
		imgDrawable.setCallback(null);
		setImageDrawable(null);
		imgDrawable = null;
		
	}

	public void setMyDrawable(Drawable drawable) {
		if (drawable==null){
			setImageDrawable(WaterfallScrollView.loadingDrawable);
		}else
		{
			this.imgDrawable = drawable;
			setImageDrawable(drawable);
		}
	}

}
