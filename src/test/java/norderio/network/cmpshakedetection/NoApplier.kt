package norderio.network.cmpshakedetection

import androidx.compose.runtime.AbstractApplier

/** Applies nothing: the tests and the example compose no UI nodes, only the detector and its effect. */
object NoApplier : AbstractApplier<Unit>(Unit) {
    override fun insertTopDown(index: Int, instance: Unit) {}
    override fun insertBottomUp(index: Int, instance: Unit) {}
    override fun remove(index: Int, count: Int) {}
    override fun move(from: Int, to: Int, count: Int) {}
    override fun onClear() {}
}
