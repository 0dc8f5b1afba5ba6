/*
 * Paints a whole ImageBitmap, stretched to the size of the draw scope, as a Painter. It keeps the
 * image's width and height packed into one Long, with the width in the high 32 bits and the height
 * in the low 32. Painter.draw passes alpha and color-filter changes through setAlpha and
 * setColorFilter, which only store them. drawContent then reads those fields and hands everything
 * to the file-level drawBitmap helper. Equality and hashing depend on the image, the source size
 * and the filter quality, not on alpha or the color filter.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package painter

import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize

/**
 * A [Painter] that draws an image bitmap into the provided canvas.
 */
class BitmapPainter(
    private val image: ImageBitmap
) : Painter() {

    private var colorFilter: ColorFilter? = null

    /**
     * For a 640×480 image this is (640 shl 32) or 480. Masking the height with 0xffffffffL keeps a
     * negative Int from filling the high bits with sign bits.
     */
    private val srcSize: Long = ((image.width.toLong() shl 32) or (image.height.toLong() and 0xffffffffL))

    /**
     * Fixed at 1, which toString prints as Low. Drawing wraps it as FilterQuality(1).
     */
    private val filterQuality: Int = 1

    // Determines the size to use for drawing this painter
    private val packedSize: Long

    private var alpha: Float = 1f

    /**
     * Unpacks srcSize and rejects a width or height that is negative or larger than the image's,
     * before packedSize is assigned.
     */
    init {
        val width = (srcSize shr 32).toInt()
        val height = (srcSize and 0xffffffffL).toInt()
        if (width < 0 || height < 0 || width > image.width || height > image.height
        ) {
            throw
            IllegalArgumentException(
                "Failed requirement."
            )
        }
        packedSize = srcSize
    }

    override fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        this.colorFilter = colorFilter
    }

    /**
     * Turns the packed pixel size into a float Size and returns that Size's own packed Long.
     */
    override val intrinsicSize: Long
        get() = intSize(packedSize).toSize().packedValue

    override fun DrawScope.drawContent() {
        val drawContext = drawContext
        // Destination size is the scope's size rounded to whole pixels
        val dstSize = run {
            // Math.round on a Float returns an Int, so a width of 99.6 becomes 100.
            val x = Math.round(drawContext.size.width)
            val y = Math.round(drawContext.size.height)
            ((x.toLong() shl 32) or (y.toLong() and 0xffffffffL))
        }

        drawBitmap(
            // scope parameter
            this,
            // image parameter
            this@BitmapPainter.image,
            // srcSize parameter
            this@BitmapPainter.srcSize,
            // dstSize parameter
            dstSize,
            // alpha parameter
            this@BitmapPainter.alpha,
            // colorFilter parameter
            this@BitmapPainter.colorFilter,
            // filterQuality parameter
            this@BitmapPainter.filterQuality,
            // mask of the parameters left at their defaults
            328
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BitmapPainter) return false

        if (image != other.image) return false
        if (IntOffset.Zero != IntOffset.Zero) return false
        // Sizes are compared as IntSize values, so two painters with the same packed width and
        // height match here.
        if (intSize(srcSize) != intSize(other.srcSize)) return false
        if (filterQuality != other.filterQuality) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals checks, so equal painters produce equal hash codes.
        var result = image.hashCode() * 31
        result = 31 * result + IntOffset.Zero.hashCode()
        result = 31 * result + intSize(srcSize).hashCode()
        result = Integer.hashCode(filterQuality) + result
        return result
    }

    override fun toString(): String =
        "BitmapPainter(" +
            "image=$image, " +
            "srcOffset=${IntOffset.Zero}, " +
            "srcSize=${intSize(srcSize)}, " +
            "filterQuality=${
            when (filterQuality) {
                0 -> "None"
                1 -> "Low"
                2 -> "Medium"
                3 -> "High"
                else -> "Unknown"
            }
        }" +
            ")"
}

/**
 * Reverses the packing: the high 32 bits become the width and the low 32 bits the height, so (640
 * shl 32) or 480 gives IntSize(640, 480).
 */
private fun intSize(packed: Long) = IntSize((packed shr 32).toInt(), (packed and 0xffffffffL).toInt())

/** DrawScope.drawImage for the packed sizes above; [mask] names the parameters left at their defaults. */
private fun drawBitmap(
    scope: DrawScope, image: ImageBitmap, srcSize: Long, dstSize: Long, alpha: Float, colorFilter: ColorFilter?, filterQuality: Int, mask: Int
) = scope.drawImage(
    image, srcSize = intSize(srcSize), dstSize = intSize(dstSize), alpha = alpha, colorFilter = colorFilter,
    filterQuality = FilterQuality(filterQuality)
)
