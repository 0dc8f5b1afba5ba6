/*
 * The delete call runs before the state update, so if requestDelete throws, the screen keeps
 * showing the subscription linked. Every kind other than 1, not only 2, uses the second endpoint.
 */
package app.tasks

import app.setup.ClaudeUiState
import app.setup.CodexUiState
import app.setup.SetupViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.update

/**
 * Disconnects the Claude (kind 1) or ChatGPT (kind 2) subscription: the server forgets the link and
 * the state shows it unlinked. A block for [SetupViewModel.runGuarded]; its completion is unused.
 */
class SubscriptionDisconnect(
    private val owner: SetupViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend () -> Unit {
    override suspend fun invoke() {
        owner.apiClient.requestDelete(if (kind == 1) "/api/claude-subscription" else "/api/codex-subscription")
        owner.state.update {
            // A state that is not ClaudeUiState is cast to CodexUiState, whatever kind says.
            if (it is ClaudeUiState) it.copy(connected = false, enabled = false, lastError = "")
            else (it as CodexUiState).copy(connected = false, enabled = false, lastError = "")
        }
    }
}
