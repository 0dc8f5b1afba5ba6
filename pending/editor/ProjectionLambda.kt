/*
 * Supplies three shared one-argument functions, chosen by kind: drop a number to Unit, read a
 * ProjectionSource's value, or call its source's current().
 */
package editor

import kotlin.jvm.internal.Lambda

// Shared single-argument lambdas; kind selects what each one returns.
class ProjectionLambda(arity: Int, private val kind: Int) : Function1<Any?, Any?>, Lambda<Any?>(arity) {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            (p1 as Number).toLong()
            // Non-Number input throws at the cast; the converted Long is discarded.
            Unit
        }
        1 -> (p1 as ProjectionSource).value
        else -> (p1 as ProjectionSource).source.current()
    }

    companion object {
        val UNIT_IGNORING = ProjectionLambda(1, 0)
        val SELECT_VALUE = ProjectionLambda(1, 1)
        val SELECT_CURRENT = ProjectionLambda(1, 2)
    }
}
