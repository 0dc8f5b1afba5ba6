package app.ui

import app.editor.ManuscriptSplit
import completion.ChapterAiContext
import completion.CompletionRequest
import completion.CompletionViewModel
import completion.isLocalOnly

/**
 * Continues book [bookId] through the account's server job: picks up the job the book still has
 * running (unless [regenerate]), or starts one for [split]; a finished suggestion is saved for
 * the book with [draftKey], the page text it was made for.
 */
suspend fun runCloudReply(viewModel: CompletionViewModel, bookId: String, split: ManuscriptSplit, regenerate: Boolean, draftKey: String) {
    val tracker = viewModel.tracker
    if (regenerate || !tracker.resumePendingJob(bookId, draftKey)) {
        val editor = viewModel.currentEditor()
        val request = CompletionRequest(
            bookId,
            split.text,
            editor.metadataView.value.inspiration,
            split.before.map { ChapterAiContext(it.title, it.text) },
            split.after.map { ChapterAiContext(it.title, it.text) },
            split.title,
            regenerate,
            split.newChapter,
            split.textAfter,
            draftKey,
        )
        tracker.runGeneration(request, editor.stateView.value.isLocalOnly())
    }
    viewModel.persistSuggestion()
    // The server copy's fetch can bring this job's text before its last poll does: not another device's.
    if (viewModel.remoteDraft.value == viewModel.stateHolder.current().suggestion) viewModel.dismissRemoteContinuation()
}
