/*
 * Clamps and transfer-maps numeric samples for an Rgb space, with mode choosing the order. Mode 0
 * clamps into the component range before applying eotfOrig, and any other mode applies oetfOrig
 * first and then clamps its output.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.graphics

import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.graphics.colorspace.Rgb

    class ScaleMapper(
        val owner: Rgb,
        val mode: Int
    ) : (Any?) -> Any {

        override fun invoke(sample: Any?): Any {
            return when (mode) {
                0 -> {
                    // Example with range 0 to 1: a sample of 1.5 becomes 1.0 before the function
                    // runs, so only the input is bounded. A sample that is not a Number makes the
                    // cast throw.
                    val value = (sample as Number).toDouble()
                    val normalized = owner.warpAfterClamp.warp(
                        value.coerceIn(owner.min.toDouble(), owner.max.toDouble())
                    )
                    normalized
                }
                else -> {
                    // Here the output is bounded instead, so any result above the maximum becomes
                    // the maximum.
                    val value = (sample as Number).toDouble()
                    val normalized = owner.warpBeforeClamp.warp(value)
                        .coerceIn(owner.min.toDouble(), owner.max.toDouble())
                    normalized
                }
            }
        }
    }

// The Rgb members the clamp lambdas above use: the transfer functions before clamping and the
// component range (the same for every component of an Rgb space).
private val Rgb.warpAfterClamp: DoubleFunction get() = eotfOrig
private val Rgb.warpBeforeClamp: DoubleFunction get() = oetfOrig
private val Rgb.min: Float get() = getMinValue(0)
private val Rgb.max: Float get() = getMaxValue(0)
private fun DoubleFunction.warp(x: Double): Double = invoke(x)
