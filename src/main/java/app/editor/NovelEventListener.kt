package app.editor

/**
 * Commands from the novel screen. Every method does nothing by default.
 */
interface NovelEventListener {
    fun onEdit(html: String?) {}
    fun onSave() {}
    fun onBookOpened(bookId: String) {}
    fun onBookClosed(bookId: String) {}
    fun onHideBooks() {}
    fun onDelete(id: String?) {}
    fun onUndo() {}
    fun onRedo() {}
    fun onBookSelected(bookId: String) {}
    fun onNewChapter() {}
    /**
     * Implementers override only the events they need; the rest stay no-ops.
     */
    fun onClose() {}

    /** The editor leaves book [bookId] with unsaved changes (an encrypted one, saved by sync). */
    fun onSave(bookId: String) {}

    /** The open text changed. */
    fun onTextChanged() {}

    /** Everything of book [bookId] was written to the local store. */
    fun onPersisted(bookId: String) {}
}
