package completion

import core.model.AiStatus
import kotlinx.coroutines.flow.update

/**
 * Coroutine bodies launched by [CompletionViewModel]; [index] selects which one runs.
 * Index 1 picks up the open book's server job again when not paused and not already ready.
 */
class GenerationCoroutine(
    private val viewModel: CompletionViewModel,
    private val index: Int,
) {
    suspend fun run() {
        when (index) {
            0 -> viewModel.summon(false)
            1 -> {
                // Skipped while paused or once a result is Ready, so a finished snapshot is not
                // overwritten.
                if (!viewModel.disabledFlag.value && viewModel.stateHolder.current().status != AiStatus.Ready) {
                    viewModel.resumePendingJob()
                }
            }
            2 -> viewModel.summon(false)
            3 -> viewModel.summon(false)
            4 -> viewModel.consentGate.fetchTokens()
            5 -> viewModel.summon(true)
            else -> viewModel.summon(false)
        }
    }
}
