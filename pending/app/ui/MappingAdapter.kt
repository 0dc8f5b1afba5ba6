package app.ui

import app.functions.Function1Action
import app.llm.LlmRepository2

/** Wraps [delegate] in a [Function1Action]; [kind] selects how the argument is passed on. */
class MappingAdapter(
    val delegate: Function1Action,
    val kind: Int,
) : Function1Action {
    /**
     * The repository is ignored; this constructor only selects kind 3.
     */
    @Suppress("unused")
    constructor(repository: LlmRepository2, delegate: Function1Action) : this(delegate, 3)

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                delegate.invoke((value as j3.l_2).a.toInt())
                return Unit
            }
            1 -> {
                val mapped = delegate.invoke(value as l1.k_2) as l1.f
                // The read-modify-write of l1.l_2.d holds the lock on l1.l_2.c so concurrent calls
                // don't lose updates.
                synchronized(l1.l_2.c) {
                    l1.l_2.d = l1.l_2.d.l(mapped.g())
                }
                return mapped
            }
            // Anything but a non-null Long throws here.
            2 -> return delegate.invoke(value as Long)
            else -> {
                // Lines without a "data:" prefix pass; otherwise the delegate decides, and a failure counts as a pass.
                val line = value as String
                val trimmed = line.trim().toString()
                // Surrounding whitespace is ignored, so "  data: x" still counts as prefixed.
                if (!trimmed.startsWith("data:")) return true
                val payload = trimmed.substringAfter("data:").trim().toString()
                // A non-Boolean result fails the cast inside runCatching, so it also counts as a
                // pass.
                return runCatching { delegate.invoke(payload) as Boolean }.getOrDefault(true)
            }
        }
    }
}
