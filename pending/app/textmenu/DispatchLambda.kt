/*
 * Runs one of many small actions chosen by kind, reading its inputs from payload and state, so
 * that a single class can serve as many different callbacks. Kinds 0 and 13 store a computed value
 * into a Ref that the caller reads afterwards. Kinds 4 to 6 handle HTTP/2 listener dispatch and
 * settings changes, and kind 5 schedules kind 6. The remaining kinds invoke a menu item's action,
 * pass a TextClassification with a Context, call into a vault, replace line breaks in text,
 * compute a handle position, extract a URL path or build a value from a serializer.
 */
package app.textmenu

import android.content.Context
import android.view.textclassifier.TextClassification
import app.compose.state.j1_2
import app.compose.state.v0_2
import app.vault.VaultRepository
import app.ui.j0_2
import java.io.IOException
import k2.u0_2
import kotlin.jvm.internal.Ref
import n2.n1_2
import n2.z1_2
import nb.a0_2
import nb.w_2
import app.coroutine.b1_2
import app.coroutine.d1_2
import app.coroutine.e0_2
import app.coroutine.f0_2
import app.coroutine.t0_2
import t0.c0_2
import w0.z0_2
import app.http.i0_2
import app.convert.l0_2

class DispatchLambda(
    val kind: Int,
    val payload: Any?,
    val state: Any?,
) : () -> Any? {

    /**
     * The argument order differs from the primary constructor: state comes first, then the Ref,
     * then kind. Kind 5 uses this constructor to build kind 6, with the connection as state and
     * the merged settings Ref as payload.
     */
    constructor(state: Any?, payload: Ref.ObjectRef<*>, kind: Int) : this(kind, payload, state)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (payload as Ref.ObjectRef<Any?>).element = (state as Function0<*>).invoke()
                Unit
            }
            1 -> {
                val offset = rb.g_2.m0((payload as p0.e_2).a0((state as Function0<*>).invoke() as k2.w_2))
                j3.j_2(offset)
            }
            2 -> {
                val item = payload as l0.d_2
                val session = state as l0.g_2
                item.d.invoke(session)
                Unit
            }
            3 -> {
                g6.a_2.k(payload as Context, state as TextClassification)
                Unit
            }
            4 -> {
                val connection = payload as nb.o_2
                val stream = state as w_2
                try {
                    // An IOException from the listener is logged, and the stream is closed with
                    // PROTOCOL_ERROR. An IOException from that close is dropped, so nothing
                    // escapes this task.
                    connection.g.b(stream)
                } catch (e: IOException) {
                    qb.e_2.a.j(4, "Http2Connection.Listener failure for " + connection.i, e)
                    try {
                        stream.c(nb.b_2.PROTOCOL_ERROR, e)
                    } catch (ignored: IOException) {
                    }
                }
                Unit
            }
            5 -> {
                val reader = payload as j0_2
                val settings = state as a0_2
                val merged = Ref.ObjectRef<Any?>()
                val connection = reader.i as nb.o_2
                var delta = 0L
                var streamsToNotify: Array<w_2>? = null
                // The locks are taken as connection.C first, then connection; other code that
                // takes both in the reverse order could deadlock. C stays held while the merged
                // settings go to C.a, which keeps that call ordered with the update of x.
                synchronized(connection.C) {
                    synchronized(connection) {
                        val previous = connection.x
                        val combined = a0_2()
                        combined.b(previous)
                        combined.b(settings)
                        merged.element = combined
                        // delta is the change in a() between the old and the merged settings;
                        // going from 65535 to 1048576 gives 983041, and a drop gives a negative
                        // delta.
                        delta = combined.a().toLong() - previous.a()
                        if (delta != 0L && !connection.h_3.isEmpty()) {
                            // Streams are copied into an array only when delta is non-zero and
                            // some streams exist, so that they can be adjusted after both locks
                            // are released.
                            streamsToNotify = connection.h_3.values.toTypedArray()
                        }
                        connection.x = merged.element as a0_2
                        // Listener notification is queued on connection.p as kind 6 with no delay,
                        // rather than being made while the locks are held.
                        jb.d_2.c(connection.p, connection.i + " onSettings", 0L, DispatchLambda(connection, merged, 6), 6)
                    }
                    try {
                        connection.C.a(merged.element as a0_2)
                    } catch (e: IOException) {
                        val errorCode = nb.b_2.PROTOCOL_ERROR
                        connection.a(errorCode, errorCode, e)
                    }
                }
                val streams = streamsToNotify
                if (streams != null) {
                    for (stream in streams) {
                        synchronized(stream) {
                            // Each stream's e shifts by delta under that stream's own monitor, and
                            // waiters are woken only when delta is positive.
                            stream.e += delta
                            if (delta > 0L) {
                                (stream as Object).notifyAll()
                            }
                        }
                    }
                }
                Unit
            }
            6 -> {
                val connection = state as nb.o_2
                val merged = payload as Ref.ObjectRef<*>
                connection.g.a(connection, merged.element as a0_2)
                Unit
            }
            7 -> {
                val holder = state as j6.f
                val vaultRef = payload as Ref.ObjectRef<*>
                (holder.h as o8.c_2).q()
                val vault = vaultRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property vault has not been initialized")
                (vault as VaultRepository).l()
                Unit
            }
            8 -> {
                val node = payload as s0.l0_2
                val direction = state as Ref.IntRef
                node.z_3.d()
                // Returns multiplier times the stored value and flips the stored value's sign for
                // the next call. multiplier is 2 unless node.t is set and the z1_2 from m2.f.i
                // reports a(). With 1 stored and multiplier 2, successive calls yield 2, -2, 2.
                val multiplier = if (!node.t || !(m2.f.i(node, n1_2.t) as z1_2).a()) 2 else 1
                val previous = direction.element
                direction.element = previous * -1
                multiplier * previous
            }
            9 -> {
                val canvasState = payload as c0_2
                val node = state as t0_2
                if (!canvasState.e) {
                    val focusNode = node.E
                    if (focusNode.t) {
                        s1.w_2.T0(focusNode.B)
                    }
                }
                Unit
            }
            10 -> {
                val textState = payload as d1_2
                val filter = state as f0_2
                val text = textState.a.c()
                val style = textState.d.value as e0_2
                val offsetMapping = v0_2(2, false)
                val builder = StringBuilder()
                var changed = false
                var index = 0
                while (index < text.i.length) {
                    val codePoint = Character.codePointAt(text, index)
                    // a line feed becomes a space, a carriage return a zero-width no-break space
                    val replacement = when (codePoint) {
                        10 -> 32
                        13 -> 65279
                        else -> codePoint
                    }
                    val charCount = Character.charCount(codePoint)
                    if (replacement != codePoint) {
                        // Codes 10 and 13 and their replacements are each one char, so
                        // builder.length equals the source index here and every recorded edit
                        // keeps its length. For "a\nb" the edit covers 1..2 with length 1, and the
                        // text becomes "a b".
                        offsetMapping.i(builder.length, builder.length + charCount, Character.charCount(replacement))
                        changed = true
                    }
                    builder.appendCodePoint(replacement)
                    index += charCount
                }
                val transformed = builder.toString()
                // Text with no replacements keeps the original object, so the identity check below
                // returns null to signal that nothing changed.
                val sequence: CharSequence = if (changed) transformed else text
                var result: Any? = null
                if (sequence !== text) {
                    // The selection and any composition range are remapped through offsetMapping
                    // and style, so that they refer to positions in the transformed string.
                    val selection = f0_2.b(text.j, offsetMapping, style)
                    var composition: l0_2? = null
                    val compositionRange = text.k
                    if (compositionRange != null) {
                        composition = l0_2(f0_2.b(compositionRange.a, offsetMapping, style))
                    }
                    val transformedText = r0.c_2(sequence, selection, composition, null, null, null, 56)
                    result = b1_2(transformedText, offsetMapping)
                }
                result
            }
            11 -> {
                (payload as oa.i_2).n(state as Float?)
                Unit
            }
            12 -> {
                val node = payload as v.l_2
                val scope = state as m2.j0_2
                node.A = node.v.a(scope.g.g(), scope.layoutDirection, scope)
                Unit
            }
            13 -> {
                @Suppress("UNCHECKED_CAST")
                (payload as Ref.ObjectRef<Any?>).element = m2.f.i(state as v.c0_2, u0_2.a)
                Unit
            }
            14 -> {
                val client = state as s7.w_2
                val requestRef = payload as Ref.ObjectRef<*>
                val handler = client.a
                val request = requestRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property request has not been initialized")
                handler.k(request as v7.a0_2, null)
                Unit
            }
            15 -> {
                val manager = payload as z0_2
                val size = ((state as j1_2).value as j3.l_2).a
                // position keeps the unspecified value unless all of these hold: there is a
                // handle, the displayed text is non-empty, r holds a value mapping to case 1, 2 or
                // 3, and a layout result with untransformed text exists.
                val handle = manager.i()
                // packed unspecified offset
                var position = 9205357640488583168L
                if (handle != null) {
                    val handlePosition = handle.a
                    val displayedText = manager.l()
                    if (displayedText != null && displayedText.h.length != 0) {
                        val dragging = manager.r.value as i0.z0_2?
                        val switchIndex = if (dragging == null) {
                            -1
                        } else {
                            w0.b1_2.`$SwitchMap$i0$z0_2`[dragging.ordinal]
                        }
                        if (switchIndex != -1) {
                            val packedOffset: Long
                            // m().b packs two ints: cases 1 and 2 take the high 32 bits, and case
                            // 3 takes the low 32 bits. For 0x0000000500000009 that gives 5 or 9.
                            if (switchIndex != 1 && switchIndex != 2) {
                                if (switchIndex != 3) {
                                    throw a7.w_2()
                                }
                                packedOffset = manager.m().b and 0xffffffffL
                            } else {
                                packedOffset = manager.m().b shr 32
                            }
                            val rawOffset = packedOffset.toInt()
                            val layoutState = manager.d
                            if (layoutState != null) {
                                val layoutResult = layoutState.d()
                                if (layoutResult != null) {
                                    val currentLayoutState = manager.d
                                    if (currentLayoutState != null) {
                                        val untransformedText = currentLayoutState.a.a
                                        if (untransformedText != null) {
                                            // The raw offset goes through manager.b.k and is
                                            // clamped to 0..length of the untransformed text
                                            // before its line is looked up.
                                            val transformedOffset = da.a_2.m(manager.b.k(rawOffset), 0, untransformedText.h.length)
                                            val handleX = Float.fromBits((layoutResult.d(handlePosition) shr 32).toInt())
                                            val textLayout = layoutResult.a
                                            val paragraph = textLayout.b
                                            val line = paragraph.d(transformedOffset)
                                            val lineLeft = textLayout.d(line)
                                            val lineRight = textLayout.e(line)
                                            // handleX, the high float of the handle's layout
                                            // position, is clamped into the line's horizontal
                                            // span. Both min and max are taken because lineLeft
                                            // may exceed lineRight.
                                            val clampedX = da.a_2.l(handleX, Math.min(lineLeft, lineRight), Math.max(lineLeft, lineRight))
                                            // The position is kept when size is zero or when
                                            // handleX is within half of size's high int of the
                                            // clamped x. With 100 there, handleX 260 and clamped
                                            // 200 differ by 60, which is over 50, so position
                                            // stays unspecified.
                                            if (j3.l_2.a(size, 0L)
                                                || !(Math.abs(handleX - clampedX) > (size shr 32).toInt() / 2)) {
                                                val lineTop = paragraph.f(line)
                                                // centerY lies midway between f(line) and b(line);
                                                // for example, 20 and 40 give 30.
                                                val centerY = (paragraph.b(line) - lineTop) / 2 + lineTop
                                                // clampedX's float bits go into the high 32 bits and
                                                // centerY's into the low 32 bits, the same layout
                                                // read from the handle position above.
                                                position = (clampedX.toRawBits().toLong() shl 32) or
                                                    (centerY.toRawBits().toLong() and 0xffffffffL)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                t1.b_2(position)
            }
            16 -> {
                val segments = payload as ArrayList<*>
                val url = state as i0_2
                val fullUrl = url.k
                var path = ""
                // An empty segments list gives the empty string without scanning the URL.
                if (!segments.isEmpty()) {
                    val start = ja.m_2.A0(fullUrl, '/', url.m.g.length + 3, 4)
                    if (start != -1) {
                        val end = ja.m_2.C0(fullUrl, charArrayOf('?', '#'), start, false)
                        path = if (end == -1) {
                            fullUrl.substring(start)
                        } else {
                            fullUrl.substring(start, end)
                        }
                    }
                }
                path
            }
            else -> {
                val serialName = payload as String
                val serializer = state as ya.f
                rb.g_2.P(serialName, ab.c_2.k, arrayOf<ab.g_2>(), ya.e_2(serializer, 0))
            }
        }
    }
}
