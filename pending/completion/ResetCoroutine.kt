package completion

import generation.GenerationStatus
import kotlinx.coroutines.flow.update

/**
 * Coroutine bodies launched by [CompletionViewModel]; [index] selects which one runs.
 * Index 1 restarts a running generation whose prompt key no longer matches the current one.
 */
class ResetCoroutine(
    private val viewModel: CompletionViewModel,
    private val index: Int,
) {
    suspend fun run() {
        when (index) {
            0 -> viewModel.summon(false)
            else -> {
                val store = viewModel.store
                val snapshot = store.current()
                val job = viewModel.generationJob
                // A restart needs all four: an active job, Generating status, a changed prompt
                // key, and the preference enabled.
                if (job != null && job.isActive && snapshot.status == GenerationStatus.Generating &&
                    viewModel.currentPromptKey() != snapshot.promptKey &&
                    viewModel.settings().preferences().restartOnContextChange
                ) {
                    viewModel.cancelGeneration(true)
                    // The cancelled run is marked Idle before summon is called again.
                    store.state.update { it.copy(status = GenerationStatus.Idle) }
                    viewModel.summon(false)
                }
            }
        }
    }
}
