package app.ui

import kotlinx.coroutines.flow.FlowCollector

/** Collects flow values by passing each one to [callback]. */
class SuspendFunctionAdapter(private val callback: ((String) -> Unit)) : FlowCollector<String> {
    override suspend fun emit(value: String): Unit {
        callback.invoke(value)
    }

    /**
     * Adapters wrapping the same callback compare equal, and hashCode follows the callback so
     * equal adapters hash alike.
     */
    override fun equals(other: Any?): Boolean =
        other is SuspendFunctionAdapter && callback == other.callback

    override fun hashCode(): Int = callback.hashCode()
}
