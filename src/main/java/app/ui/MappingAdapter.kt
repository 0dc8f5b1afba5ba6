package app.ui

import androidx.compose.ui.unit.IntSize
import app.llm.EndpointLlmRepository

/** Wraps [delegate]; [kind] selects how the argument is passed on. */
class MappingAdapter(
    val delegate: (Any?) -> Any?,
    val kind: Int,
) : (Any?) -> Any? {
    /**
     * The repository is ignored; this constructor only selects kind 3.
     */
    @Suppress("unused")
    constructor(repository: EndpointLlmRepository, delegate: (Any?) -> Any?) : this(delegate, 3)

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                delegate.invoke((value as IntSize).height)
                return Unit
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
