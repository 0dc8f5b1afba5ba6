/*
 * Shows the LLM settings dialog and starts its background checks. Two SetupViewModels, 0 for
 * Claude and 1 for ChatGPT, are made per ApiClient and loaded in an effect. The panel gets their
 * states plus the on-device and endpoint repositories' flows, all as Compose States.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import app.llm.OnDeviceLlmRepository
import app.llm.EndpointLlmRepository
import app.setup.ClaudeUiState
import app.setup.CodexUiState
import app.setup.SetupViewModel
import data.ApiClient
import kotlinx.coroutines.launch

/**
 * The LLM settings dialog: [notice], the Claude and ChatGPT subscriptions linked to the account
 * (their status is loaded when it opens; a ChatGPT sign-in left waiting is polled on), the
 * on-device models ([llmModels]) and the user's own endpoint ([llm]).
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun LlmSetupDialog(llm: EndpointLlmRepository, llmModels: OnDeviceLlmRepository, bookRepo: ApiClient, notice: String, onDismiss: () -> Unit) {
    // Keyed on bookRepo: a different client gives new view models, which also restarts the effect
    // keyed on them.
    val claude = remember(bookRepo) { SetupViewModel(bookRepo, 0) }
    val codex = remember(bookRepo) { SetupViewModel(bookRepo, 1) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(claude, codex) {
        // Launched as a child coroutine, so the Claude job runs alongside the ChatGPT calls below
        // instead of before them.
        launch { ClaudeSetupJob(3, claude) }
        RefreshCoroutine(3, codex)
        codex.pollSetupStatus(2000)
    }
    TitledDialog("LLM", onDismiss) {
        LlmPanelContent(
            notice, claude, scope, codex, llmModels, llm,
            claude.stateFlow.collectAsState() as State<ClaudeUiState>,
            codex.stateFlow.collectAsState() as State<CodexUiState>,
            llmModels.uiState.collectAsState(), llm.configFlow.collectAsState(), llm.testResultFlow.collectAsState(),
        )
    }
}
