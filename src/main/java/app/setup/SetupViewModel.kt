/*
 * Holds one subscription-setup screen's state in a single StateFlow whose value is a CodexUiState
 * when mode is 1 and a ClaudeUiState otherwise, and every update casts to that type. Actions run
 * through runGuarded (ClaudeUiState) or runGuardedAlt (CodexUiState), which set busy, turn
 * failures into an error text and clear busy again. pollSetupStatus repeatedly fetches the setup
 * endpoint while the state is CodexAwaitingCode, until the server reports connected or failed or
 * errors stop it. runSetup drives requestSetup by hand through a continuation frame chosen by
 * mode.
 */
package app.setup

import app.api.ApiException
import app.tasks.SubscriptionDisconnect
import app.ui.RefreshCoroutine
import data.ApiClient
import app.ui.errorMessage
import io.ktor.client.call.body
import io.ktor.http.HttpMethod
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Owns the subscription-auth screens' state.
 */
class SetupViewModel(val apiClient: ApiClient, private val mode: Int) {
    /**
     * Mode 1 builds a CodexUiState and any other mode a ClaudeUiState. Every cast below relies on the
     * mode matching the state type.
     */
    val state = MutableStateFlow<Any>(
        if (mode == 1) CodexUiState(loaded = false, available = false, connected = false, enabled = false, lastError = "", setup = CodexIdle, busy = false, message = "") else ClaudeUiState(loaded = false, available = false, connected = false, enabled = false, lastError = "", setup = ClaudeIdle, busy = false, message = "")
    )

    /**
     * Read-only view for observers; all writes go through state.
     */
    val stateFlow: StateFlow<Any> = state.asStateFlow()

    // Setup status is polled for as long as the sign-in is still pending.
    suspend fun pollSetupStatus(delayMillis: Long) {
        // Counts consecutive non-API failures; it resets after each successful fetch, so only five
        // failures in a row end the polling.
        var failures = 0
        while ((state.value as CodexUiState).setup is CodexAwaitingCode) {
            delay(delayMillis)
            // Rechecked after the delay because a cancel or another action may have reset setup
            // while waiting; in that case no request is sent.
            if ((state.value as CodexUiState).setup !is CodexAwaitingCode) return
            try {
                val body = apiClient.sendRequest("/api/codex-subscription/setup", HttpMethod.Get).body<CodexSetupBody>()
                failures = 0
                if (body.status == "connected") {
                    state.update { state -> state as CodexUiState;
                        // A missing subscription counts as enabled, e.g. a body with status
                        // "connected" and no subscription gives enabled = true.
                        val enabled = body.subscription?.enabled ?: true
                        state.copy(connected = true, enabled = enabled, lastError = "", setup = CodexIdle, message = "") }
                } else if (body.status == "failed") {
                    // A failed sign-in returns setup to idle with the server's error, or a fixed
                    // prompt if the server sent none; leaving CodexAwaitingCode ends the loop.
                    state.update { state -> state as CodexUiState; state.copy(setup = CodexIdle, error = body.error ?: "The sign-in didn't finish. Start again.") }
                }
            } catch (error: CancellationException) {
                // Rethrown so that cancelling the polling coroutine stops the loop instead of
                // being counted as a failure.
                throw error
            } catch (error: ApiException) {
                // An API error ends polling at once: resetting setup makes the loop condition
                // false.
                state.update { state -> state as CodexUiState; state.copy(setup = CodexIdle, error = errorMessage(error)) }
            } catch (error: Exception) {
                // Other errors, such as network ones, are retried; the fifth consecutive one gives
                // up and resets setup, which ends the loop.
                if (++failures >= 5) {
                    state.update { state -> state as CodexUiState; state.copy(setup = CodexIdle, error = "Couldn't reach PelneNex.") }
                }
            }
        }
    }

