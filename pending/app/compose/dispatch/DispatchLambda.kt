/*
 * Bundles eighteen single-argument behaviours into one Function1: the case index fixed at
 * construction selects a branch in invoke, and the captured target is cast to whatever that branch
 * expects. Each branch casts the incoming argument the same way, does its work and returns Unit, a
 * Boolean, a String, a Float or a built object. The branches format elements for collection and
 * map text, check a clip's MIME types, visit traversal nodes, draw a border, consume scroll
 * deltas, percent-encode bytes and build a serializer descriptor. Any state lives in the captured
 * targets, which several branches mutate, and any index above 17 falls into the final else branch.
 */
package app.compose.dispatch

import android.content.ClipDescription
import android.graphics.Path
import android.graphics.RectF

import app.compose.state.h2_2

import cb.r1_2

import app.ui.compose.q_2

import ja.n_2

import k2.w_2

import kotlin.jvm.internal.u_2
import kotlin.jvm.internal.y_2
import kotlin.math.ceil

import m2.d2_2

import app.coroutine.d0_2
import app.coroutine.l0_2
import app.coroutine.o0_2

import t.b1_2

import t0.k_2

import u1.c0_2
import u1.e0_2
import u1.j_2
import u1.l_2
import u1.o_2
import u1.s_2

import v.i1_2
import v.p

import z.h1_2
import z.o1_2
import z.z0_2

/**
 * Several single-argument lambdas sharing one class: [caseIndex] picks the body,
 * [target] is the captured value it works on.
 */
class DispatchLambda(@JvmField val caseIndex: Int, @JvmField val target: Any?) : Function1<Any?, Any?> {

    // The third argument is accepted and ignored.
    constructor(caseIndex: Int, target: Any?, extra: Any?) : this(caseIndex, target)

