/*
 * Names the outcomes of saving a book, fetching one, weighing a pulled copy against the local one
 * and syncing through a folder, so callers can branch with when over the sealed interfaces. The
 * aliases let the names PlainBody, FetchFailed, LoadFailure, ChapterDraftPayload and
 * StorySnapshotChapter refer to the same types. The snapshot and pendingContinuation properties
 * read Plain's and Opened's fields under one pair of names.
 */
package app.sync

import core.model.ChapterSlot

// The outcomes of the server sync (SyncApi) and of the folder sync (FolderSyncRegistry), with the
// names BookSyncService and the folder sync give them.

/** What saving a book to the server came to. */
sealed interface SaveResult

/** Saved as [version]; [pending] when the book changed while it uploaded, so it stays unsaved. */
data class SyncResult(val version: Int, val pending: Boolean) : SaveResult

/** The server's copy moved on to [version] but holds what this one does: save again at it. */
data class SaveSuccess(val version: Int) : SaveResult

/** An encrypted book met a locked vault. */
object NeedsUnlock : SaveResult

/** What fetching a book from the server came to: [Plain], [EncryptedBody] or [Failed]. */
sealed interface SyncState

typealias PlainBody = Plain
typealias FetchFailed = Failed
typealias LoadFailure = Failed

val Plain.snapshot: BookSnapshot get() = book
/**
 * Plain's continuation may be null while Opened's is a non-null String, so callers of
 * pendingContinuation on Plain must handle null.
 */
val Plain.pendingContinuation: String? get() = continuation

/** A decrypted book and its continuation. */
val Opened.snapshot: BookSnapshot get() = book
val Opened.pendingContinuation: String get() = continuation

/** What a pulled server copy means for the local one (BookSyncService.loadBookFromServer). */
sealed interface PullDecision
object TakeServerCopy : PullDecision
object KeepLocalCopy : PullDecision
object AlreadyInSync : PullDecision
object PullConflict : PullDecision

/** Folder sync outcomes (FolderSyncRegistry.syncBook). */
object FolderSyncSuccess
/** A conflict leaves the book unsaved until the folder's conflict panel settles it. */
object FolderSyncConflict
data class FolderSyncFailed(val message: String)

/** The chapters in the bodies sent and fetched are the editor's chapters. */
typealias ChapterDraftPayload = ChapterSlot
typealias StorySnapshotChapter = ChapterSlot
