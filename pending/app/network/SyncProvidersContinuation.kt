/*
 * Holds the suspended state of syncProviders: its saved locals, the last resume result and a label
 * marking where execution stopped. Each resume stores the result, marks label and enters
 * syncProviders again with this object as its continuation.
 */
package app.network

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

import app.provider.ProviderEntry
import app.sync.syncProviders

internal class SyncProvidersContinuation(
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    /**
     * Saved fields hold the locals of syncProviders between suspensions.
     */
    var firstRef: Ref.ObjectRef<*>? = null
    var secondRef: Ref.ObjectRef<*>? = null
    var provider: ProviderEntry? = null
    var pending: List<*>? = null
    var iterator: Iterator<*>? = null
    var index: Int = 0
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The result is stored here before re-entry, so syncProviders reads it from this object.
        this.result = result
        // Every resume sets the sign bit of label and leaves the low bits unchanged.
        label = label or Int.MIN_VALUE
        // The other arguments are null because this object is passed as the continuation.
        return syncProviders(null, null, null, null, null, null, this)
    }
}
