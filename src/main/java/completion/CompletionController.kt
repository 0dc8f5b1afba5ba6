/*
 * Runs a writing-pause countdown on the given scope. restart clears prior work and, when asked,
 * starts a 150-second timer that publishes its expiry through pauseEndMillis, along with a
 * parallel job that later calls onTimeout. cancel, or the timer running out, resets pauseEndMillis
 * to 0. runPendingAfterDelay is a separate 3-second wait that ends in onPending.
 */
package completion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CompletionController(
    val scope: CoroutineScope,
    private val delayMillis: () -> Long,
    private val onTimeout: () -> Unit,
    private val onPending: () -> Unit,
) {
    // Holds the time at which the armed timeout expires, or 0 when none is armed.
    private val _pauseEndMillis = MutableStateFlow(0L)
    val pauseEndMillis = _pauseEndMillis.asStateFlow()

    var pendingJob: Job? = null
    private var timeoutJob: Job? = null

    var active: Boolean = false

    fun restart(armPending: Boolean) {
        pendingJob?.cancel()
        pendingJob = null
        stopTimer()
        active = false

        if (!armPending) {
            _pauseEndMillis.value = 0L
            return
        }

        armTimeout()
        pendingJob = scope.launch {
            delay(150_000)
            // The job clears its own handle before calling onTimeout, so pendingJob is already
            // null while the callback runs.
            pendingJob = null
            onTimeout()
        }
    }

    /**
     * Only the timer is stopped here; pendingJob is left alone, so an onTimeout that restart
     * already scheduled still runs.
     */
    fun cancel() {
        stopTimer()
        _pauseEndMillis.value = 0L
        active = false
    }

    fun armTimeout() {
        stopTimer()
        // Expiry is the value from delayMillis plus 150,000 ms; for example, 1,000,000 gives
        // 1,150,000.
        val expiresAt = delayMillis() + 150_000
        _pauseEndMillis.value = expiresAt
        timeoutJob = scope.launch {
            delay(150_000)
            timeoutJob = null
            _pauseEndMillis.value = 0L
        }
    }

    var delayJob: Job? = null

    private fun stopTimer() {
        timeoutJob?.cancel()
        timeoutJob = null
    }

    /**
     * If the calling coroutine is cancelled during the 3-second delay, onPending never runs and
     * delayJob keeps its value.
     */
    suspend fun runPendingAfterDelay() {
        delay(3_000)
        delayJob = null
        onPending()
    }

    /** The writer typed while a continuation runs: the writing pause starts over. */
    fun noteKeystroke() = restart(true)
}
