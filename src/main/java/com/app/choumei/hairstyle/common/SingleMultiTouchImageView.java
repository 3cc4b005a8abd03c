/*
 * Shows one drawable that the user can drag, scale and rotate by touch. Touch events go to a
 * MultiTouchController, which calls back into this view: getDraggableObjectAtPoint picks the image
 * by hit test, getPositionAndScale reports its current center, scale and angle, and
 * setPositionAndScale applies new values and redraws. The inner Img holds that shared state and
 * its screen box, and its setPos refuses moves that would push the box almost off screen. Until
 * setmImage or setLoadAgain sets an image, nothing is drawn and no touch finds an object.
 */
package com.app.choumei.hairstyle.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.app.choumei.hairstyle.common.MultiTouchController.MultiTouchObjectCanvas;
import com.app.choumei.hairstyle.common.MultiTouchController.PointInfo;
import com.app.choumei.hairstyle.common.MultiTouchController.PositionAndScale;

import java.math.BigDecimal;

public class SingleMultiTouchImageView extends View implements
		MultiTouchObjectCanvas<SingleMultiTouchImageView.Img> {
	private MultiTouchController<Img> multiTouchController;// 多点控制

	/**
	 * Bit flags; with only UI_MODE_ROTATE set, scaling stays uniform and rotation is enabled.
	 */
	private int mUIMode = UI_MODE_ROTATE;
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;// 宽高缩放非同比
	/**
	 * When true, onDraw also draws circles at up to two touch points and a line between them.
	 */
	private boolean mShowDebugInfo = false; // 触摸点debug
	private PointInfo currTouchPoint = new PointInfo(); // 触摸点debug
	// 点debug画笔
	private Paint mLinePaintTouchPointCircle = new Paint();
	private Img mImage;

	public Img getmImage() {
		return mImage;
	}

	public SingleMultiTouchImageView(Context context) {
		super(context);
		multiTouchController = new MultiTouchController<Img>(this);
		init(context);
	}

	public SingleMultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		multiTouchController = new MultiTouchController<Img>(this);
		init(context);
	}

	public SingleMultiTouchImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		multiTouchController = new MultiTouchController<Img>(this);
		init(context);
	}

	/**
	 * Drops the old image's drawable, then builds a new Img from the x and y strings, which must
	 * parse as ints, and runs the first-load placement.
	 */
	public void setmImage(Drawable drawable, String x, String y,
			int mStatusBarHeight) {
		if (mImage != null) {
			mImage.unload();
		}
		mImage = new Img(drawable, getResources(), x, y, mStatusBarHeight);
		mImage.load(getResources());

	}

	/**
	 * Reuses an existing Img; clearing firstLoad makes load keep its stored center and scale
	 * instead of recomputing the initial placement, while screen metrics are still re-read.
	 */
	public void setLoadAgain(Img img) {
		mImage = img;
		mImage.setFirstLoad(false);
		mImage.load(getResources());
	}

	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			// At most two points are drawn; the radius grows with pressure, e.g. pressure 0.5
			// gives 50 + 40 = 90 px.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80,
						mLinePaintTouchPointCircle);
			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
						mLinePaintTouchPointCircle);
		}
	}

	public void init(Context context) {
		mLinePaintTouchPointCircle.setColor(Color.GREEN);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImage != null)
			mImage.draw(canvas);
		if (mShowDebugInfo)
			drawMultitouchDebugMarks(canvas);
	}

	/** Pass touch events to the MT controller */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The controller handles the whole gesture; its return value tells Android whether the
		// event was consumed.
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	public Img getDraggableObjectAtPoint(PointInfo pt) {
		float x = pt.getX(), y = pt.getY();

		// The hit test uses the box from the last accepted setPos, which is axis-aligned and
		// ignores rotation.
		return mImage != null && mImage.containsPoint(x, y) ? mImage : null;
	}

	@Override
	public void getPositionAndScale(Img obj,
			PositionAndScale objPosAndScaleOut) {
		// With mUIMode 1 the anisotropic bit is clear, so the controller gets a uniform scale
		// equal to the mean of scaleX and scaleY (1.6 and 1.8 give 1.7), plus rotation enabled
		// with the current angle.
		objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (obj.getScaleX()
						+ obj.getScaleY()) / 2, (mUIMode
						& UI_MODE_ANISOTROPIC_SCALE) != 0, // 是否非同比例缩放
				obj.getScaleX(),// 横向伸缩
				obj.getScaleY(),// 竖向伸缩
				(mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());// 是否旋转
	}

	@Override
	public boolean setPositionAndScale(Img img,
			PositionAndScale newObjPosAndScale, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);// point debug
		// Redraws only when Img accepted the values; a refused move keeps the old position and
		// returns false to the controller.
		boolean ok = img.setPos(newObjPosAndScale);
		if (ok)
			invalidate();
		return ok;
	}

	@Override
	public void selectObject(Img obj, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		invalidate();
	}

	@Override
	public boolean pointInObjectGrabArea(PointInfo touchPoint, Img obj) {
		// Always false, so the controller gets no separate grab zone.
		return false;
	}

	/**
	 * 图片类 内部类
	 */
	public final class Img {
		public final static int DEFAULT_MODEL_WIDTH = 409;
		public final static int DEFAULT_MODEL_HEIGHT = 497;
		private static final float SCREEN_MARGIN = 100;
		private float centerX;// 中心点
		private float centerY;//
		private float scaleX;// 横向缩放
		private float scaleY;// 竖向缩放
		private float angle;// 角度
		private float minX;
		private float minY;
		private float maxX;
		private float maxY;
		private int width;
		private int height;
		private Drawable drawable;
		private boolean firstLoad;
		private int pointX;
		private int pointY;
		private int mStatusBarHeight;
		private int displayWidth;
		private int displayHeight;

		public boolean isFirstLoad() {
			return firstLoad;
		}

		public void setFirstLoad(boolean isFirstLoad) {
			this.firstLoad = isFirstLoad;
		}

		public Img(Drawable image, Resources res, String X, String Y,
				int mStatusBarHeight) {
			this.drawable = image;
			this.firstLoad = true;
			// Throws NumberFormatException when X or Y is not an integer string; load multiplies
			// these offsets by the computed scale.
			this.pointX = Integer.parseInt(X);
			this.pointY = Integer.parseInt(Y);
			this.mStatusBarHeight = mStatusBarHeight;
			getMetrics(res);
			// Intrinsic size of the drawable; Drawable reports -1 when it has none.
			this.width = drawable.getIntrinsicWidth();
			this.height = drawable.getIntrinsicHeight();
		}

		private void getMetrics(Resources res) {
			DisplayMetrics dm = res.getDisplayMetrics();
			// Orientation decides which side counts as width: landscape takes the larger, portrait
			// the smaller, so 1080x1920 metrics in portrait give displayWidth 1080 and
			// displayHeight 1920.
			displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
					.max(dm.widthPixels, dm.heightPixels) : Math.min(
					dm.widthPixels, dm.heightPixels);
			displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
					.min(dm.widthPixels, dm.heightPixels) : Math.max(
					dm.widthPixels, dm.heightPixels);
		}

		public void load(Resources res) {
			// Metrics are read again so a reload after rotation uses the current orientation.
			getMetrics(res);

			BigDecimal widthDecimal = new BigDecimal((float) displayWidth
					/ DEFAULT_MODEL_WIDTH);
			// Both ratios are rounded half-up to two decimals, e.g. 720/409 = 1.7604 becomes 1.76
			// and 1280/497 = 2.5755 becomes 2.58.
			float wfloat = widthDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

			float hfloat = ((float) displayHeight) / DEFAULT_MODEL_HEIGHT;
			BigDecimal heightDecimal = new BigDecimal(hfloat);
			hfloat = heightDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			float scale = 0f;
			float scalePictureX = 0f;
			float scalePictureY = 0f;
			float tempx = 0f;
			float tempy = 0f;
			if (firstLoad) {
				// The smaller ratio wins so the image fits both sides; in the example above scale
				// is 1.76.
				if (hfloat > wfloat) {
					scale = wfloat;
				} else {
					scale = hfloat;
				}
				scalePictureX = scalePictureY = scale;
				// Center x is half the scaled width plus the scaled offset, so pointX acts as the
				// left edge before scaling.
				tempx = width * scalePictureX / 2 + pointX * scalePictureX;
				// 按屏幕分辨率微调初始位置和缩放
				if (displayWidth == 540 && displayHeight == 960) {
					// The branches below match exact screen sizes and shift y, and for some sizes
					// scale, by fixed pixel amounts; 540x960 moves right 5 px, adds the status bar
					// height less 26 px, then moves up 20dp.
					tempx = tempx + 5;
					tempy = height * scalePictureY / 2 + pointY * scalePictureY
							+ mStatusBarHeight - 26;
					tempy = tempy - dip2px(res, 20f);
				} else if (displayHeight == 854) {
					tempy = height * scalePictureY / 2 + pointY * scalePictureY;
				} else if (displayHeight == 480) {
					tempy = height * scalePictureY / 2 + pointY * scalePictureY
							+ mStatusBarHeight - 8;
				} else if (displayWidth == 720 && displayHeight == 1280) {
					// Scale drops by 0.1 before y is computed, e.g. 1.76 becomes 1.66, so the
					// placement uses the smaller size.
					scale = scale - 0.1f;
					scalePictureX = scalePictureY = scale;
					tempy = height * scalePictureY / 2 + pointY * scalePictureY
							+ 40;
				} else if (displayWidth == 720 && displayHeight < 1280) {
					scale = scale - 0.1f;
					scalePictureX = scalePictureY = scale;
					tempy = height * scalePictureY / 2 + pointY * scalePictureY
							+ 10;
				} else if (displayWidth == 1080 && displayHeight == 1920) {
					scale = scale - 0.1f;
					scalePictureX = scalePictureY = scale;
					tempx = tempx + 5;
					tempy = height * scalePictureY / 2 + pointY * scalePictureY
							+ mStatusBarHeight - 86;
				} else {
					// Any size not matched above adds the status bar height less 17 px to y.
					tempy = height * scalePictureY / 2 + pointY * scalePictureY
							+ mStatusBarHeight - 17;
				}

				// Cleared so later loads keep the user's gestures instead of redoing placement.
				firstLoad = false;
			} else {
				// Stored center and scale are reused; the angle is kept in both paths.
				tempx = this.centerX;
				tempy = this.centerY;

				scalePictureX = this.scaleX;
				scalePictureY = this.scaleY;
			}
			// setPos may refuse values whose box leaves the screen margin, in which case the
			// earlier fields stay; invalidate redraws the outer view.
			this.setPos(tempx, tempy, scalePictureX, scalePictureY, this.angle);
			invalidate();
		}

		public int dip2px(Resources res, float dpValue) {
			final float scale = res.getDisplayMetrics().density;
			// Rounds to nearest, e.g. 20dp at density 2.0 gives 40.5, truncated to 40.
			return (int) (dpValue * scale + 0.5f);
		}

		public void unload() {
			this.drawable = null;
		}

		public boolean setPos(PositionAndScale newImgPosAndScale) {
			// Maps controller output onto the private setPos; with the anisotropic bit clear, both
			// axes get the uniform scale.
			return setPos(
					newImgPosAndScale.getXOff(),
					newImgPosAndScale.getYOff(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleX() : newImgPosAndScale.getScale(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleY() : newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle());
		}

		private boolean setPos(float centerX, float centerY, float scaleX,
				float scaleY, float angle) {
			// width / 2 is integer division before scaling, so an odd width loses half a pixel:
			// width 101 at scale 2 gives ws 100.
			float ws = (width / 2) * scaleX;
			float hs = (height / 2) * scaleY;
			float newMinX = centerX - ws;
			float newMinY = centerY - hs;
			float newMaxX = centerX + ws;
			float newMaxY = centerY + hs;

			// A move is refused when the box would leave less than SCREEN_MARGIN on screen along
			// either axis, e.g. on a 720 px wide screen a minX above 620 or a maxX below 100
			// fails.
			if ((newMinX > displayWidth - SCREEN_MARGIN)
					|| (newMaxX < SCREEN_MARGIN)
					|| (newMinY > displayHeight - SCREEN_MARGIN)
					|| (newMaxY < SCREEN_MARGIN))
				return false;// 超出屏幕范围则不更新位置
			// All fields are written only after the check passes, so the center and the box always
			// describe the same placement.
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.angle = angle;
			minX = newMinX;
			minY = newMinY;
			maxX = newMaxX;
			maxY = newMaxY;
			return true;
		}

		public boolean containsPoint(float scrnX, float scrnY) {
			return (scrnX >= minX && scrnX <= maxX && scrnY >= minY && scrnY <= maxY);
		}

		public void draw(Canvas canvas) {
			canvas.save();
			// The box center is the pivot for rotation.
			float dx = (maxX + minX) / 2;
			float dy = (maxY + minY) / 2;
			drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
			canvas.translate(dx, dy);
			// The angle is stored in radians and the canvas takes degrees; the translate pair
			// rotates about the box center, and save/restore keeps the transform from reaching
			// later drawing.
			canvas.rotate(angle * 180.0f / (float) Math.PI); // 贴图旋转
			canvas.translate(-dx, -dy);
			try {
				drawable.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			canvas.restore();
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getCenterX() {
			return this.centerX;
		}

		public float getCenterY() {
			return this.centerY;
		}

		public float getScaleX() {
			return this.scaleX;
		}

		public float getScaleY() {
			return this.scaleY;
		}

		public float getAngle() {
			return this.angle;
		}

		public float getMinX() {
			return this.minX;
		}

		public float getMaxX() {
			return this.maxX;
		}

		public float getMinY() {
			return this.minY;
		}

		public float getMaxY() {
			return this.maxY;
		}
	}
}
