/*
 * Detects shakes from the accelerometer. resume registers at game rate and pause unregisters. A
 * sample arriving at least 70 ms after the last accepted one is compared with it. The change in
 * acceleration per second must reach the threshold, and at least a second must have passed since
 * the last reported shake. A listener must be set before a shake can be reported.
 */
package com.app.choumei.hairstyle;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度在两次采样间的变化速度超过阈值即算一次摇动，两次摇动至少相隔SHAKE_INTERVAL_TIME
 */
public class ShakeListener implements SensorEventListener {
	// 加速度变化速度阈值，单位 m/s² 每秒
	private static final int SPEED_THRESHOLD = 200;
	// 两次采样的最小间隔（毫秒）
	private static final int UPDATE_INTERVAL_TIME = 70;
	/**
	 * Minimum milliseconds between two reported shakes.
	 */
	private static final int SHAKE_INTERVAL_TIME = 1000;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean registered;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime, lastShakeTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/** 注册传感器（未注册时）；回调在注册所在的主线程上 */
	public void resume() {
		if (!registered && sensor != null) {
			// Resetting to 0 marks the next sample as the first after registering, so values from
			// before a pause cannot trigger a shake.
			lastUpdateTime = 0;
			// Stays false if registration fails, so a later resume tries again.
			registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void pause() {
		if (registered) {
			sensorManager.unregisterListener(this);
			registered = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Event timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds.
		long now = event.timestamp / 1000000;
		long interval = now - lastUpdateTime;
		if (interval < UPDATE_INTERVAL_TIME)
			return;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float delta = (float) Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ));
		// 注册后的第一次采样只记下数值
		boolean sampled = lastUpdateTime != 0;
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Example: a change of 20 m/s² over 80 ms gives 20 / 80 * 1000 = 250, which meets 200.
		if (sampled && delta / interval * 1000 >= SPEED_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL_TIME) {
			lastShakeTime = now;
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
