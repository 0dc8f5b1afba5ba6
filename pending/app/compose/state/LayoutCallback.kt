/*
 * Callback whose kind picks one of three bodies, each casting the untyped owner, state and extra
 * fields to the types it needs, so a kind paired with other types fails with ClassCastException.
 * Kind 0 rejects self-reads and records StateObject reads; kinds 1 and 2 compute rounded integers
 * for `k2.v0_2` calls.
 */
package app.compose.state

import androidx.compose.runtime.snapshots.StateObject
import kotlin.math.min

class LayoutCallback(
    @JvmField val owner: Any?,
    @JvmField val state: Any?,
    @JvmField val extra: Any?,
    @JvmField val offset: Int,
    @JvmField val kind: Int,
) : (Any?) -> Unit {

    /**
     * Always builds kind 1; the trailing IntArray is stored as `extra`.
     */
    constructor(owner: Array<k2.w0_2>, state: c0.l0_2, offset: Int, extra: IntArray) :
        this(owner, state, extra, offset, 1)

    override fun invoke(captured: Any?) {
        when (kind) {
            0 -> {
                val holder = owner
                val tokens = state as j1.e_2
                val dependencies = extra as q.z_2
                if (captured === holder) error("A derived state calculation cannot read itself")
                if (captured is StateObject) {
                    // Keeps the shallowest nesting level at which this state object was read.
                    val deps = min(
                        tokens.a - offset,
                        dependencies.d(captured).let {
                            // A negative lookup index means no earlier entry, so Int.MAX_VALUE
                            // lets the new value win; e.g. `tokens.a` 5 and offset 2 give 3, which
                            // is kept when nothing is stored but loses to a stored 1.
                            if (it >= 0) dependencies.c[it] else Int.MAX_VALUE
                        },
                    )
                    dependencies.h(deps, captured)
                }
            }

            1 -> {
                val group = owner as Array<k2.w0_2>
                val caller = state as c0.l0_2
                val widths = extra as IntArray
                captured as k2.v0_2
                var i = 0
                for (element in group) {
                    element.i()
                    // Example: offset 100 and `element.h` 40 give width 60 and half 30, so a sign
                    // of -1, 0 or 1 yields 0, 30 or 60.
                    val width = offset - element.h
                    val total = width / 2f
                    val sign = caller.b.a
                    // `widths` is indexed in step with `group`, so it needs at least as many
                    // entries as `group` has elements.
                    val value = widths[i]
                    k2.v0_2.f(
                        captured,
                        element,
                        value,
                        Math.round((1 + sign) * total),
                    )
                    i++
                }
            }

            else -> {
                val owner = owner as i0.c1_2
                val state = state as k2.o0_2
                val extra = extra as k2.w0_2
                captured as k2.v0_2
                val child = owner.h
                val count = owner.g
                val constraints = owner.i
                val pin = owner.j.invoke() as i0.l2_2?
                val layout = i0.g1_2.l(
                    captured,
                    child,
                    constraints,
                    pin?.a,
                    state.layoutDirection == j3.m_2.Rtl,
                    extra.g,
                )
                count.a(z.q0_2.Horizontal, layout, offset, extra.g)
                // The value passed is the negated, rounded result of `count.a.d()`, followed by
                // zero.
                k2.v0_2.i(
                    captured,
                    extra,
                    Math.round(-count.a.d()),
                    0,
                )
            }
        }
    }
}