    /**
     * Resets setup to idle and clears the error before asking the server to delete any pending
     * setup for the current mode.
     */
    suspend fun startSetup() {
        when (mode) {
            0 -> {
                state.update { state -> state as ClaudeUiState; state.copy(setup = ClaudeIdle, error = "") }
                // The result and any failure are discarded; only the state reset above takes
                // effect. A cancellation still ends the caller.
                runCatching { apiClient.requestDelete("/api/claude-subscription/setup") }
                    .onFailure { if (it is CancellationException) throw it }
            }
            else -> {
                // Same steps as mode 0, applied to the mode 1 state and endpoint.
                state.update { state -> state as CodexUiState; state.copy(setup = CodexIdle, error = "") }
                runCatching { apiClient.requestDelete("/api/codex-subscription/setup") }
                    .onFailure { if (it is CancellationException) throw it }
            }
        }
    }

    /**
     * Sends the delete through the mode's guard and returns its response, or null if the guard
     * caught an error, because result is assigned only when the call succeeds.
     */
    suspend fun requestSetup(): Any? {
        var result: Any? = null
        when (mode) {
            0 -> runGuarded { result = apiClient.requestDelete("/api/claude-subscription/setup") }
            else -> runGuardedAlt { result = apiClient.requestDelete("/api/codex-subscription/setup") }
        }
        return result
    }

    /**
     * Marks busy and clears the error before block runs. API errors get their own message,
     * cancellation propagates, and anything else gets a generic message. The finally step clears
     * busy in every case, including cancellation.
     */
    suspend fun runGuardedAlt(block: suspend () -> Unit) {
        state.update { state -> state as CodexUiState; state.copy(busy = true, error = "") }
        try { block() } catch (error: ApiException) {
            state.update { state -> state as CodexUiState; state.copy(error = errorMessage(error)) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            state.update { state -> state as CodexUiState; state.copy(error = "Couldn't reach PelneNex.") }
        } finally {
            state.update { state -> state as CodexUiState; state.copy(busy = false) }
        }
    }

    suspend fun runGuarded(block: suspend () -> Unit) {
        state.update { state -> state as ClaudeUiState; state.copy(busy = true, error = "") }
        try { block() } catch (error: ApiException) {
            state.update { state -> state as ClaudeUiState; state.copy(error = errorMessage(error)) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            state.update { state -> state as ClaudeUiState; state.copy(error = "Couldn't reach PelneNex.") }
        } finally {
            state.update { state -> state as ClaudeUiState; state.copy(busy = false) }
        }
    }

    /**
     * [requestSetup] as its frames ([ClaudeSetupContinuation] in mode 0, [CodexSetupContinuation]
     * in mode 1) run it: a frame whose label has the sign bit set is being resumed with the result;
     * any other continuation starts the request on a new frame.
     */
    fun runSetup(completion: Continuation<*>): Any? {
        // Only a frame with a negative label carries a result to hand back; any other continuation
        // falls through and starts a new call.
        val resumed = (completion as? ClaudeSetupContinuation)?.takeIf { it.label < 0 }?.result
            ?: (completion as? CodexSetupContinuation)?.takeIf { it.label < 0 }?.result
        // getOrThrow rethrows a failure stored in the frame's result.
        if (resumed != null) return (resumed as Result<*>).getOrThrow()
        @Suppress("UNCHECKED_CAST")
        val parent = completion as Continuation<Any?>
        val frame = if (mode == 0) ClaudeSetupContinuation(this, parent) else CodexSetupContinuation(this, parent)
        // Returns the request's value if it finishes without suspending, or the suspended marker,
        // in which case the frame later resumes parent.
        return ::requestSetup.startCoroutineUninterceptedOrReturn(frame)
    }

    // The Codex panel's actions; a sign-in polls the server until ChatGPT has answered.
    suspend fun startCodexSignIn() {
        // RefreshCoroutine is called with 2 before polling at two-second intervals; the polling
        // continues only while setup is CodexAwaitingCode.
        RefreshCoroutine(2, this)
        pollSetupStatus(2000)
    }

    suspend fun cancelCodexSignIn() = RefreshCoroutine(0, this)

    @Suppress("UNCHECKED_CAST")
    suspend fun setCodexEnabled(enabled: Boolean) = runGuardedAlt(SubscriptionToggle(this, enabled, null, 1) as suspend () -> Unit)

    suspend fun disconnectCodex() = RefreshCoroutine(1, this)
}
