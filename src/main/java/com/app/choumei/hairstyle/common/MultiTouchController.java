/*
 * Each MotionEvent first refreshes currPt. The controller then releases, selects and anchors,
 * re-anchors, or moves. Anchoring copies the object's PositionAndScale from the canvas together
 * with the touch center, span and angle. Each move rebuilds the object's state from that snapshot,
 * not from the previous move. The canvas picks the object to grab and applies every result.
 */
package com.app.choumei.hairstyle.common;

import android.view.MotionEvent;

/**
 * 多点触控：单指拖动，双指拖动+缩放+旋转。手势开始或手指数变化时记下对象的位置和触点，
 * 之后按触点中心的位移、两指间距的比例和两指连线的转角算出对象的新位置。
 */
public class MultiTouchController<T> {

	/**
	 * Only the first two pointers are tracked; further fingers are ignored.
	 */
	private static final int MAX_TOUCH_POINTS = 2;

	private MultiTouchObjectCanvas<T> objectCanvas;
	private PointInfo currPt = new PointInfo();
	private PositionAndScale startPosAndScale = new PositionAndScale();
	private PositionAndScale newPosAndScale = new PositionAndScale();
	private T selectedObject;
	/**
	 * Touch center, finger distance and finger angle at the last anchor.
	 */
	private float startX, startY, startSpan, startAngle;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Compared with the new count to tell when a finger was added or lifted.
		int prevNumPoints = currPt.numPoints;
		currPt.set(event);
		// Up or cancel ends the gesture and tells the canvas nothing is selected.
		if (!currPt.down) {
			selectedObject = null;
			objectCanvas.selectObject(null, currPt);
		} else if (event.getActionMasked() == MotionEvent.ACTION_DOWN
				|| (selectedObject == null && currPt.numPoints != prevNumPoints)) {
			// A new touch asks the canvas for the object under it, as does a finger-count change
			// while nothing is held.
			selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
			objectCanvas.selectObject(selectedObject, currPt);
			anchor();
		} else if (currPt.numPoints != prevNumPoints) {
			anchor();
		} else if (selectedObject != null) {
			moveSelected();
		}
		return true;
	}

	private void anchor() {
		if (selectedObject == null)
			return;
		objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
		startX = currPt.getX();
		startY = currPt.getY();
		startSpan = currPt.getSpan();
		startAngle = currPt.getAngle();
	}

	private void moveSelected() {
		PositionAndScale s = startPosAndScale;
		float ratio = 1f, angle = s.angle;
		// Scale and angle change only with two fingers and a non-zero starting span. For example,
		// fingers 100 px apart at anchor and 150 px now give a ratio of 1.5.
		if (currPt.numPoints > 1 && startSpan > 0) {
			ratio = currPt.getSpan() / startSpan;
			angle = s.angle + currPt.getAngle() - startAngle;
		}
		// Position always follows the center shift: a start xOff of 200 with the center moved from
		// 50 to 80 gives 230. Each other value changes only if its flag is set.
		newPosAndScale.set(s.xOff + currPt.getX() - startX, s.yOff + currPt.getY() - startY,
				s.updateScale, s.updateScale ? s.scale * ratio : s.scale,
				s.updateScaleXY, s.updateScaleXY ? s.scaleX * ratio : s.scaleX,
				s.updateScaleXY ? s.scaleY * ratio : s.scaleY,
				s.updateAngle, s.updateAngle ? angle : s.angle);
		objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currPt);
	}

	/**
	 * 一次触摸的触点（最多两个）
	 */
	public static class PointInfo {
		private int numPoints;
		private float[] xs = new float[MAX_TOUCH_POINTS];
		private float[] ys = new float[MAX_TOUCH_POINTS];
		private float[] pressures = new float[MAX_TOUCH_POINTS];
		private boolean down;

		private void set(MotionEvent event) {
			int action = event.getActionMasked();
			// 抬起的那根手指不再算作触点
			int upIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			numPoints = 0;
			// Stops at two points. Skipping the lifted pointer moves the remaining finger into
			// slot 0.
			for (int i = 0; i < event.getPointerCount() && numPoints < MAX_TOUCH_POINTS; i++) {
				if (i == upIndex)
					continue;
				xs[numPoints] = event.getX(i);
				ys[numPoints] = event.getY(i);
				pressures[numPoints] = event.getPressure(i);
				numPoints++;
			}
			// A POINTER_UP still counts as down; only a final up or cancel clears it.
			down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		public void set(PointInfo other) {
			numPoints = other.numPoints;
			System.arraycopy(other.xs, 0, xs, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.pressures, 0, pressures, 0, MAX_TOUCH_POINTS);
			down = other.down;
		}

		public boolean isDown() {
			return down;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		/** 触点中心 */
		public float getX() {
			// One point gives that point; two give their midpoint.
			return numPoints > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return numPoints > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		private float getSpan() {
			// Distance between slots 0 and 1. moveSelected uses it only when two points are down.
			return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
		}

		private float getAngle() {
			// Angle in radians of the line from the first point to the second.
			return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}
	}

	/**
	 * 对象的位置（中心点）、缩放和角度（弧度）
	 */
	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		/**
		 * Tell the controller which values the canvas lets it change.
		 */
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY,
				boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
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
	}

	/**
	 * Implemented by the view that owns the objects. It picks the object under a touch, reports
	 * and applies object states, and is told when the selection changes.
	 */
	public interface MultiTouchObjectCanvas<T> {
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		void selectObject(T obj, PointInfo touchPoint);

		boolean pointInObjectGrabArea(PointInfo touchPoint, T obj);
	}
}
