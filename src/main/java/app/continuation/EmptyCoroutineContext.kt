/*
 * Represents a context with no elements: lookups find nothing, fold returns its initial value,
 * removing a key changes nothing, and adding a context yields that context unchanged.
 */
package app.continuation

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

public object EmptyCoroutineContext : CoroutineContext, Serializable {
    public override fun <E : Attribute> get(key: CoroutineContext.Key<E>): E? {
        return null
    }

    public override fun <R> fold(initial: R, operation: (R, Attribute) -> R): R {
        return initial
    }

    public override fun minusKey(key: Key2): CoroutineContext {
        return this
    }

    public override operator fun plus(context: CoroutineContext): CoroutineContext {
        return context
    }

    /**
     * Zero, so it adds nothing to any hash it is summed into.
     */
    public override fun hashCode(): Int {
        return 0
    }

    public override fun toString(): String {
        return "EmptyCoroutineContext"
    }
}
