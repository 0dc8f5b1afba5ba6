/*
 * Lets code await a Deferred by calling this object; await also rethrows the Deferred's failure or
 * cancellation.
 */
package app.drive

import kotlinx.coroutines.Deferred

/**
 * Suspends on [repo] and returns its result.
 */
internal class DeferredAwait(private val repo: Deferred<*>, private val call: Int) {
    /**
     * Returns whatever [repo] yields, untyped; callers cast the result.
     */
    suspend operator fun invoke(): Any? {
        return repo.await()
    }
}
