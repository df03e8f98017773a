/*
 * Turns rotation vector sensor readings into a compass bearing. start registers this object at the
 * UI rate and stop unregisters it. Each reading goes from rotation vector to rotation matrix to
 * azimuth and then to degrees in [0, 360). The bearing goes to the one ChangeEventListener, if one
 * is set.
 */
package com.dradetro.rtkpremium.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device's compass bearing, in degrees clockwise from north (0 to 360), each time the
 * rotation vector sensor changes.
 */
public class HeadingProvider implements SensorEventListener {

    public interface ChangeEventListener {
        void onBearingChanged(double bearing);
    }

    private final SensorManager sensorManager;
    /**
     * May be null, and readings are then dropped; it can be set before or after start.
     */
    private ChangeEventListener changeEventListener;

    /**
     * Both arrays are reused for every reading, so onSensorChanged allocates nothing.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    public HeadingProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setChangeEventListener(ChangeEventListener listener) {
        changeEventListener = listener;
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        // Only the azimuth of the three angles is used. For -π/2: -90 + 360 = 270 and 270 % 360 =
        // 270; for π/2: 450 % 360 = 90.
        SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0] is the azimuth in radians, from -PI to PI.
        double bearing = (Math.toDegrees(orientation[0]) + 360) % 360;
        if (changeEventListener != null) {
            changeEventListener.onBearingChanged(bearing);
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
