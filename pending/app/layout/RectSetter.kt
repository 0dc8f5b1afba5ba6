/*
 * Forwards a four-edge box to the owner's engine under a fixed index, allocating a new Rect on
 * every call.
 */
package app.layout

import android.graphics.Rect

internal class RectSetter(
    private val owner: LayoutContext,
    private val index: Int,
) : (Int, Int, Int, Int) -> Unit {
    override fun invoke(left: Int, top: Int, right: Int, bottom: Int) {
        val engine = owner.engine
        val node = owner.node
        engine.setRect(node, index, Rect(left, top, right, bottom))
    }
}
