package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Constraints
import app.ui.theme.AppColors
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Several small callbacks share this class: [kind] picks the body and
 * [payload] holds what that body captured.
 */
class ComposeLambda(
    val kind: Int,
    val payload: Any,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Makes the kind 7 callback; only the mutex is kept as payload, and waiter is not stored.
     */
    constructor(mutex: ua.c_2, waiter: ua.b_2) : this(7, mutex)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(a: Any?, b: Any?, c: Any?): Any? {
        return when (kind) {
            0 -> {
                // Shows only the given fraction of the content's height.
                val fraction = payload as () -> Float
                val scope = a as MeasureScope
                val measurable = b as Measurable
                val constraints = c as Constraints
                val placeable = measurable.measure(constraints)
                // The fraction is clamped to 0..1 before scaling. For example, 0.5 of a 301 px
                // child gives 150.5, which rounds to 151.
                val height = (fraction().coerceIn(0.0f, 1.0f) * placeable.height).roundToInt()
                scope.layout(placeable.width, height) { placeable.place(0, 0) }
            }
            1 -> {
                val words = payload as State<Int>
                val content: @Composable LazyItemScope.() -> Unit = {
                    RevisionRow(
                        "\u2014 in progress \u2014",
                        "${words.value} words \u00b7 current",
                        true,
                        null,
                    )
                }
                (content as (LazyItemScope, Composer, Int) -> Unit)(a as LazyItemScope, b as Composer, c as Int)
                Unit
            }
            2 -> {
                val message = payload as State<String?>
                val content: @Composable LazyItemScope.() -> Unit = {
                    ErrorLabel(message.value!!, AppColors.subtle)
                }
                (content as (LazyItemScope, Composer, Int) -> Unit)(a as LazyItemScope, b as Composer, c as Int)
                Unit
            }
            3 -> {
                // Measures with the minimum size pulled into the incoming constraints.
                val size = payload as i0.k2_2
                val scope = a as MeasureScope
                val measurable = b as Measurable
                val constraints = c as Constraints
                // Width sits in the high 32 bits and height in the low 32, so 0x0000006400000032
                // means 100 by 50. Each is coerced into the incoming range so the minimum never
                // passes the maximum.
                val minSize = size.f
                val placeable = measurable.measure(
                    constraints.copy(
                        minWidth = (minSize shr 32).toInt()
                            .coerceIn(constraints.minWidth, constraints.maxWidth),
                        minHeight = (minSize and 0xffffffffL).toInt()
                            .coerceIn(constraints.minHeight, constraints.maxHeight),
                    ),
                )
                scope.layout(placeable.width, placeable.height) { placeable.place(0, 0) }
            }
            4 -> {
                (payload as o0.g_2).invoke(a as Throwable)
                Unit
            }
            5 -> {
                val manager = payload as s0.m_2
                var start = a as Int
                var end = b as Int
                val relativeToOriginal = c as Boolean
                // Offsets that are not relative to the original are first mapped through B.i, and
                // the comparison uses the mapped values.
                if (!relativeToOriginal) {
                    start = manager.B.i(start)
                }
                if (!relativeToOriginal) {
                    end = manager.B.i(end)
                }
                var handled = false
                if (manager.z) {
                    val selection = manager.x.b
                    // The current selection packs start in the high 32 bits and end in the low 32.
                    // A matching range changes nothing and returns false.
                    if (start != (selection shr 32).toInt() || end != (selection and 0xffffffffL).toInt()) {
                        // Out-of-range offsets reset C and still return false.
                        if (min(start, end) >= 0 && max(start, end) <= manager.x.a.h.length) {
                            if (!relativeToOriginal && start != end) {
                                manager.C.h(true)
                            } else {
                                manager.C.s(false)
                                manager.C.p(i0.a1_2.None)
                            }
                            manager.y.v.invoke(TextFieldValue(manager.x.a, TextRange(start, end), null))
                            handled = true
                        } else {
                            manager.C.s(false)
                            manager.C.p(i0.a1_2.None)
                        }
                    }
                }
                handled
            }
            6 -> {
                val node = payload as s0.t0_2
                val start = a as Int
                val end = b as Int
                val relativeToOriginal = c as Boolean
                val text = if (relativeToOriginal) node.w.a.c() else node.w.d()
                val selection = text.j
                var handled = false
                // Unlike kind 5, this returns true whenever z holds and the range fits, even when
                // the selection is already the same.
                if (node.z && min(start, end) >= 0 && max(start, end) <= text.i.length) {
                    if (start != (selection shr 32).toInt() || end != (selection and 0xffffffffL).toInt()) {
                        val range = TextRange(start, end)
                        if (!relativeToOriginal && start != end) {
                            node.y.v(t0.f0_2.Selection)
                        } else {
                            node.y.v(t0.f0_2.None)
                        }
                        // Ranges relative to the original go to k, and all others go to j.
                        if (relativeToOriginal) {
                            node.w.k(range)
                        } else {
                            node.w.j(range)
                        }
                    }
                    handled = true
                }
                handled
            }
            7 -> {
                val mutex = payload as ua.c_2
                // Field g is cleared before f is called.
                ua.c_2.g.set(mutex, null)
                mutex.f(null)
                Unit
            }
            8 -> {
                (payload as ua.g_2).b()
                Unit
            }
            else -> {
                // Covers kind 9 and any other value; a and c are ignored.
                val callback = payload as (t1.b_2) -> Unit
                val change = b as g2.u_2
                callback.invoke(t1.b_2(change.c))
                Unit
            }
        }
    }
}
