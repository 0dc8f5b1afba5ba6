/*
 * Produces a context-menu value on demand, and the kind fixed at construction chooses which one.
 * Kinds 0 and 1 ask owner.observer to run a builder under a named key with an invalidation
 * callback, then read the result from a Ref that DispatchLambda kind 0 fills. The builder for kind
 * 1 is itself a kind-2 BuilderSupplier, which converts the owner's current coordinates through
 * converter.
 */
package app.textmenu

import k2.w_2
import kotlin.jvm.internal.Ref

class BuilderSupplier(
    val owner: ContextMenuState,
    val converter: p0.e_2,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val onDataInvalidated = owner.onDataInvalidated
                val builder = ab.h_2(15, converter)
                val result = Ref.ObjectRef<Any?>()
                owner.observer.c("dataBuilder", onDataInvalidated, DispatchLambda(0, result, builder))
                // This throws when the observer returned without running the lambda, because the
                // Ref was then never set.
                val data = result.element
                    ?: throw UninitializedPropertyAccessException("lateinit property result has not been initialized")
                return data as l0.c_2
            }
            1 -> {
                val onPositionInvalidated = owner.onPositionInvalidated
                val positioner = BuilderSupplier(owner, converter, 2)
                val result = Ref.ObjectRef<Any?>()
                owner.observer.c("positioner", onPositionInvalidated, DispatchLambda(0, result, positioner))
                val position = result.element
                    ?: throw UninitializedPropertyAccessException("lateinit property result has not been initialized")
                return position as t1.c_2
            }
            else -> {
                val coordinates = owner.coordinatesProvider.invoke() as w_2
                return converter.C(coordinates).i(coordinates.Q(0L))
            }
        }
    }
}
