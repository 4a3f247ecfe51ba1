/*
 * Turns Android accelerometer events into calls of a three-double callback.
 * startAccelerometerUpdates stores the caller's lambda and registers the single listener object.
 * Each event is forwarded through whichever lambda is stored when it arrives.
 * stopAccelerometerUpdates unregisters that same listener, and a later start replaces the earlier
 * callback.
 */
package norderio.network.cmpshakedetection

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class MotionManagerWrapper(private val sensorManager: SensorManager) {
    private val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private var onAccelerationChanged: ((Double, Double, Double) -> Unit) = { _, _, _ -> }

    private var accelerometerListener: SensorEventListener? = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // For an accelerometer event, values[0], [1] and [2] are the x, y and z axes.
            val x = event.values[0].toDouble()
            val y = event.values[1].toDouble()
            val z = event.values[2].toDouble()
            onAccelerationChanged(x, y, z)
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    fun startAccelerometerUpdates(onAccelerationChanged: (Double, Double, Double) -> Unit) {
        this.onAccelerationChanged = onAccelerationChanged
        // The callback is set before registering, so the first event already reaches it.
        sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stopAccelerometerUpdates() {
        sensorManager.unregisterListener(accelerometerListener)
    }
}
