/*
 * Stores a coroutine context as a chain of nodes, each holding its newest element and, in left,
 * the context that element was added to. Lookup, removal and equality walk the chain from the
 * newest element inward, while fold and toString visit elements oldest first. Where nothing
 * changes, plus and minusKey return existing instances instead of building new nodes.
 */
package app.continuation

import kotlin.coroutines.CoroutineContext
import java.io.Serializable

public class CombinedContext(public val element: Attribute, public val left: CoroutineContext) : CoroutineContext, Serializable {
    /**
     * Walks iteratively from the newest element inward and returns the first match; once left is
     * not a CombinedContext the lookup is handed to it. For CombinedContext(B, A), a lookup of A's
     * key is checked against B first, then asked of A.
     */
    public override fun <E : Attribute> get(key: CoroutineContext.Key<E>): E? {
        var result: CombinedContext? = this
        while (true) {
            var combined: CombinedContext = result!!
            var e: E? = combined.element[key]
            if (e != null) {
                return e
            }
            val next = combined.left
            if (next !is CombinedContext) {
                return next[key]
            }
            result = next
        }
    }

    public override fun <R> fold(initial: R, operation: (R, Attribute) -> R): R {
        // Folds left first, so operation sees the oldest element first and this node's element
        // last; recursion depth grows with the chain length.
        return operation.invoke(this.left.fold(initial, operation), this.element)
    }

    public override fun minusKey(key: Key2): CoroutineContext {
        val e: Attribute? = this.element[key]
        val left: CoroutineContext = this.left
        // Only this node's match is dropped, and left is returned without being searched.
        if (e != null) {
            return left
        }
        var newLeft: CoroutineContext = left.minusKey(key)
        // An unchanged left means the key was absent, so this node is reused as is.
        if (newLeft === left) {
            return this
        }
        // No node with an empty left is built; the element stands alone.
        if (newLeft === EmptyCoroutineContext) {
            return this.element
        }
        return CombinedContext(this.element, newLeft)
    }

    public override operator fun plus(context: CoroutineContext): CoroutineContext {
        if (context === EmptyCoroutineContext) {
            return this
        }
        return super.plus(context)
    }

    public override fun hashCode(): Int {
        // A plain sum does not depend on element order, in line with equals comparing elements by
        // key lookup.
        return this.left.hashCode() + this.element.hashCode()
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is CombinedContext) {
            // Counting starts at 2 because one node holds its element plus a non-combined left, so
            // CombinedContext(C, CombinedContext(B, A)) counts 3.
            var size: Int = 2
            var node0: CombinedContext = other
            var node1: CombinedContext?
            while (true) {
                val left0 = node0.left
                node1 = if (left0 is CombinedContext) left0 else null
                if (node1 == null) {
                    break
                }
                node0 = node1
                size += 1
            }
            var size0: Int = 2
            var node3: CombinedContext = this
            while (true) {
                val left1 = node3.left
                node1 = if (left1 is CombinedContext) left1 else null
                if (node1 == null) {
                    break
                }
                node3 = node1
                size0 += 1
            }
            if (size0 != size) return false
            // every element of this context must be present and equal in the other one
            var node: CombinedContext = this
            while (true) {
                var e: Attribute = node.element
                var otherEl: Attribute? = other[e.key]
                if (otherEl != e) return false
                val next = node.left
                if (next is CombinedContext) {
                    node = next
                } else {
                    // The innermost left is cast to an element and checked like the rest.
                    e = next as Attribute
                    otherEl = other[e.key]
                    return otherEl == e
                }
            }
        }
        return false
    }

    public override fun toString(): String {
        val sb = StringBuilder("[")
        sb.append(fold("") { acc, element -> if (acc.isEmpty()) element.toString() else "$acc, $element" })
        sb.append(']')
        return sb.toString()
    }
}

internal typealias Attribute = CoroutineContext.Element
internal typealias Key2 = CoroutineContext.Key<*>
