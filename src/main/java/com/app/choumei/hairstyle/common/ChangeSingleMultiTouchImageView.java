/*
 * A touch-driven view that shows one drawable which the user can drag, scale and rotate.
 * onTouchEvent hands each event to a MultiTouchController built with this view as its callback
 * target, and the callbacks below connect the gesture to the image. getDraggableObjectAtPoint
 * hit-tests the image, getPositionAndScale reports its current state, and setPositionAndScale
 * applies a new state through Img.setPos and redraws. Img holds the centre, scale, angle and
 * cached screen bounds, and on first load places itself from the screen size and x/y offsets.
 * Until setmImage or setLoadAgain has run, every hit test returns null and nothing moves.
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

import com.app.choumei.hairstyle.common.MultiTouchController.PointInfo;
import com.app.choumei.hairstyle.common.MultiTouchController.PositionAndScale;
import com.app.choumei.hairstyle.utils.AndroidUtils;
import com.app.choumei.hairstyle.utils.UploadUtil;

import java.math.BigDecimal;

/**
 * 多点触碰单图片显示
 */
public class ChangeSingleMultiTouchImageView extends View implements
		MultiTouchController.MultiTouchObjectCanvas<ChangeSingleMultiTouchImageView.Img> {
	
	private Img mImage ;
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
	/**
	 * Bit flags combined in mUIMode. Bit 1 lets gestures rotate the image, and bit 2 lets the two
	 * axes scale independently; getPositionAndScale and Img.setPos test them with bitwise AND.
	 */
	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
	/**
	 * Only the rotate bit is set, so scaling stays uniform and both axes receive the same scale.
	 */
	private int mUIMode = UI_MODE_ROTATE ;
	/**
	 * When true, onDraw overlays the touch markers; nothing in this class sets it to true.
	 */
	private boolean mShowDebugInfo = false;

	// ---the points' information of a touch---
	private PointInfo currTouchPoint = new PointInfo();
	
	// ---circle and line colors for the two points of a 2-finger touch--- 
	private Paint mLinePaintTouchPointCircle = new android.graphics.Paint();
	

	public ChangeSingleMultiTouchImageView(Context context) {
		super(context);
		init(context);
	}

	public ChangeSingleMultiTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}

	public ChangeSingleMultiTouchImageView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		init(ctx);
	}

	public Img getmImage() {
		return mImage;
	}

	/**
	 * 设置放置的图片
	 * @param drawable 放置图片的drawable
	 */
	public void setmImage(Drawable drawable,String x,String y,int statusHeight) {
		// The previous drawable is detached before it is replaced. x and y are parsed with
		// Integer.parseInt inside Img, so a non-integer string throws NumberFormatException and
		// leaves the old, already unloaded Img in place.
		if (mImage!=null){
			mImage.unload();
		}
		mImage = new Img(drawable,getResources(),x,y,statusHeight);
		// A new Img starts with firstLoad true, so load computes its initial placement; the
		// invalidate call inside load is this view's, which requests the redraw.
		mImage.load(getResources());
	}

	/**
	 * 设置放置的图片
	 * @param img img类型
	 */
	public void setLoadAgain(Img img){
		// With firstLoad cleared, load keeps the stored centre and scale and only refreshes the
		// screen metrics and the cached bounds.
		mImage = img;
		mImage.setFirstLoad(false);
		mImage.load(getResources());
	}

	
	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			// At most two points are drawn, and the circle radius grows with pressure, e.g.
			// pressure 0.5 gives 50 + 0.5 * 80 = 90 px.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80,
						mLinePaintTouchPointCircle);
			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
						mLinePaintTouchPointCircle);
		}
	}
	
	/** Pass touch events to the MT controller */
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
 	}

	
	public void init(Context ctx) {
		// This paint is used only by the debug overlay, as a green 5 px antialiased outline.
		mLinePaintTouchPointCircle.setColor(Color.GREEN);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The image is drawn first so the debug marks appear on top of it.
		if (mImage!=null){
			mImage.draw(canvas);
		}
		if (mShowDebugInfo) drawMultitouchDebugMarks(canvas);
	}

	/** Return the image that the touch point is on */
	public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
		// Hit testing uses the axis-aligned box cached by setPos, which ignores the angle, so on a
		// rotated image the grab area stays the unrotated rectangle.
		float x = touchPoint.getX(), y = touchPoint.getY();
		if (mImage!=null){
			if (mImage.containsPoint(x, y))
				return mImage;
		}
		return null;
	}

	/** Select an object */
	public void selectObject(Img img, PointInfo touchPoint) {
		// The img argument is not used; only the touch point is copied for the debug overlay
		// before the redraw.
		currTouchPoint.set(touchPoint);
		
		invalidate();
	}


	/** Get the current position and scale of the selected image. */
	public void getPositionAndScale(Img img, PositionAndScale objPosAndScaleOut) {
		// In rotate-only mode the controller gets uniform scaling with the mean of both axes, e.g.
		// scaleX 1.2 and scaleY 1.0 report 1.1, plus the current angle in radians.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, 
				(img.getScaleX() + img.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, 
				img.getScaleX(), img.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
	}
	
	/** Set the position and scale of the dragged/stretched image. */
	public boolean setPositionAndScale(Img img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		// A rejected move leaves the image where it was and skips the redraw, and the false result
		// goes back to the controller.
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok) invalidate();
		return ok;
	}

	public boolean pointInObjectGrabArea(PointInfo touchPoint, Img img) {
		return false;
	}



	/**
	 * An inner class, so it reads the view's mUIMode and calls the view's invalidate. It keeps the
	 * image geometry and derives the bounds used for hit testing and drawing.
	 */
	public final class Img {
		// ---the width and height of original image---
		private int width, height;
		// ---the center x and y coordinates of the image---
		private float centerX, centerY;
		// ---the scale of the image---
		private float scaleX, scaleY;
		// ---the angle of rotation of the image---
		private float angle;
		// ---the minimum and maximum x and y coordinates of the image---
		private float minX, maxX;
		/**
		 * These bounds change only when setPos accepts a new position.
		 */
		private float minY, maxY;
		
		/**
		 * unload sets this to null; draw then paints nothing but still applies the canvas
		 * transforms.
		 */
		private Drawable drawable;
		
		// ---the width and height of the screen---
		private int displayWidth, displayHeight;
		// ---the margin from the edge of the screen to stop scrolling---
		private static final float SCREEN_MARGIN = 100;

		/**
		 * These offsets are parsed from the constructor strings; on first load they are multiplied
		 * by the screen scale and added to the centre.
		 */
		private int drawableX;
		private int drawableY;
		private boolean firstLoad;
		// 默认虚拟人物的长宽
		public static final int DEFAULT_MODEL_WIDTH = 409;
		/**
		 * Together with DEFAULT_MODEL_WIDTH, this is the reference size that load divides the
		 * screen size by to get its scale factors.
		 */
		public static final int DEFAULT_MODEL_HEIGHT = 497;

		private int mStatusBarHeight;
		public boolean isFirstLoad() {
			return firstLoad;
		}

		public void setFirstLoad(boolean firstLoad) {
			this.firstLoad = firstLoad;
		}

		public Img(Drawable image,Resources res,String x,String y,int statusHeight) {
			drawable = image;
			firstLoad = true;
			drawableX = Integer.parseInt(x);
			drawableY = Integer.parseInt(y);
			mStatusBarHeight = statusHeight;
			getMetrics(res);
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}
		
		/**
		 * Orientation decides which metric is the width: landscape takes the larger dimension, any
		 * other orientation the smaller, e.g. 1920 x 1080 metrics in portrait give displayWidth
		 * 1080 and displayHeight 1920.
		 */
		private void getMetrics(Resources res) {
			DisplayMetrics metrics = res.getDisplayMetrics();
			displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels)
							: Math.min(metrics.widthPixels, metrics.heightPixels);
			displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
					 Math.min(metrics.widthPixels, metrics.heightPixels)	:Math.max(metrics.widthPixels, metrics.heightPixels);
		}

		public void recycleImg(){
			UploadUtil.clearBitmap(AndroidUtils.drawableToBitmap(drawable));
		}

		/**
		 * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 11 dp at density 1.5
		 * gives 16.5 + 0.5 = 17.
		 */
		public int dip2px(Resources res, float dpValue) {
			final float scale = res.getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
		
		public void load(Resources res) {
			float scaleTimesOnX,scaleTimesOnY,tempCenterX,tempCenterY;
			getMetrics(res);
			scaleTimesOnX =  (float)displayWidth / (float)DEFAULT_MODEL_WIDTH;
			scaleTimesOnY =  (float)displayHeight / (float)DEFAULT_MODEL_HEIGHT;
			// Both factors are rounded half up to two decimals, e.g. a 1080 x 1920 portrait screen
			// gives 1080/409 = 2.6406 -> 2.64 and 1920/497 = 3.8632 -> 3.86.
			scaleTimesOnX = new BigDecimal(scaleTimesOnX).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			scaleTimesOnY = new BigDecimal(scaleTimesOnY).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			if (firstLoad){
				// The smaller factor is used for both axes so the image keeps its aspect ratio; in
				// the example both become 2.64.
				if (scaleTimesOnY>scaleTimesOnX){
					scaleTimesOnY = scaleTimesOnX;
				}
				scaleX = scaleTimesOnY;
				scaleY = scaleTimesOnY;
				tempCenterX = (float)width * scaleTimesOnY / 2 + drawableX * scaleTimesOnY ;
				// 按屏幕分辨率微调缩放比例与位置
				if (displayWidth == 480 && displayHeight == 800){
					// Branches are tested in order and the first match wins, so 480 x 800 lands
					// here rather than in the later displayHeight == 800 branch. Branches that do
					// not set tempCenterX keep the default set above.
					scaleY = scaleTimesOnY-0.1f;
					scaleX = scaleTimesOnY-0.1f;
					tempCenterX = (float)width * scaleTimesOnY / 2 + drawableX * scaleTimesOnY ;
					tempCenterY = (float)height * scaleY / 2 + drawableY * scaleY + 20;
				}else if (displayHeight == 854){
					scaleY = scaleTimesOnY-0.1f;
					scaleX = scaleTimesOnY-0.1f;
					tempCenterY = (float)height * scaleY / 2 + drawableY * scaleY + 0;
				}
				else if (displayHeight==800){
					scaleY = scaleTimesOnY-0.1f;
					scaleX = scaleTimesOnY-0.1f;
					tempCenterY = (float)height * scaleY / 2 + drawableY * scaleY + 10;
				}
				else if (displayWidth == 720 && displayHeight == 1280){
					scaleY = scaleTimesOnY-0.15f;
					scaleX = scaleTimesOnY-0.15f;
					tempCenterY = (float)height * scaleY / 2 + drawableY * scaleY + 26;
				}
				else if (displayWidth == 720 && displayHeight < 1280){
					scaleY = scaleTimesOnY-0.1f;
					scaleX = scaleTimesOnY-0.1f;
					tempCenterY = (float)height * scaleY / 2 + drawableY * scaleY + 10;
				}
				else if(displayWidth == 540 && displayHeight == 960){
					// This size keeps the unreduced scale and only shifts the centre.
					tempCenterX = (float)width * scaleTimesOnY / 2 + drawableX* scaleTimesOnY + 5;
					tempCenterY = (float)height * scaleTimesOnY / 2 + drawableY* scaleTimesOnY +mStatusBarHeight - 26;
				}
				else if(displayWidth == 1080 && displayHeight == 1920){
					// For the 1080 x 1920 example, the scale becomes 2.64 - 0.1 = 2.54 while
					// tempCenterX still uses 2.64. Centre Y becomes height * 2.54 / 2 + drawableY
					// * 2.54 + statusBarHeight - 36, less 16 below.
					scaleY = scaleTimesOnY-0.1f;
					scaleX = scaleTimesOnY-0.1f;
					tempCenterX = (float)width * scaleTimesOnY / 2 + drawableX* scaleTimesOnY + 5;
					tempCenterY = (float)height * scaleY / 2 + drawableY* scaleY +mStatusBarHeight- 36;
				}
				else if(displayWidth == 320 && displayHeight == 480){
					scaleX = scaleTimesOnY-0.1f;
					scaleY = scaleTimesOnY-0.1f;
					tempCenterX = (float)width * scaleTimesOnY  / 2 + drawableX* scaleTimesOnY + 3;
					tempCenterY = (float)height * scaleY / 2 + drawableY* scaleY +mStatusBarHeight - 16;
				}
				else {
					scaleY = scaleTimesOnY-0.1f;
					scaleX = scaleTimesOnY-0.1f;
					tempCenterX = (float)width * scaleTimesOnY / 2 + drawableX* scaleTimesOnY +3;
					tempCenterY = (float)height * scaleY / 2 + drawableY* scaleY +mStatusBarHeight- 26;
				}
				tempCenterY = tempCenterY-16;
			}else{
				tempCenterX = centerX;
				tempCenterY = centerY;
			}
			// If setPos rejects this placement, the centre and bounds keep their previous values
			// even though scaleX and scaleY were already assigned above.
			setPos(tempCenterX, tempCenterY, scaleX, scaleY, angle);
			invalidate();
		}
		
		public void unload() {
			// The callback is cleared before the reference is dropped, so the drawable stops
			// notifying the view.
			drawable.setCallback(null);
			drawable = null;
		}
		
		public boolean setPos(PositionAndScale newImgPosAndScale) {
			// Per-axis scales are used only when the anisotropic bit is set; otherwise the single
			// scale goes to both axes.
			return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), 
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(), 
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle());
		}
		
		private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
			// Half sizes use integer division before scaling, e.g. width 101 gives 50 * scale;
			// with width 400, scale 2 and centre X 500 the box spans 100 to 900.
			float ws = (width/2) * scaleX, hs = (height/2) * scaleY;
			float newMinX = centerX - ws, newMinY = centerY - hs;
			float newMaxX = centerX + ws, newMaxY = centerY + hs;
			// A position is accepted only while the box still reaches into the screen area inset
			// 100 px from every edge. For example, on a 1080-wide screen minX may not exceed 980
			// and maxX may not fall below 100; a rejection changes no field.
			boolean ok = !(newMinX > displayWidth - SCREEN_MARGIN) && !(newMaxX < SCREEN_MARGIN) 
					&& !(newMinY > displayHeight - SCREEN_MARGIN) && !(newMaxY < SCREEN_MARGIN);
			if (ok) {
				this.centerX = centerX; this.centerY = centerY;
				this.scaleX = scaleX; this.scaleY = scaleY; this.angle = angle;
				minX = newMinX; minY = newMinY; maxX = newMaxX; maxY = newMaxY;
			}
			return ok;
		}
		
		public boolean containsPoint(float scrnX, float scrnY) {
			// Points on an edge count as inside.
			return (scrnX >= minX) && (scrnX <= maxX) && (scrnY >= minY) && (scrnY <= maxY);
		}
		
		public void draw(Canvas canvas) {
			canvas.save();
			float dx = (maxX + minX) / 2, dy = (maxY + minY) / 2;
			if (drawable!=null)
				drawable.setBounds((int)minX,(int)minY,(int)maxX,(int)maxY);
			canvas.translate(dx,dy);
			// The angle is stored in radians and converted to degrees for Canvas, e.g. PI/2
			// becomes 90, with the box centre as the pivot.
			canvas.rotate((angle*180.0f/(float) Math.PI));
			canvas.translate(-dx, -dy);
			// Any exception from drawing is printed and swallowed, so restore still runs and save
			// and restore stay paired.
			try{
				if (drawable!=null){
					drawable.draw(canvas);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			canvas.restore();
		}

		public Drawable getDrawable() {
			return drawable;
		}

		/**
		 * Width and height are not updated here, so a replacement drawable is stretched into the
		 * existing bounds on the next draw.
		 */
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
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public float getMinX() {
			return minX;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxY() {
			return maxY;
		}
	}
}
