/*
 * Splits the editor's event callbacks between the book sync service and the completion view model,
 * adding no logic of its own.
 */
package elnolor

import app.editor.NovelEventListener
import app.sync.BookSyncService
import completion.CompletionViewModel

/** Forwards [NovelEventListener] calls to the cloud sync and the AI handlers. */
class BookEventRouter(
    private val cloud: BookSyncService,
    private val ai: CompletionViewModel,
) : NovelEventListener {

    /**
     * Edits, undo, redo, new chapter, book closing and hiding go to the AI handler; the rest go to
     * cloud sync. onClose keeps the no-op default.
     */
    override fun onEdit(html: String?) = ai.onEdit(html)

    /**
     * The two onSave overloads save either the current book or the book with the given id.
     */
    override fun onSave() = cloud.save()
    override fun onSave(bookId: String) = cloud.saveBook(bookId)
    override fun onBookOpened(bookId: String) = cloud.onBookOpened(bookId)
    override fun onBookClosed(bookId: String) = ai.onBookClosed(bookId)
    /**
     * Hiding the books cancels the AI jobs rather than syncing; what false selects is up to
     * cancelJobs.
     */
    override fun onHideBooks() = ai.cancelJobs(false)
    override fun onDelete(id: String?) = cloud.deleteBook(id)
    override fun onUndo() = ai.onUndo()
    override fun onRedo() = ai.onRedo()
    override fun onBookSelected(bookId: String) = cloud.onBookSelected(bookId)
    override fun onNewChapter() = ai.onNewChapter()
    override fun onTextChanged() = ai.onTextChanged()
}
