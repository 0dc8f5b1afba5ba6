package app.ui

import androidx.compose.runtime.snapshotFlow
import androidx.compose.foundation.text.input.TextFieldState
import app.editor.BookEditor
import completion.FailedRunMapper
import completion.CompletionViewModel
import completion.PromptContext
import completion.StreamChunkAppender
import completion.toChatMessages
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

class ModelReplyCoroutine(
    private val onDevice: Boolean,
    private val receiver: Any,
    private val argument: Any,
    private val kind: Int,
) {
    /**
     * Kind 0 needs a TextFieldState and a BookEditor; any other kind casts to CompletionViewModel and
     * PromptContext, so mismatched arguments throw ClassCastException.
     */
    suspend fun run() = when (kind) {
        0 -> followCursor(receiver as TextFieldState, argument as BookEditor)
        else -> runCompletion(receiver as CompletionViewModel, argument as PromptContext)
    }

    // While the editor has focus its cursor follows the text field's selection (as EditorScreen does).
    private suspend fun followCursor(field: TextFieldState, editor: BookEditor) {
        if (onDevice) {
            snapshotFlow { field.selection.start }.collect { editor.onCursorChange(it) }
        }
    }

    private suspend fun runCompletion(handler: CompletionViewModel, context: PromptContext) {
        // All callbacks of this run share one flag, so the streamed text is cleared at most once.
        val flag = ResetFlag()
        try {
            val text = if (!onDevice) {
                handler.endpointLlm.requestCompletion(
                    context,
                    StreamChunkAppender(handler, flag, 1),
                    StreamChunkAppender(handler, flag, 2),
                )
            } else {
                handler.onDeviceLlm.generateText(
                    toChatMessages(context).joinToString("\n\n") { it.content },
                    StreamChunkAppender(handler, flag, 0),
                )
            }
            // A blank result falls back to the text already streamed into state.
            val usable = text.ifBlank { handler.stateHolder.current().suggestion }
            if (usable.isBlank()) throw IllegalStateException("${if (onDevice) "The on-device model" else "The local model"} returned no text.")
            handler.finishGeneration(usable)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handler.stateHolder.post(
                FailedRunMapper(
                    payload = e.message?.takeIf { it.isNotBlank() }?.let { "\n$it" }.orEmpty(),
                    variant = onDevice,
                ),
            )
        }
    }

    companion object {
        // Clears the streamed text at most once per run.
        @JvmStatic
        fun clearOnFirstChunk(flag: ResetFlag, handler: CompletionViewModel) {
            if (flag.set) return
            flag.set = true
            handler.stateHolder.state.update { it.copy(suggestion = "", reasoning = "") }
        }
    }
}

/** Continues the text through the own endpoint, or the loaded on-device model when [onDevice]. */
suspend fun runModelReply(onDevice: Boolean, viewModel: CompletionViewModel, context: PromptContext) =
    ModelReplyCoroutine(onDevice, viewModel, context, 1).run()

class ResetFlag {
    var set = false
}
