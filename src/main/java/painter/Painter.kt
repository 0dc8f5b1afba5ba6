package painter

import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.ColorFilter

/**
 * Base class for content that draws itself into a [DrawScope] scope with an alpha
 * and a color filter.
 */
abstract class Painter {

	private var alpha: Float = 1.0f
	private var colorFilter: ColorFilter? = null
	private var layoutDirection: LayoutDirection = LayoutDirection.Ltr

	/**
	 * Draws the content at [size]. The new [alpha] and [colorFilter] are only
	 * handed on when they differ from the previous ones. While drawing, the
	 * scope is inset so that its size shrinks to [size].
	 *
	 * @see drawContent
	 */
	fun DrawScope.draw(
		size: Long,
		alpha: Float,
		colorFilter: ColorFilter?
	) = with(this) {
		val drawContext = drawContext
		// Values are cached so setAlpha and setColorFilter run only on a change.
		if (this@Painter.alpha != alpha) {
			this@Painter.setAlpha(alpha)
			this@Painter.alpha = alpha
		}
		if (this@Painter.colorFilter != colorFilter) {
			this@Painter.setColorFilter(colorFilter)
			this@Painter.colorFilter = colorFilter
		}
		if (this@Painter.layoutDirection != layoutDirection) {
			this@Painter.layoutDirection = layoutDirection
		}
		// Sizes are packed with width float bits in the high 32 bits and height in the low 32. A
		// 100x50 scope drawn at 80x40 gives insets of 20 and 10.
		val insetRight = drawContext.size.width - Float.fromBits((size shr 32).toInt())
		val insetBottom = drawContext.size.height - Float.fromBits((size and 0xffffffffL).toInt())
		drawContext.transform.inset(0.0f, 0.0f, insetRight, insetBottom)
		// The finally block undoes the inset even if drawContent throws, so the scope keeps its
		// original size for later drawing.
		try {
			// Nothing is drawn at zero alpha or at a non-positive width or height, but the inset
			// is still reversed.
			if (alpha > 0.0f && Float.fromBits((size shr 32).toInt()) > 0.0f && Float.fromBits((size and 0xffffffffL).toInt()) > 0.0f)
				drawContent()
		} finally {
			drawContext.transform.inset(-0.0f, -0.0f, -insetRight, -insetBottom)
		}
	}

	/**
	 * Paints the content into the provided draw scope.
	 */
	abstract fun DrawScope.drawContent()

	/**
	 * Callback to configure the alpha when it is used to render the content.
	 */
	abstract fun setAlpha(alpha: Float)

	/**
	 * Callback to configure the color filter when it is used to render the content.
	 */
	abstract fun setColorFilter(colorFilter: ColorFilter?)

	/**
	 * Intrinsic size of the [Painter].
	 */
	abstract val intrinsicSize: Long

	var owner: Paint? = null
}
