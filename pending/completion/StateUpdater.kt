package completion

import kotlinx.coroutines.flow.update
import stream.onStreamChunk

/**
 * Receives streamed chunks: indices 0 and 1 append to the snapshot text, any other index
 * appends to the reasoning.
 */
class StateUpdater(
    private val viewModel: CompletionViewModel,
    private val streamState: kotlin.jvm.internal.u_2,
    private val index: Int,
) : (String) -> Unit {
    override fun invoke(chunk: String) {
        when (index) {
            0 -> {
                // onStreamChunk runs before every append, whatever the index; indices 0 and 1
                // behave identically.
                onStreamChunk(streamState, viewModel)
                // update retries its read-modify-write, so concurrent chunks are not lost.
                viewModel.store.state.update { it.copy(text = it.text + chunk) }
            }
            1 -> {
                onStreamChunk(streamState, viewModel)
                viewModel.store.state.update { it.copy(text = it.text + chunk) }
            }
            else -> {
                onStreamChunk(streamState, viewModel)
                viewModel.store.state.update { it.copy(reasoning = it.reasoning + chunk) }
            }
        }
    }
}
