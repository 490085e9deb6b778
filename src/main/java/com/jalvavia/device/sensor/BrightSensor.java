/*
 * A light-sensor listener that callers switch on with startSensor and off with stopSensor. The
 * OnBrightListener can be given to the constructor or set later through setOnBrightListener.
 * Events from any other sensor type are dropped on arrival.
 */
package com.jalvavia.device.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class BrightSensor implements SensorEventListener {

    /**
     * Callback pair a client supplies through the two-argument constructor or setOnBrightListener.
     */
    public interface OnBrightListener {
        void onBrightOff();
        void onBrightOn();
    }

    private static BrightSensor mInstance = null;

    private Context mContext;
    private SensorManager mSensorMgr;
    private OnBrightListener mBrightSensorListener;

    public BrightSensor(Context context) {
        mContext = context;
    }

    public BrightSensor(Context context, OnBrightListener bright) {
        mContext = context;
        mBrightSensorListener = bright;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_LIGHT) {
            return;
        }

        final long curtime = System.currentTimeMillis();
    }

    public void setOnBrightListener(OnBrightListener bright) {
        mBrightSensorListener = bright;
    }

    /**
     * Throws UnsupportedOperationException when there is no sensor service. A false result from
     * registerListener, which happens when getDefaultSensor finds no light sensor, or any
     * exception leaves supported false. In that case the listener is unregistered, so no partial
     * registration remains.
     */
    public void startSensor() {
        mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorMgr == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }

        boolean supported = false;
        try {
            supported = mSensorMgr.registerListener(
                    this, mSensorMgr.getDefaultSensor(Sensor.TYPE_LIGHT),
                    SensorManager.SENSOR_DELAY_FASTEST);
        } catch (Exception e) {

        }

        if (!supported) {
            if (mSensorMgr != null) {
                mSensorMgr.unregisterListener(this);
            }
        }
    }

    /**
     * Clearing mSensorMgr makes a second call do nothing, and startSensor must run again before
     * events resume.
     */
    public void stopSensor() {
        if (mSensorMgr != null) {
            mSensorMgr.unregisterListener(this);
            mSensorMgr = null;
        }
    }
}
