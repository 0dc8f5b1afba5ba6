/*
 * Tracks each book's dirty flag across an upload: claim clears it when the upload starts, restore
 * puts it back on failure, and stored records the new server version.
 */
package environment

import app.pelnenex.data.BookRepository
import core.model.SyncMeta

/**
 * Keeps each book's sync state (the server version its copy is based on, and whether it changed
 * since) in step with the uploads: an upload takes the pending changes with it, and an edit made
 * while it runs marks the book changed again (the editor sets the flag on its first edit).
 */
class BookChangeListener(private val books: BookRepository) {
    /** An upload of [bookId] starts; returns whether the book had pending changes. */
    fun claim(bookId: String): Boolean {
        val meta = books.loadSyncState(bookId)
        // Clearing the flag before the upload lets an edit made during it set the flag again,
        // which stored then reports.
        books.saveSyncState(bookId, meta.copy(dirty = false))
        return meta.dirty
    }

    /** The upload failed: what it took is pending again. */
    fun restore(bookId: String, dirty: Boolean) {
        val meta = books.loadSyncState(bookId)
        // The two flags are ORed so that a flag set by an edit during the failed upload is kept.
        books.saveSyncState(bookId, meta.copy(dirty = meta.dirty || dirty))
    }

    /** The server stored [bookId] as [version]; returns whether the book changed meanwhile. */
    fun stored(bookId: String, version: Int): Boolean {
        val dirty = books.loadSyncState(bookId).dirty
        books.saveSyncState(bookId, SyncMeta(version, dirty))
        return dirty
    }
}
