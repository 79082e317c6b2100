package com.sensetime.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

/**
 * Follows how the phone is held, from the accelerometer, as the rotation the face detector needs:
 * 0 upright, 1 turned 90° clockwise, 2 upside down, 3 turned 270°. The last direction is kept
 * process-wide, read with [getDirection]; listening runs between [start] and [stop].
 */
class Accelerometer(context: Context?) {

    private val sensorManager: SensorManager? =
        context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var listening = false

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) {
                return
            }
            val x = event.values[0]
            val y = event.values[1]
            // Near-flat readings keep the last direction.
            if (abs(x) > 3 || abs(y) > 3) {
                direction = if (abs(x) > abs(y)) {
                    if (x > 0) 0 else 2
                } else {
                    if (y > 0) 1 else 3
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    fun start() {
        if (listening || sensorManager == null) {
            return
        }
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        listening = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop() {
        if (!listening) {
            return
        }
        sensorManager?.unregisterListener(listener)
        listening = false
    }

    companion object {
        @Volatile
        private var direction = 1

        @JvmStatic
        fun getDirection(): Int = direction
    }
}
