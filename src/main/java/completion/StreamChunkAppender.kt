/*
 * Streams one model reply into the CompletionViewModel's state, with one instance per stream index
 * and each chunk appended as it arrives.
 */
package completion

import kotlinx.coroutines.flow.update
import app.ui.ModelReplyCoroutine.Companion.clearOnFirstChunk

/**
 * Receives streamed chunks: indices 0 and 1 append to the snapshot text, any other index
 * appends to the reasoning.
 */
class StreamChunkAppender(
    private val viewModel: CompletionViewModel,
    private val streamState: app.ui.ResetFlag,
    private val index: Int,
) : (String) -> Unit {
    /**
     * Chunks are added at the end, so the text comes out right only if each stream's chunks arrive
     * in order.
     */
    override fun invoke(chunk: String) {
        // The index is fixed at construction, so one instance writes only to suggestion or only to
        // reasoning; for example, index 2 sends every chunk to reasoning.
        when (index) {
            0 -> {
                // clearOnFirstChunk runs before every append, whatever the index; indices 0 and 1
                // behave identically.
                clearOnFirstChunk(streamState, viewModel)
                // update retries its read-modify-write, so concurrent chunks are not lost.
                viewModel.stateHolder.state.update { it.copy(suggestion = it.suggestion + chunk) }
            }
            1 -> {
                clearOnFirstChunk(streamState, viewModel)
                viewModel.stateHolder.state.update { it.copy(suggestion = it.suggestion + chunk) }
            }
            else -> {
                clearOnFirstChunk(streamState, viewModel)
                viewModel.stateHolder.state.update { it.copy(reasoning = it.reasoning + chunk) }
            }
        }
    }
}
