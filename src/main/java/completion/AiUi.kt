/*
 * Glue between the editor, the generation state and the completion view model. aiUiState flattens
 * a GenerationSnapshot and the view model's flags into AiUiState, and only displayStatus may
 * differ from the snapshot. CompletionTask turns a kind number into a launchable block.
 * onSessionRestored launches two such blocks in the view model's scope.
 */
package completion

import app.editor.BookEditor
import app.editor.ManuscriptSplit
import app.editor.EditorUiState
import core.model.AiStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The panel's state from the generation [snapshot] and the view model's flags. */
fun aiUiState(snapshot: GenerationSnapshot, disabled: Boolean, dismissed: Boolean, generating: Boolean, pending: String?) =
    AiUiState(
        status = snapshot.status,
        displayStatus = if (generating) AiStatus.Generating else snapshot.status,
        suggestion = snapshot.suggestion,
        reasoning = snapshot.reasoning,
        failed = snapshot.generationFailed,
        startedAt = snapshot.startedAtMillis,
        disabled = disabled,
        dismissPrompted = dismissed,
        pendingRemoteContinuation = pending,
        engine = snapshot.engine,
        engineNote = snapshot.engineNote,
    )

/** The page split the AI continues: text around the bookmark and the chapters before and after. */
fun BookEditor.buildPageSplit(): ManuscriptSplit = buildManuscriptSplit()

/** The open book is end-to-end encrypted: its text never goes to the account's server. */
fun EditorUiState.isLocalOnly(): Boolean = isCurrentBookEncrypted

/** The view model's start-up work as a launch block: 1 picks a job up again, any other continues the text. */
@Suppress("UNUSED_PARAMETER")
fun CompletionTask(viewModel: CompletionViewModel, continuation: Any?, kind: Int): suspend CoroutineScope.() -> Unit =
    { if (kind == 1) viewModel.resumePendingJob() else viewModel.maybeStart(false) }

/**
 * The AI's part of the start once the session is restored: work begun before sign-in is dropped,
 * the text is continued unless a suggestion shows, and a job still running at close is picked up.
 */
fun CompletionViewModel.onSessionRestored() {
    // This runs before either launch, so both jobs start from the state onHideBooks leaves behind.
    onHideBooks()
    // Kind 0 calls maybeStart(false) and is skipped while a Ready suggestion is showing, since the
    // status is read once before launching. Kind 1 resumes the pending job. The two launches run
    // concurrently.
    if (stateHolder.current().status != AiStatus.Ready) scope.launch(block = CompletionTask(this, null, 0))
    scope.launch(block = CompletionTask(this, null, 1))
}
