/*
 * Forwards light readings from the device light sensor to a LightListener while a scan camera is
 * active. start stores the camera manager and registers for light events only when the configured
 * front light mode is AUTO. stop unregisters and clears that state.
 */
package com.fenvitix.zxing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fenvitix.foundation.INTLLog;
import com.fenvitix.util.QRCodeConfig;
import com.fenvitix.zxing.camera.CameraManager;
import com.fenvitix.zxing.camera.FrontLightMode;

/**
 *
 * 扫描页面亮度传感器设置
 */
public final class AmbientLightManager implements SensorEventListener {

    private final Context context;
    private CameraManager cameraManager;
    private Sensor lightSensor;
    private LightListener lightListener;

    public AmbientLightManager(Context context, LightListener listener) {
        this.context = context;
        this.lightListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a light sensor, the first value is the illuminance in lux.
        float ambientLightLux = event.values[0];
        // Readings that arrive before start or after stop has cleared the camera manager are
        // dropped.
        if (cameraManager != null && lightListener != null) {
            lightListener.onAmbientLightChanged(ambientLightLux);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        // In ON or OFF mode nothing is registered and lightSensor stays null, so a later stop does
        // nothing.
        if (QRCodeConfig.getFrontLightMode() == FrontLightMode.AUTO) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Devices without a light sensor return null here, and the scan continues without
            // light updates.
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                INTLLog.e("Light sensor is unavailable.");
            }
        }
    }

    public void stop() {
        // The unregister and the reset only happen when a sensor was registered, so the camera
        // manager set by start is kept in non-AUTO modes.
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            cameraManager = null;
            lightSensor = null;
        }
    }

    public interface LightListener {

        void onAmbientLightChanged(float ambientLight);
    }
}
