/*
 * Detects a shake from accelerometer readings and notifies a listener. The listener must be set
 * before the sensor starts reporting.
 */
package com.nortebex.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeListenerUtil implements SensorEventListener {

	public interface CallBack {
		public void callBack();
	}

	private CallBack callBack;

	private Context context;

	public ShakeListenerUtil(Context context) {
		this.context = context;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if ((sensorType == Sensor.TYPE_ACCELEROMETER)) {
			// Gravity alone gives about 9.8 on one axis, so only a sharp jolt above 19 on any axis
			// counts. Each reading over the limit fires again, so one shake can call back several
			// times.
			if ((Math.abs(values[0]) > 19) || (Math.abs(values[1]) > 19)
					|| (Math.abs(values[2]) > 19)) {
				callBack.callBack();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
