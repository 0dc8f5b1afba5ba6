/*
 * Wraps a vault job so its key work can be watched on keyUsage. Callers such as VaultBooks.convert
 * advance done while the block runs.
 */
package app.vault

/**
 * Runs [block] while [VaultRepository.keyUsage] reports progress for
 * [totalSteps]. The progress counter is reset first; whether the block returns
 * or throws, the reported progress is cleared afterwards.
 */
internal suspend fun <T> VaultRepository.runWithKeyProgress(
    totalSteps: Int,
    block: suspend () -> T,
): T {
    val usage = keyUsage
    // This is reset before publishing, so a count left from an earlier run starts again at zero.
    progressCounter.set(0)
    usage.value = Progress(0, totalSteps)
    try {
        return block()
    } finally {
        // This clears progress on return, exception or cancellation alike.
        usage.value = null
    }
}
