package painter

import j3.j_2
import j3.l_2
import m2.j0_2
import u1.g_2

/**
 * A [Painter] that draws an image bitmap into the provided canvas.
 */
class BitmapPainter(
    private val image: g_2
) : Painter() {

    /**
     * These copies are updated only through the callbacks, which draw calls only when the values
     * change.
     */
    private var colorFilter: u1.m_2? = null

    /**
     * Width goes in the high 32 bits and height in the low 32, so a 200x100 image packs as (200
     * shl 32) or 100.
     */
    private val srcSize: Long = ((image.a.width.toLong() shl 32) or (image.a.height.toLong() and 0xffffffffL))

    /**
     * Fixed at 1, which toString shows as "Low".
     */
    private val filterQuality: Int = 1

    // Determines the size to use for drawing this painter
    private val packedSize: Long

    private var alpha: Float = 1f

    init {
        val width = (srcSize shr 32).toInt()
        val height = (srcSize and 0xffffffffL).toInt()
        // Throws IllegalArgumentException for a negative dimension or one larger than the image.
        if (width < 0 || height < 0 || width > image.a.width || height > image.a.height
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

    override fun setColorFilter(colorFilter: u1.m_2?) {
        this.colorFilter = colorFilter
    }

    override val intrinsicSize: Long
        get() = da.a_2.T(packedSize)

    override fun j0_2.drawContent() {
        val drawContext = g
        // Destination size is the scope's size rounded to whole pixels
        val dstSize = run {
            // Math.round maps 99.6 to 100 and 99.4 to 99.
            val x = Math.round(Float.fromBits((drawContext.g() shr 32).toInt()))
            val y = Math.round(Float.fromBits((drawContext.g() and 0xffffffffL).toInt()))
            ((x.toLong() shl 32) or (y.toLong() and 0xffffffffL))
        }

        w1.d_2.u(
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
        if (!j_2.a(0L, 0L)) return false
        if (!l_2.a(srcSize, other.srcSize)) return false
        if (filterQuality != other.filterQuality) return false

        return true
    }

    /**
     * Hashes the same fields equals compares; keep both in step when adding fields.
     */
    override fun hashCode(): Int {
        var result = image.hashCode() * 31
        result = r0.a_2.e(result, 31, 0L)
        result = r0.a_2.e(result, 31, srcSize)
        result = Integer.hashCode(filterQuality) + result
        return result
    }

    override fun toString(): String =
        "BitmapPainter(" +
            "image=$image, " +
            "srcOffset=${j_2.d(0L)}, " +
            "srcSize=${l_2.b(srcSize)}, " +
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
