/*
 * Draws one user photo and lets the user move and scale it through MultiTouchController. The
 * photo's state is a center point and a single scale factor. place fits the photo inside the view
 * and centers it, and each move from the controller replaces these values. Placement waits until
 * the view has a size, in setmImage or onSizeChanged, and drawing is skipped until then.
 */
package com.app.choumei.hairstyle.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.choumei.hairstyle.common.MultiTouchController.MultiTouchObjectCanvas;
import com.app.choumei.hairstyle.common.MultiTouchController.PointInfo;
import com.app.choumei.hairstyle.common.MultiTouchController.PositionAndScale;

/**
 * 用户照片的调整：照片先按控件大小居中放下，之后可拖动、缩放，使脸对准遮罩
 */
public class CameraMultiTouchImageView extends View implements MultiTouchObjectCanvas<Drawable> {

	private MultiTouchController<Drawable> multiTouchController = new MultiTouchController<Drawable>(this);
	private Drawable mImage;
	private float centerX, centerY, scale;
	/**
	 * True when centerX, centerY and scale belong to the current image; cleared for each new
	 * image.
	 */
	private boolean placed;

	public CameraMultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmImage(Drawable drawable) {
		mImage = drawable;
		placed = false;
		// Before the first layout the width is 0, so placement is left to onSizeChanged.
		if (getWidth() > 0)
			place(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mImage != null && !placed)
			place(w, h);
	}

	private void place(int w, int h) {
		centerX = w / 2f;
		centerY = h / 2f;
		// Fits the whole photo. For example, a 1000×500 photo in a 500×500 view gives min(0.5,
		// 1.0) = 0.5 and draws 500×250.
		scale = Math.min((float) w / mImage.getIntrinsicWidth(), (float) h / mImage.getIntrinsicHeight());
		placed = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!placed)
			return;
		// The bounds extend half the scaled size on each side of the center, truncated to int.
		float hw = mImage.getIntrinsicWidth() * scale / 2, hh = mImage.getIntrinsicHeight() * scale / 2;
		mImage.setBounds((int) (centerX - hw), (int) (centerY - hh), (int) (centerX + hw), (int) (centerY + hh));
		mImage.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	public Drawable getDraggableObjectAtPoint(PointInfo touchPoint) {
		// 照片铺满调整区域，任何位置都可以拖动
		return placed ? mImage : null;
	}

	@Override
	public void getPositionAndScale(Drawable obj, PositionAndScale objPosAndScaleOut) {
		// Only the uniform scale is marked as changeable, so the controller keeps the x/y scales
		// and the angle of 0 as given.
		objPosAndScaleOut.set(centerX, centerY, true, scale, false, scale, scale, false, 0);
	}

	@Override
	public boolean setPositionAndScale(Drawable obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint) {
		centerX = newObjPosAndScale.getXOff();
		centerY = newObjPosAndScale.getYOff();
		scale = newObjPosAndScale.getScale();
		invalidate();
		return true;
	}

	@Override
	public void selectObject(Drawable obj, PointInfo touchPoint) {
	}

	@Override
	public boolean pointInObjectGrabArea(PointInfo touchPoint, Drawable obj) {
		return false;
	}
}
