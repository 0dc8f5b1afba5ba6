@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE")

package app.plugin

import androidx.compose.foundation.text.TextLinkScope

class DeferredCheck(
    @JvmField val source: TextLinkScope?,
    @JvmField val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (kind) {
            // A null source yields false; otherwise the answer comes from kind 2.
            0 -> source?.let { DeferredCheck(it, kind = 2).invoke() as Boolean } ?: false
            1 -> source?.let { DeferredCheck(it, kind = 2).invoke() as Boolean } ?: false
            else -> {
                // Kind 2 requires a source; a null one throws NullPointerException.
                val holder = source!!
                val content = holder.content
                val layout = holder.textLayoutResult
                // True when the stored content matches the one held by the current state value.
                content == layout?.layoutInput?.text
            }
        }
}

/** The text the links were last built for. */
private val TextLinkScope.content get() = this.text
