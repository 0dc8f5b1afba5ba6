package editor

import app.layout.LayoutTarget
import app.layout.TextLayouts

class CaretPositioner {
    // Key and value of the last stored result.
    private var cachedKey: Int
    private var cachedValue = 0f
    private val extent: Any

    constructor(metric: Int, extent: FloatSuspendLambda) {
        cachedKey = metric
        this.extent = extent
    }

    constructor(extent: LayoutTarget) {
        this.extent = extent
        // Keys are never negative for offsets of zero or more, so -1 never matches before the
        // first store.
        cachedKey = -1
    }

    // The key is the offset times four plus a code for the line-edge and fallback flags;
    // a result is stored only when horizontal is set.
    fun lineOffset(offset: Int, vertical: Boolean, horizontal: Boolean, fallbacks: Boolean): Float {
        // Throws ClassCastException if this was built with the FloatSuspendLambda constructor.
        val layout = extent as LayoutTarget
        val atLineStart = if (vertical) {
            val row = TextLayouts.findLine(layout.layout, offset, vertical)
            val start = layout.layout.getLineStart(row)
            val end = layout.lineEnd(row)
            offset == start || offset == end
        } else false
        // Offset 5 with fallbacks set and at a line edge gives 5 * 4 + 0 = 20. Codes stay below 4,
        // so different offsets never share a key.
        val key = offset * 4 + (if (fallbacks) (if (atLineStart) 0 else 1) else (if (atLineStart) 2 else 3))
        // A hit skips the layout call. When vertical is false, atLineStart is false, giving code 1
        // or 3.
        if (cachedKey == key) return cachedValue
        val value = if (fallbacks) layout.horizontalPosition(offset, vertical) else layout.verticalPosition(offset, vertical)
        if (horizontal) {
            cachedKey = key
            cachedValue = value
        }
        return value
    }

    // Adds the lambda's result for the given amount to the accumulated value.
    suspend fun accumulateHeight(totalHeight: Float) {
        // Throws ClassCastException if this was built with the LayoutTarget constructor.
        cachedValue += (extent as FloatSuspendLambda).invoke(totalHeight)
    }

}
