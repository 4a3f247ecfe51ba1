/*
 * Exercises the shake detector, its Compose remember helper, the accelerometer wrapper and the
 * stdDev extension under Robolectric. The send helper pushes readings through the shadow
 * SensorManager, and each test asserts straight after sending, with no waiting, except around the
 * sleep. The startedDetector helper counts shakes in the shakes field, which starts at zero for
 * each test because JUnit makes a new instance per test.
 */
package norderio.network.cmpshakedetection

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.platform.LocalContext
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class ShakeDetectorTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
    private var shakes = 0

    /**
     * Builds one event and hands it to every listener on the shadow manager; times sends the same
     * reading again.
     */
    private fun send(x: Float, y: Float, z: Float, times: Int = 1) = repeat(times) {
        val event = SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, z)).build()
        shadowOf(sensorManager).sendSensorEventToListeners(event, accelerometer)
    }

    /**
     * Adds the accelerometer before start so the detector can register for it; without it the
     * wrapper gets no readings.
     */
    private fun startedDetector(): ShakeDetector {
        shadowOf(sensorManager).addSensor(accelerometer)
        return ShakeDetector(context).apply { onShake { shakes++ }; start() }
    }

    /**
     * The test expects no shake from rest, Z-only motion, or X motion while Z stays high, then
     * exactly one shake from twenty strong X readings, not one per reading.
     */
    @Test
    fun shakeAlongXFiresAtMostOncePer700Ms() {
        startedDetector()
        send(0f, 0f, 9.8f, 10) // at rest, gravity on Z
        send(0f, 0f, 30f, 10) // along Z
        send(20f, 0f, 9.8f, 10) // along X, but the Z average stays above 5
        assertEquals(0, shakes)
        send(20f, 0f, 0f, 20)
        assertEquals(1, shakes)
        // 750 ms is past the 700 ms gap, so one further reading is expected to fire again.
        Thread.sleep(750)
        send(20f, 0f, 0f)
        assertEquals(2, shakes)
    }

    @Test
    fun noShakeAfterStop() {
        // Stops right after starting, so later readings should reach no shake callback.
        startedDetector().stop()
        send(20f, 0f, 0f, 10)
        assertEquals(0, shakes)
    }

    @Test
    fun rememberShakeDetectorKeepsOneDetectorAcrossRecompositions() {
        val detectors = mutableListOf<ShakeDetector>()
        val composition = Composition(NoApplier, Recomposer(EmptyCoroutineContext))
        // Calling setContent twice on one composition composes the same slot again, so remember
        // should return the stored detector; the list gets one entry per pass.
        repeat(2) {
            composition.setContent {
                CompositionLocalProvider(LocalContext provides context) { detectors += rememberShakeDetector() }
            }
        }
        assertEquals(2, detectors.size)
        assertSame(detectors[0], detectors[1])
    }

    @Test
    fun wrapperHandsOnEachReadingAsDoubles() {
        shadowOf(sensorManager).addSensor(accelerometer)
        val readings = mutableListOf<List<Double>>()
        // 1.5, -2 and 9.75 are exact in both Float and Double, so comparing the converted values
        // exactly is sound.
        MotionManagerWrapper(sensorManager).startAccelerometerUpdates { x, y, z -> readings += listOf(x, y, z) }
        send(1.5f, -2f, 9.75f)
        assertEquals(listOf(listOf(1.5, -2.0, 9.75)), readings)
    }

    @Test
    fun wrapperWithoutAccelerometerStartsAndGetsNothing() {
        // No sensor is added here; the test expects start to go through without an error and
        // deliver nothing.
        var readings = 0
        MotionManagerWrapper(sensorManager).startAccelerometerUpdates { _, _, _ -> readings++ }
        send(20f, 0f, 0f)
        assertEquals(0, readings)
    }

    @Test
    fun stdDevIsThePopulationDeviationAndZeroWhenEmpty() {
        // Mean 5, squared deviations sum to 32, 32 / 8 = 4, square root 2; dividing by n - 1 would
        // give about 2.14 instead.
        assertEquals(2.0, listOf(2f, 4f, 4f, 4f, 5f, 5f, 7f, 9f).stdDev(), 1e-9)
        // An empty list must give exactly 0.0, as the delta of 0.0 allows no difference.
        assertEquals(0.0, emptyList<Float>().stdDev(), 0.0)
    }
}