    /**
     * A case index paired with the wrong target or argument type fails at the first cast, so each
     * index must be built with the matching target.
     */
    override fun invoke(arg: Any?): Any? = when (caseIndex) {
        // Applies the argument function to the captured scope and throws its result away.
        0 -> {
            val scope = target as k0.a_2
            (arg as (Any?) -> Any?).invoke(scope)
            Unit
        }
        // Insists that the node is an o0.a_2, forwards its u field to the nested lambda held as
        // target, and answers true whatever that lambda returns.
        1 -> {
            val visitor = target as DispatchLambda
            val node = arg as d2_2
            if (node !is o0.a_2) {
                throw IllegalStateException("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
            }
            visitor.invoke(node.u)
            true
        }
        // The identity check lets a collection that contains itself print a placeholder instead of
        // recursing, and a null element prints "null" through Any?.toString.
        2 -> if (arg === target) "(this Collection)" else arg.toString()
        // Key and value are checked separately, so a map whose entry "a" maps to the map itself
        // renders as "a=(this Map)".
        3 -> (arg as Map.Entry<*, *>).let { "${it.key.let { if (it === target) "(this Map)" else it.toString() }}=${it.value.let { if (it === target) "(this Map)" else it.toString() }}" }
        // The argument is ignored, and a fresh q_2 is built from 10 and the captured target.
        4 -> q_2(10, target as p0.c_2)
        5 -> {
            (target as d0_2).a(arg as c3.g_2)
            Unit
        }
        // Returns the helper's result for the captured bounds, the root coordinates and the
        // incoming coordinates.
        6 -> {
            val menuState = target as l0_2
            val coordinates = arg as w_2
            // The state value is nullable, so t1.c_2.e stands in when nothing is stored.
            var bounds = menuState.A.x.value as t1.c_2?
            if (bounds == null) {
                bounds = t1.c_2.e
            }
            val rootCoordinates = menuState.y.d()
            // Missing root coordinates are reported through b0.b_2.d and then abort this call with
            // a7.w_2.
            if (rootCoordinates == null) {
                b0.b_2.d("Required value was null.")
                throw a7.w_2()
            }
            androidx.compose.foundation.text.contextmenu.modifier.a_2.d(bounds, rootCoordinates, coordinates)
        }
        7 -> {
            val mimeTypesProvider = target as o0_2
            // If the provider returns an empty list, any() is false, so nothing is accepted.
            val clipDescription: ClipDescription = (arg as q1.c_2).a.clipDescription
            // Accepted when any listed type is the wildcard or is offered by the clip.
            (mimeTypesProvider.invoke() as Iterable<w.a_2>).any { it == w.a_2.c || clipDescription.hasMimeType(it.a) }
        }
        // Passes the state's current e value and the state's f value, mapped through the shared
        // converter's i function, to the two-argument callback.
        8 -> {
            val onChange = target as (Any?, Any?) -> Any?
            val converter = t.c_2.j
            val state = arg as t.g_2
            onChange.invoke(state.e.value, (converter.i as (Any?) -> Any?).invoke(state.f))
            Unit
        }
        // Calls f(null) on the target and ignores the argument.
        9 -> {
            (target as ua.c_2).f(null)
            Unit
        }
        // Draws a border whose width is x on the captured node, choosing a strategy by outline
        // type, and keeps its path, bitmap and draw scope on the node's w holder between calls.
        10 -> {
            val borderNode = target as v.q_2
            val contentDrawScope = arg as r1.c_2
            val width = borderNode.x
            // Draws only when d() times x is non-negative and t1.e_2.b of the draw size is
            // positive; otherwise the outer else draws k_2(1) instead.
            if (contentDrawScope.d() * width >= 0f && t1.e_2.b(contentDrawScope.g.g()) > 0f) {
                // A width that j3.f.a treats as equal to zero becomes a one-pixel stroke;
                // otherwise the product is rounded up, e.g. 2.5 × 1.5 = 3.75 becomes 4.
                val targetScale = if (j3.f.a(borderNode.x, 0f)) 1f else ceil(contentDrawScope.d() * borderNode.x)
                val minDimension = t1.e_2.b(contentDrawScope.g.g())
                // The stroke is capped at half of t1.e_2.b's value rounded up, e.g. 5 gives
                // ceil(2.5) = 3, so min(4, 3) = 3 and inverseScale = 1.5.
                val maxScale = Math.min(targetScale, ceil(minDimension / 2))
                val inverseScale = maxScale / 2
                // Two floats packed into one long: high bits first value, low bits second value.
                val scaledOffset = (inverseScale.toRawBits().toLong() shl 32) or (inverseScale.toRawBits().toLong() and 0xffffffffL)
                // The packed size from g.g() is split the same way, and maxScale is taken off each
                // half; e.g. 100 and 40 with maxScale 3 give 97 and 37, repacked in the same
                // order.
                val insetWidth = Float.fromBits((contentDrawScope.g.g() shr 32).toInt()) - maxScale
                val insetHeight = Float.fromBits((contentDrawScope.g.g() and 0xffffffffL).toInt()) - maxScale
                val scaledSize = (insetHeight.toRawBits().toLong() and 0xffffffffL) or (insetWidth.toRawBits().toLong() shl 32)
                val doubleScale = maxScale * 2
                // True when twice the stroke exceeds t1.e_2.b's value; e.g. a value of 5 with
                // maxScale 3 gives 6 > 5.
                val allowNonIntegerBlur = doubleScale > t1.e_2.b(contentDrawScope.g.g())
                // The branch below is picked by the runtime type of the outline: c0_2, e0_2 or
                // anything else.
                val originalOutline = borderNode.z.a(contentDrawScope.g.g(), contentDrawScope.g.layoutDirection, contentDrawScope)
                when (originalOutline) {
                    is c0_2 -> {
                        val brush = borderNode.y
                        val outlinePath = originalOutline.e
                        // When the flag is set, the outline and brush go straight to h2_2 case 16
                        // and no bitmap is made.
                        if (allowNonIntegerBlur) {
                            contentDrawScope.a(h2_2(16, originalOutline, brush))
                        } else {
                            val bitmapConfig: Int
                            val colorFilter: u1.m_2?
                            if (brush != null) {
                                val tint = s_2.b(brush.e, 1f)
                                colorFilter = u1.m_2(5, tint)
                                bitmapConfig = 1
                            } else {
                                colorFilter = null
                                bitmapConfig = 0
                            }
                            // The rectangle's a, b, c and d fields are used as left, top, right
                            // and bottom throughout.
                            val originalRectangle = outlinePath.b()
                            val top = originalRectangle.b
                            val left = originalRectangle.a
                            // The holder and its path are created once and then reused; e() is
                            // called on the path before it is refilled each time.
                            if (borderNode.w == null) {
                                borderNode.w = v.m_2()
                            }
                            val pathHolder = borderNode.w!!
                            var borderPath = pathHolder.d
                            if (borderPath == null) {
                                borderPath = l_2.a()
                                pathHolder.d = borderPath
                            }
                            borderPath.e()
                            val rectLeft = originalRectangle.a
                            val rectBottom = originalRectangle.d
                            val rectRight = originalRectangle.c
                            val rectTop = originalRectangle.b
                            // A NaN edge is reported through l_2.b before the bounds are set on
                            // the cached RectF.
                            if (rectLeft.isNaN() || rectTop.isNaN() || rectRight.isNaN() || rectBottom.isNaN()) {
                                l_2.b("Invalid rectangle, make sure no value is NaN")
                            }
                            if (borderPath.b == null) {
                                borderPath.b = RectF()
                            }
                            val rectF = borderPath.b!!
                            // The bounds rectangle is added counter-clockwise, then combined with
                            // the outline path using op 0.
                            rectF.set(rectLeft, rectTop, rectRight, rectBottom)
                            val androidPath = borderPath.a
                            val addedRect = borderPath.b!!
                            androidPath.addRect(addedRect, Path.Direction.CCW)
                            borderPath.d(borderPath, outlinePath, 0)
                            val adjustedLayer = y_2()
                            // Layer sides are rounded up from the rectangle, e.g. left 0.5 and
                            // right 10.2 give ceil(9.7) = 10, packed with width high and height
                            // low.
                            val layerWidth = ceil(originalRectangle.c - left).toInt()
                            val adjustedLayerSize = (ceil(originalRectangle.d - top).toInt().toLong() and 0xffffffffL) or (layerWidth.toLong() shl 32)
                            val originalCaches = borderNode.w!!
                            var cacheBitmap = originalCaches.a
                            var originalCache = originalCaches.b
                            val currentConfig = if (cacheBitmap != null) u1.y_2(u1.h_2.d(cacheBitmap.a.config!!)) else null
                            val configMatches: Int
                            // A cached bitmap with config 0 counts as matching either request; any
                            // other config matches only when it equals bitmapConfig; no bitmap
                            // gives 0.
                            if (currentConfig == null || currentConfig.a != 0) {
                                val existingConfig = if (cacheBitmap != null) u1.y_2(u1.h_2.d(cacheBitmap.a.config!!)) else null
                                configMatches = if (existingConfig == null || bitmapConfig != existingConfig.a) 0 else 1
                            } else {
                                configMatches = 1
                            }
                            // Reuse the cached bitmap only if it is large enough and has a fitting config.
                            if (cacheBitmap == null || originalCache == null ||
                                Float.fromBits((contentDrawScope.g.g() shr 32).toInt()) > cacheBitmap.a.width ||
                                Float.fromBits((contentDrawScope.g.g() and 0xffffffffL).toInt()) > cacheBitmap.a.height ||
                                configMatches == 0
                            ) {
                                // A missing, too small or mismatched bitmap is replaced together
                                // with the o_2.a wrapper derived from it, and both are stored back
                                // in the holder.
                                cacheBitmap = o_2.f((adjustedLayerSize shr 32).toInt(), (adjustedLayerSize and 0xffffffffL).toInt(), bitmapConfig)
                                originalCaches.a = cacheBitmap
                                originalCache = o_2.a(cacheBitmap)
                                originalCaches.b = originalCache
                            }
                            // The draw scope is created once and kept in the holder.
                            var canvasDrawScope = originalCaches.c
                            if (canvasDrawScope == null) {
                                canvasDrawScope = w1.b_2()
                                originalCaches.c = canvasDrawScope
                            }
                            val drawContext = canvasDrawScope.h
                            val drawParams = canvasDrawScope.g
                            val layerSize = da.a_2.T(adjustedLayerSize)
                            val layoutDirection = contentDrawScope.g.layoutDirection
                            val drawScope: w1.d_2 = canvasDrawScope
                            // The scope's four parameters are saved, pointed at this layer while
                            // drawing, and restored afterwards, so the reused scope is left as it
                            // was.
                            val previousDensity = drawParams.a
                            val previousLayoutDirection = drawParams.b
                            val previousCanvas = drawParams.c
                            val previousSize = drawParams.d
                            drawParams.a = contentDrawScope
                            drawParams.b = layoutDirection
                            drawParams.c = originalCache
                            drawParams.d = layerSize
                            // Paired with originalCache.k() once drawing is done.
                            originalCache.n()
                            // Calls s0 with s_2.b over the whole layer from offset 0 before
                            // anything else is drawn.
                            w1.d_2.s0(drawScope, s_2.b, 0L, layerSize, 58)
                            // The negative translation puts the rectangle's top-left at the layer
                            // origin, and the outer finally undoes it even if a draw throws.
                            val translateLeft = -left
                            val translateTop = -top
                            (drawContext.h as b1_2).r(translateLeft, translateTop)
                            try {
                                // Strokes the outline at doubleScale width.
                                w1.d_2.n(drawScope, originalOutline.e, brush, 0f, w1.g_2(doubleScale, 0f, 0, 0, 30), 52)
                                val drawWidth = Float.fromBits((drawScope.g() shr 32).toInt())
                                // Each scale is (side + 1) / side, e.g. a width of 10 gives 1.1;
                                // the save and size restore in the inner finally undo it.
                                val scaleX = (drawWidth + 1) / Float.fromBits((drawScope.g() shr 32).toInt())
                                val scaleY = (Float.fromBits((drawScope.g() and 0xffffffffL).toInt()) + 1) /
                                    Float.fromBits((drawScope.g() and 0xffffffffL).toInt())
                                val pivot = drawScope.X()
                                val savedSize = drawContext.q()
                                drawContext.n().n()
                                try {
                                    (drawContext.h as b1_2).p(scaleX, scaleY, pivot)
                                    w1.d_2.n(drawScope, borderPath, brush, 0f, null, 28)
                                } finally {
                                    drawContext.n().k()
                                    drawContext.D(savedSize)
                                }
                            } finally {
                                (drawContext.h as b1_2).r(-translateLeft, -translateTop)
                            }
                            originalCache.k()
                            drawParams.a = previousDensity
                            drawParams.b = previousLayoutDirection
                            drawParams.c = previousCanvas
                            drawParams.d = previousSize
                            // Once the parameters are restored, the prepared bitmap goes into
                            // adjustedLayer and is drawn at the rectangle with the layer size and
                            // the optional filter.
                            cacheBitmap.a.prepareToDraw()
                            adjustedLayer.g = cacheBitmap
                            contentDrawScope.a(p(originalRectangle, adjustedLayer, adjustedLayerSize, colorFilter))
                        }
                    }
                    is e0_2 -> {
                        val brush = borderNode.y
                        val originalPath = originalOutline.e
                        // When n_2.E holds, the corner radius e, the inset offset and size, and a
                        // stroke of maxScale go to v.o_2.
                        if (n_2.E(originalPath)) {
                            val cornerRadius = originalPath.e
                            val stroke = w1.g_2(maxScale, 0f, 0, 0, 30)
                            contentDrawScope.a(v.o_2(allowNonIntegerBlur, brush, cornerRadius, inverseScale, maxScale, scaledOffset, scaledSize, stroke))
                        } else {
                            if (borderNode.w == null) {
                                borderNode.w = v.m_2()
                            }
                            val originalRoundRectPathHolder = borderNode.w!!
                            var borderPath = originalRoundRectPathHolder.d
                            if (borderPath == null) {
                                borderPath = l_2.a()
                                originalRoundRectPathHolder.d = borderPath
                            }
                            borderPath.e()
                            // Otherwise the round rect is added to the reused path, and without
                            // the flag it is combined with op 0 with a round rect inset by
                            // maxScale, each radius passed through jb.b_2.p0.
                            j_2.a(borderPath, originalPath)
                            if (!allowNonIntegerBlur) {
                                val outerPath = l_2.a()
                                val innerRight = originalPath.b() - maxScale
                                val innerBottom = originalPath.a() - maxScale
                                val topLeftRadius = jb.b_2.p0(originalPath.e, maxScale)
                                val topRightRadius = jb.b_2.p0(originalPath.f, maxScale)
                                val bottomLeftRadius = jb.b_2.p0(originalPath.h, maxScale)
                                val bottomRightRadius = jb.b_2.p0(originalPath.g, maxScale)
                                j_2.a(outerPath, t1.d_2(maxScale, maxScale, innerRight, innerBottom, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius))
                                borderPath.d(borderPath, outerPath, 0)
                            }
                            contentDrawScope.a(h2_2(15, borderPath, brush))
                        }
                    }
                    else -> {
                        val brush = borderNode.y
                        // With the flag, the border uses origin 0, the full size and style w1.f.b;
                        // without it, it uses the inset offset and size and a stroke of maxScale.
                        val topLeft = if (allowNonIntegerBlur) 0L else scaledOffset
                        val borderSize = if (allowNonIntegerBlur) contentDrawScope.g.g() else scaledSize
                        val style: w1.c_2 = if (allowNonIntegerBlur) w1.f.b else w1.g_2(maxScale, 0f, 0, 0, 30)
                        contentDrawScope.a(v.n_2(brush, topLeft, borderSize, style))
                    }
                }
            } else {
                contentDrawScope.a(k_2(1))
            }
        }
        // Once found.g is true it stays true and the node is not cast; the negation is returned,
        // so every call after the first hit yields false.
        11 -> {
            val found = target as u_2
            val node = arg as d2_2?
            val result = if (!found.g) (node as z0_2).u else true
            found.g = result
            !result
        }
        12 -> {
            // The callback A runs only while z_3 is set.
            val clickableNode = target as v.w_2
            if (clickableNode.z_3) {
                clickableNode.A.invoke()
            }
            Unit
        }
        13 -> {
            // Moves the stored value by the delta plus the carried remainder, clamps it to 0..d(),
            // and stores the rounded part while keeping the fraction in e.
            val scrollState = target as i1_2
            val delta = arg as Float
            val valueState = scrollState.a
            // E.g. value 100, delta 7.6 and remainder 0.3 give 107.9; within bounds, 8 is stored,
            // e becomes -0.1 and 7.6 is returned.
            val absolute = valueState.d() + delta + scrollState.e
            val clamped = da.a_2.l(absolute, 0f, scrollState.d.d().toFloat())
            val withinBounds = absolute == clamped
            val canConsume = clamped - valueState.d()

            val consumedInt = Math.round(canConsume)

            valueState.e(valueState.d() + consumedInt)

            // Avoid rounding errors by keeping the sub-pixel distance.

            scrollState.e = canConsume - consumedInt

            // At a limit, e.g. value 195 and delta 10 with maximum 200, only 5 is consumed and
            // returned.
            if (!withinBounds) {
                canConsume
            } else {
                delta
            }
        }
        // Replaces the path with the target's k when the V0 form of it is empty or matches some k
        // in w7.l_2.o; otherwise the path is kept, and a copy is built through w7.g_2.a.
        14 -> {
            val current = arg as w7.g_2
            val _path = current.c
            val slug = ja.m_2.V0(_path).toString()
            val _title = if (slug.isEmpty()) {
                true
            } else w7.l_2.o.any { it.k == slug }
            w7.g_2.a(current, false, target as w7.l_2, if (_title) (target as w7.l_2).k else _path, null, null, 25)
        }
        // Byte 32 becomes "%20"; a byte in neither w8.a_2.a nor w8.a_2.c is encoded through
        // w8.a_2.g; any other byte is appended as its character.
        15 -> { val stringBuilder = target as StringBuilder
            val byteValue = arg as Byte
            if (byteValue.toInt() == 32) {
                stringBuilder.append("%20")
            }

            else if (byteValue !in w8.a_2.a && byteValue !in w8.a_2.c) {
                stringBuilder.append(w8.a_2.g(byteValue))
            }

            else {
                stringBuilder.append(byteValue.toInt().toChar())
            }
            Unit
        }
        // Adds a "type" element and a "value" element whose descriptor name wraps the f() text of
        // the serializer's a in "kotlinx.serialization.Polymorphic<…>", then sets builder.b.
        16 -> {
            val serializer = target as ya.d_2
            val builder = arg as ab.a_2
            builder.a("type", r1_2.b)
            builder.a("value", rb.g_2.Q("kotlinx.serialization.Polymorphic<" + (serializer.a as kotlin.jvm.internal.e_2).f() + ">", ab.l_2.j, emptyArray<ab.g_2>()))
            builder.b = o9.q_2.g
            Unit
        }
        17 -> {
            // Always stores the coordinates; only while A is set does it compute P0 and, when that
            // is non-null and Q0 rejects it against B, set z_3 and call R0.
            val handleNode = target as h1_2
            val coordinates = arg as w_2
            val _node = handleNode.M
            _node.y = coordinates
            if (_node.A) {
                val startOffset = _node.P0()
                if (startOffset != null && !_node.Q0(_node.B, startOffset)) {
                    _node.z_3 = true
                    _node.R0()
                }
            }
            // A is cleared every time, so the check runs at most once each time A is set.
            _node.A = false
            Unit
        }
        else -> {
            // Any index not matched above reaches here and wraps element.c(k, offset.a, j) in a
            // new t1.b_2.
            val element = target as o1_2
            val offset = arg as t1.b_2
            t1.b_2(element.c(element.k, offset.a, element.j))
        }
    }
}
