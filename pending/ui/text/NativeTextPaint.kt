/*
 * Keeps a TextPaint in step with text style attributes while skipping repeated work. Each setter
 * compares its input with a field caching the last applied value and returns early on a match, so
 * these fields must change only through the setters. Solid colours and shader brushes exclude each
 * other: applying one clears the other's cached fields, so the next call of the other kind takes
 * effect. Stroke settings and native colours go through a PaintWrapper created on first use.
 */
package ui.text

import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import app.compose.state.ComposeRuntime
import app.compose.state.ComposeState
import app.library.PaintWrapper
import colors.withAlpha
import drawing.DrawStyle
import drawing.Fill
import drawing.Stroke
import geometry.ShaderSize
import graphics.Brush
import graphics.Color
import graphics.ShaderBrush
import graphics.Shadow
import graphics.TextColorSpec
import text.decoration.TextDecoration

/** TextPaint extended to carry the cache-affecting TextStyle attrs. */
class NativeTextPaint : TextPaint {

    @JvmField var textDecoration: TextDecoration? = null
    /**
     * Last colour passed to setNativeColor; it starts at 0, so a first call with 0 is skipped.
     */
    @JvmField var color: Int = 0
    @JvmField var shadow: Shadow? = null
    @JvmField var solidColor: Color? = null
    @JvmField var brush: Brush? = null
    @JvmField var shaderState: ComposeState<Shader>? = null
    @JvmField var shaderSize: ShaderSize? = null
    @JvmField var drawStyle: DrawStyle? = null
    @JvmField var nativePaint: PaintWrapper? = null

    /** Native paint companion; created on demand, reused thereafter. */
    val nativePaint_: PaintWrapper
        get() = nativePaint ?: PaintWrapper(this).also { nativePaint = it }

    constructor(flags: Int) : super(flags)

    /** Applies [c] to the native paint when it differs from the cached value. */
    fun setNativeColor(c: Int) {
        if (c == color) return
        nativePaint_.setColor(c)
        color = c
    }

    fun setBrush(toBrush: Brush?, size: Long, scope: Float) {
        when (toBrush) {
            null -> {
                shaderState = null
                brush = null
                shaderSize = null
                setShader(null)
            }

            is TextColorSpec -> {
                setSolidColor(toBrush.color.withAlpha(scope))
            }

            is ShaderBrush -> {
                // The shader is rebuilt when the brush is a different one or the size differs from
                // the cached one, so the same brush with a new size still rebuilds; otherwise the
                // existing shader state is read again.
                val toShaderBrush = this.brush
                // 9205357640488583168L is the packed size that is never used to build a shader.
                val rebuildShader = (toShaderBrush != toBrush ||
                        shaderSize?.let { ShaderSize.isSame(it.packedValue, size) } != true) &&
                        size != 9205357640488583168L
                if (rebuildShader) {
                    brush = toBrush
                    shaderSize = ShaderSize(size)
                    shaderState = ComposeRuntime.createState(ShaderFactory(toBrush, size))
                }
                val nativePaint = nativePaint_
                val shader = shaderState?.value
                nativePaint.shader = shader
                nativePaint.paint.setShader(shader)
                // Clearing the solid colour keeps a later setSolidColor call with the earlier
                // colour from being skipped.
                solidColor = null
                SubscriptionStore.applyAlpha(this, scope)
            }
        }
    }

    fun setSolidColor(packed: Long) {
        val current = solidColor
        if (current != null && Color.isSame(current.value, packed)) return
        // A packed value of 16 leaves the paint unchanged.
        if (packed == 16L) return
        solidColor = Color(packed)
        setColor(Brush.toArgb(packed))
        // With the brush cleared, the next ShaderBrush differs from the cached null brush and
        // builds its shader again.
        brush = null
        shaderState = null
        shaderSize = null
        setShader(null)
    }

    fun setDrawStyle(newStyle: DrawStyle?) {
        if (newStyle == null) return
        if (drawStyle == newStyle) return
        drawStyle = newStyle
        when (newStyle) {
            Fill -> {
                style = Paint.Style.FILL
            }

            is Stroke -> {
                nativePaint_.setStyle(1)
                nativePaint_.paint.setStrokeWidth(newStyle.width)
                nativePaint_.paint.setStrokeMiter(newStyle.miter)
                nativePaint_.setStrokeCap(newStyle.cap)
                nativePaint_.setStrokeJoin(newStyle.join)
                nativePaint_.paint.setPathEffect(null)
            }
        }
    }

    fun setShadow(shadow: Shadow?) {
        shadow ?: return
        if (this.shadow == shadow) return
        this.shadow = shadow
        if (shadow == Shadow.None) {
            clearShadowLayer()
            return
        }
        // Android's setShadowLayer removes the shadow when the radius is zero, so a sharp shadow
        // uses the smallest positive float instead.
        val radius = if (shadow.blurRadius == 0.0f) Float.MIN_VALUE else shadow.blurRadius
        // The offset packs x in the high 32 bits and y in the low 32 bits, each as float bits.
        val dx = Float.fromBits((shadow.offset shr 32).toInt())
        val dy = Float.fromBits((shadow.offset and 0xffffffffL).toInt())
        val colorInt = Brush.toArgb(shadow.color)
        setShadowLayer(radius, dx, dy, colorInt)
    }

    fun setTextDecoration(decoration: TextDecoration?) {
        decoration ?: return
        if (textDecoration == decoration) return
        textDecoration = decoration
        // Bit 1 of the mask turns on underline and bit 2 turns on strikethrough; both can be set
        // at once, and a mask with neither turns both off.
        isUnderlineText = (decoration.mask or 1) == decoration.mask
        isStrikeThruText = (decoration.mask or 2) == decoration.mask
    }
}
