/*
 * Maps one value to another according to a fixed kind. Most kinds convert Compose geometry values
 * to animation vectors and back, and most of these come in adjacent pairs: one kind unpacks a
 * value into vector components and the next rebuilds it. Float geometry is split from its 64-bit
 * packed form by raw bits, integer geometry by value; the private extensions at the end supply the
 * packed forms. Other kinds set ktor timeouts, format a titled section or return Unit.
 */
package app.network

import androidx.compose.animation.core.AnimationVector1D as AnimVector1
import androidx.compose.animation.core.AnimationVector2D as AnimVector2
import androidx.compose.animation.core.AnimationVector4D as AnimVector4
import androidx.compose.ui.geometry.Offset as FloatPoint
import androidx.compose.ui.geometry.Rect as Bounds
import androidx.compose.ui.geometry.Size as FloatSize
import androidx.compose.ui.unit.Dp as Dimension
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import io.ktor.client.plugins.HttpTimeoutCapability
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.request.HttpRequestBuilder

/**
 * One callback whose behaviour is picked by kind; any kind outside 0 to 28 unwraps an AnimVector1
 * to its value. Kind 0 sets up the timeouts of the folder providers' client, 1 a request's.
 */
internal class ValueMapper(
  private val kind: Int,
) : (Any?) -> Any? {
  override fun invoke(entry: Any?): Any? {
    // Any kind without a branch, including 2 to 4 and 7 to 9, falls to the last branch and reads
    // entry as an AnimVector1.
    return when (kind) {
      0 -> {
        val config = entry as HttpTimeoutConfig
        // A whole request gets up to 60 seconds and connecting up to 10 seconds; any other timeout
        // on the config is left as it is.
        config.requestTimeoutMillis = 60000L
        val timeout: Long? = 10000L
        config.connectTimeoutMillis = timeout
        Unit
      }
      1 -> {
        val builder = entry as HttpRequestBuilder
        val config = HttpTimeoutConfig()
        // Only the request timeout, 4 seconds, is set on this fresh config, and the config is
        // attached to this single request's builder.
        config.requestTimeoutMillis = 4000L
        builder.setCapability(HttpTimeoutCapability, config)
        Unit
      }
      5 -> Unit
      6 -> Unit
      10 -> {
        // For example, the pair Intro and Hello gives a line "## Intro", then a blank line, then
        // "Hello".
        val (title, body) = entry as Pair<String, String>
        "## " + title + "\n\n" + body
      }
      11 -> Unit
      12 -> AnimVector1(entry as Float)
      13 -> AnimVector1((entry as Int).toFloat())
      // toInt truncates toward zero, so 2.9f gives 2 and -2.9f gives -2.
      14 -> (entry as AnimVector1).value.toInt()
      15 -> AnimVector1((entry as Dimension).value)
      16 -> Dimension((entry as AnimVector1).value)
      17 -> {
        // Two floats are packed into one long: high 32 bits, then low 32 bits
        val point = entry as DpOffset
        // For example, a packed value of 0x3F800000_40000000 gives the components 1.0 and 2.0.
        AnimVector2(
          Float.fromBits((point.packed shr 32).toInt()),
          Float.fromBits((point.packed and 0xffffffffL).toInt()),
        )
      }
      18 -> {
        val vector = entry as AnimVector2
        // Widening a raw-bits Int sign-extends it, so the low half is masked so that it cannot
        // fill the high half with ones; the high half's extension bits are shifted out.
        val packed = (vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 0xffffffffL)
        DpOffset(packed)
      }
      19 -> {
        val point = entry as FloatPoint
        AnimVector2(
          Float.fromBits((point.packed shr 32).toInt()),
          Float.fromBits((point.packed and 0xffffffffL).toInt()),
        )
      }
      20 -> {
        val vector = entry as AnimVector2
        val packed = (vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 0xffffffffL)
        FloatPoint(packed)
      }
      21 -> {
        val size = entry as FloatSize
        AnimVector2(
          Float.fromBits((size.packed shr 32).toInt()),
          Float.fromBits((size.packed and 0xffffffffL).toInt()),
        )
      }
      22 -> {
        val vector = entry as AnimVector2
        val packed = (vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 0xffffffffL)
        FloatSize(packed)
      }
      23 -> {
        val packed = (entry as IntOffset).packed
        // toInt on the low half keeps its sign, so a low half of 0xFFFFFFFF gives y = -1.0.
        AnimVector2((packed shr 32).toInt().toFloat(), (packed and 0xffffffffL).toInt().toFloat())
      }
      24 -> {
        val vector = entry as AnimVector2
        // Math.round on a Float rounds halves up to an Int, so 2.5 gives 3 and -2.5 gives -2; the
        // low half is masked for the same sign-extension reason.
        val packed = (Math.round(vector.v1).toLong() shl 32) or (Math.round(vector.v2).toLong() and 0xffffffffL)
        IntOffset(packed)
      }
      25 -> {
        val packed = (entry as IntSize).packed
        AnimVector2((packed shr 32).toInt().toFloat(), (packed and 0xffffffffL).toInt().toFloat())
      }
      26 -> {
        val vector = entry as AnimVector2
        // Negative components are clamped to zero
        val round = Math.round(vector.v1)
        // For v1 = -0.6 the round is -1, so width becomes 0; for v2 = 3.4, height becomes 3.
        val width = if (round < 0) 0 else round
        val round1 = Math.round(vector.v2)
        val height = if (round1 >= 0) round1 else 0
        // Width goes into the high 32 bits and the masked height into the low 32 bits, the same
        // layout IntSize.packed produces.
        IntSize((height.toLong() and 0xffffffffL) or (width.toLong() shl 32))
      }
      27 -> {
        val bounds = entry as Bounds
        AnimVector4(bounds.left, bounds.top, bounds.right, bounds.bottom)
      }
      28 -> {
        val vector = entry as AnimVector4
        Bounds(vector.v1, vector.v2, vector.v3, vector.v4)
      }
      else -> (entry as AnimVector1).value
    }
  }
}

// The packed forms of the geometry values: x (or width) in the high 32 bits, y (or height) in the low.
private val DpOffset.packed: Long get() = packedValue
private val FloatPoint.packed: Long get() = packedValue
private val FloatSize.packed: Long get() = packedValue
private val IntOffset.packed: Long get() = packedValue
/**
 * Builds the packed form from width and height directly: width is shifted high and height is
 * masked low.
 */
private val IntSize.packed: Long get() = (width.toLong() shl 32) or (height.toLong() and 0xffffffffL)

/**
 * Reverses that layout: the arithmetic shift takes width from the high half, and toInt keeps only
 * the low 32 bits as height.
 */
private fun IntSize(packed: Long) = IntSize((packed shr 32).toInt(), packed.toInt())
