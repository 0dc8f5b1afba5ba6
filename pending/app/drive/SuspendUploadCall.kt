package app.drive

/**
 * Suspends on [repo] and returns its result.
 */
internal class SuspendUploadCall(private val repo: ma.q_2, private val call: Int) {
    /**
     * Returns whatever [repo] yields, untyped; callers cast the result.
     */
    suspend operator fun invoke(): Any? {
        return repo.C()
    }
}
