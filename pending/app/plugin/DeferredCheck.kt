package app.plugin

class DeferredCheck(
    @JvmField val source: Holder?,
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
                val layout = holder.state.value as x2.j0_2?
                // True when the stored content matches the one held by the current state value.
                content == layout?.a?.a
            }
        }
}
