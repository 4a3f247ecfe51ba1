// Runs the library as a Compose app does, on the accelerometer readings in the file named by -Dsamples
// (one reading a line: x y z in m/s²), under Robolectric. See the README for the command.
package norderio.network.cmpshakedetection

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.platform.LocalContext
import java.io.File
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

/**
 * Robolectric supplies the application context and a shadow SensorManager, so the example runs on
 * the JVM without a device.
 */
@RunWith(RobolectricTestRunner::class)
class ShakeExample {
    @Test
    fun run() {
        val context: Context = RuntimeEnvironment.getApplication()
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        // The accelerometer is added before the composition starts the detector, since readings
        // reach a listener only for a sensor the shadow manager knows.
        shadowOf(sensorManager).addSensor(accelerometer)
        // Read by the onShake callback, so each message names the 1-based non-blank reading that
        // triggered it.
        var sample = 0

        // setContent composes once right away and runs the effect, so the detector is started
        // before the first reading is sent.
        val composition = Composition(NoApplier, Recomposer(EmptyCoroutineContext))
        composition.setContent {
            // LocalContext has no default and fails when read without a provider, so
            // rememberShakeDetector must run inside this.
            CompositionLocalProvider(LocalContext provides context) {
                val detector = rememberShakeDetector()
                // Keyed on the detector, so the callback is registered once; onDispose stops it
                // when the composition is disposed.
                DisposableEffect(detector) {
                    detector.onShake { println("Shake detected at sample $sample") }
                    detector.start()
                    onDispose { detector.stop() }
                }
            }
        }

        // Needs -Dsamples set; each line must hold at least three numbers, and any after the third
        // are ignored.
        File(System.getProperty("samples")).readLines().filter { it.isNotBlank() }.forEach { line ->
            val (x, y, z) = line.trim().split(Regex("\\s+")).map { it.toFloat() }
            sample++
            val event = SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, z)).build()
            shadowOf(sensorManager).sendSensorEventToListeners(event, accelerometer)
            Thread.sleep(200) // the pace that SENSOR_DELAY_NORMAL asks for
        }
        // Disposing runs onDispose, so the detector is stopped before "stopped" is printed.
        composition.dispose()
        println("stopped")
    }
}
