/*
 * Turns accelerometer samples into debounced shake callbacks. start() subscribes through
 * MotionManagerWrapper. Each sample is smoothed and appended to three parallel per-axis histories,
 * then tested on magnitude, per-axis spread and per-axis means. onShake may be called before or
 * after start, because the callback is read on every sample. stop() unsubscribes but keeps the
 * histories and lastShakeTime.
 */
package norderio.network.cmpshakedetection

import android.content.Context
import android.hardware.SensorManager
import kotlin.math.abs
import kotlin.math.sqrt

class ShakeDetector(private val context: Context) {
    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val motionManager = MotionManagerWrapper(sensorManager)

    private var lastShakeTime: Long = 0
    /**
     * In milliseconds: a second shake 500 ms after the last one fires nothing.
     */
    private val debounceInterval: Long = 700
    private val shakeThreshold: Float = 10.0f
    private val windowSize: Int = 10

    private val accelerationHistoryX = mutableListOf<Float>()
    private val accelerationHistoryY = mutableListOf<Float>()
    private val accelerationHistoryZ = mutableListOf<Float>()

    private var shakeCallback: (() -> Unit)? = null

    fun start() {
        motionManager.startAccelerometerUpdates { x, y, z ->
            val floatX = x.toFloat()
            val floatY = y.toFloat()
            val floatZ = z.toFloat()

            // Apply a low-pass filter (exponential moving average)
            val alpha = 0.8f // Adjust this value to control the smoothing effect
            // Keeps 80% of the previous smoothed value and takes 20% of the new reading, and the
            // first sample seeds itself. Example: previous 10 and new 20 give 12.
            val smoothedX = alpha * (accelerationHistoryX.lastOrNull() ?: floatX) + (1 - alpha) * floatX
            val smoothedY = alpha * (accelerationHistoryY.lastOrNull() ?: floatY) + (1 - alpha) * floatY
            val smoothedZ = alpha * (accelerationHistoryZ.lastOrNull() ?: floatZ) + (1 - alpha) * floatZ

            accelerationHistoryX.add(smoothedX)
            accelerationHistoryY.add(smoothedY)
            accelerationHistoryZ.add(smoothedZ)

            // All three lists grow together, so checking X alone keeps every list at most
            // windowSize long.
            if (accelerationHistoryX.size > windowSize) {
                accelerationHistoryX.removeAt(0)
                accelerationHistoryY.removeAt(0)
                accelerationHistoryZ.removeAt(0)
            }

            val avgX = accelerationHistoryX.average()
            val avgY = accelerationHistoryY.average()
            val avgZ = accelerationHistoryZ.average()

            val stdDevX = accelerationHistoryX.stdDev()
            val stdDevY = accelerationHistoryY.stdDev()
            val stdDevZ = accelerationHistoryZ.stdDev()

            val acceleration = sqrt(smoothedX * smoothedX + smoothedY * smoothedY + smoothedZ * smoothedZ)
            // Example: magnitude 11, avgX 6 and avgZ 2 is a shake. avgX 4, avgY 4 is not, because
            // neither mean exceeds 5.
            val isShake = (acceleration > shakeThreshold || stdDevX > shakeThreshold || stdDevY > shakeThreshold || stdDevZ > shakeThreshold)
                    && (avgX > shakeThreshold * 0.5f || avgY > shakeThreshold * 0.5f)
                    && abs(avgZ) < shakeThreshold * 0.5f

            if (isShake) {
                val currentTime = System.currentTimeMillis()
                // Because lastShakeTime starts at 0, the first detected shake always passes.
                if (currentTime - lastShakeTime > debounceInterval) {
                    shakeCallback?.invoke()
                    lastShakeTime = currentTime
                }
            }
        }
    }

    fun stop() {
        motionManager.stopAccelerometerUpdates()
    }

    fun onShake(shakeCallback: () -> Unit) {
        this.shakeCallback = shakeCallback
    }
}
