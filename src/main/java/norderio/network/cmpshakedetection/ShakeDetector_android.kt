/*
 * Supplies the population standard deviation that ShakeDetector uses, and keeps one remembered
 * ShakeDetector per composition.
 */
package norderio.network.cmpshakedetection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlin.math.pow
import kotlin.math.sqrt

fun List<Float>.stdDev(): Double {
    if (isEmpty()) return 0.0
    val mean = average()
    // Divides by size: [1, 3] gives mean 2, variance 1, stdDev 1.
    val variance = fold(0.0) { acc, value -> acc + (value - mean).pow(2) } / size
    return sqrt(variance)
}

@Composable
fun rememberShakeDetector(): ShakeDetector {
    val context = LocalContext.current
    return remember { ShakeDetector(context) }
}
