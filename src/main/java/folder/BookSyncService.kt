package folder

import app.sync.BookSyncService as CloudSync
import data.ApiClient
import app.http.HttpVerb
import security.SyncApi
import app.sync.BookSnapshot
import app.sync.EncryptedBody
import app.sync.LoadFailure
import app.sync.Plain
import vault.FolderLinkStore
import core.model.ChapterSlot
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import merge.TextMerge
import completion.StateSlot
import textutil.FolderSyncFiles
import wordcount.WordCounter
import java.net.URLEncoder
import java.util.UUID

class BookSyncService(
    private val provider: DriveClient,
    val bookStore: FolderLinkStore,
    private val api: ApiClient,
    private val serverSync: SyncApi,
    private val pendingRequest: StateSlot<FolderPickRequest?>,
    private val cloud: () -> CloudSync,
) {
    private val timeSource: () -> Long = { System.currentTimeMillis() }
    private val idSource: () -> String = { UUID.randomUUID().toString() }
    private val _syncingBook = MutableStateFlow<String?>(null)
    val syncingBook: StateFlow<String?> = _syncingBook.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()
    private val _conflicts = MutableStateFlow<FolderConflictState?>(null)
    val conflicts: StateFlow<FolderConflictState?> = _conflicts.asStateFlow()

    /**
     * The service is read on each access, so messages and paths follow the provider's current
     * service.
     */
    val serviceConfig: DriveService
        get() = provider.tokenProvider.service

    private fun reportError(e: Exception) {
        // A cancelled connect clears the message instead of showing one.
        _errorMessage.value = when (e) {
            is ConnectCancelledException -> null
            is EncryptedSyncException -> "Encrypted books can't sync to ${serviceConfig.displayName}. Decrypt the book first."
            is ServiceNotConfiguredException -> "${serviceConfig.displayName} isn't configured on the server."
            is AuthRequiredException -> "Connect ${serviceConfig.displayName} first, then try again."
            is SyncFailedException -> e.message
            else -> "${serviceConfig.displayName} sync failed — check your connection and try again."
        }
    }

    // Loads the book from the cloud; encrypted books and failed loads throw.
    private suspend fun fetchRemoteBook(bookId: String): BookSnapshot =
        when (val r = serverSync.fetchBook(bookId)) {
            is Plain -> r.book
            is EncryptedBody -> throw EncryptedSyncException("encrypted books cannot sync to ${serviceConfig.displayName}")
            is LoadFailure -> throw SyncFailedException(r.message)
        }

    // Connect the provider, then publish a new pending folder request (answering any older one
    // with null) and wait for the picked folder, or null.
    private suspend fun pickFolder(): RemoteFolder? {
        provider.tokenProvider.connect(true)
        val result = CompletableDeferred<RemoteFolder?>()
        lateinit var request: FolderPickRequest
        // The callback clears the pending slot only while it still holds this request, so a newer
        // request published meanwhile is left in place.
        request = FolderPickRequest(provider, result) { pendingRequest.state.compareAndSet(request, null) }
        // An older request that is still waiting gets null, so its caller resumes with "no folder"
        // and does not hang.
        pendingRequest.state.value?.select(null)
        pendingRequest.state.value = request
        return result.await()
    }

    // Applies pulled text (and title overrides) to existing chapters, adds brand-new chapters
    // in front, and sets the root text from the `__main__` entry. Saves on the server.
    private suspend fun pushEdits(
        bookId: String,
        book: BookSnapshot,
        updates: Map<String, ChapterUpdate>,
        extra: List<ChapterSlot>,
    ) {
        // When there is nothing to apply, no request is sent and onSynced is not called.
        if (updates.isEmpty() && extra.isEmpty()) return

        // The "__main__" entry sets the root text. It touches a chapter only if that chapter has
        // the same id.
        val main = updates["__main__"]
        val chapters = book.chapters.map { chapter ->
            val update = updates[chapter.id] ?: return@map chapter
            chapter.copy(
                title = update.title ?: chapter.title,
                text = update.text,
                wordCount = WordCounter.count(update.text),
                savedAt = timeSource(),
            )
        }
        // New chapters are placed before the existing ones.
        val patch = BookPatch(text = main?.text, chapters = extra + chapters)
        saveBookPatch(bookId, patch)
        cloud().reconcileBookFromServer(bookId)
    }

    // Connect a provider and let the user pick a folder to sync this book to.
    suspend fun linkBook(bookId: String) {
        val folder = pickFolder() ?: return
        _syncingBook.value = bookId
        _errorMessage.value = null
        try {
            // The link starts with no docs and syncedAt 0, so the first pass creates a doc for
            // every chapter and imports every file already in the folder as a new chapter.
            bookStore.putLink(FolderLink(bookId, folder.id, folder.name, emptyMap(), 0))
            syncBookData(bookId, quiet = false)
        } catch (e: Exception) {
            reportError(e)
        } finally {
            // This is cleared only if no other operation has taken the syncing slot since.
            if (_syncingBook.value == bookId) _syncingBook.value = null
        }
    }

    // Mirror the link (folder id + per-chapter doc id/hash/modified time) on the server.
    // Best-effort: a miss must never fail an otherwise-finished sync.
    private suspend fun saveLinks(folderId: String, bookId: String, links: Map<String, FolderDoc>) {
        // Any failure is swallowed, including one thrown while picking the path.
        runCatching {
            val path = when (serviceConfig) {
                DriveService.GoogleDrive -> "/api/novel/drive-link"
                DriveService.OneDrive -> "/api/novel/onedrive-link"
            }
            api.sendRequest(
                path,
                HttpVerb.Put,
                LinkMirrorBody(
                    bookId = bookId,
                    folderId = folderId,
                    docs = links.mapValues { (_, l) ->
                        ServerDocEntry(l.docId, l.localHash, l.remoteModified)
                    },
                ),
            )
        }
    }

    suspend fun saveBookPatch(id: String, patch: BookPatch) {
        api.requestPost("/api/novel", patch.copy(bookId = id))
    }

    // Apply the user's per-chapter choices after a two-way sync found conflicts.
    suspend fun applyConflictChoices(bookId: String, choices: Map<String, ConflictResolution>) {
        // Pending conflicts are taken and cleared before the link check, so they are dropped even
        // when the book is no longer linked.
        val pending = _conflicts.value
        _conflicts.value = null
        val link = bookStore.state.value[bookId] ?: return
        if (pending == null) return
        _syncingBook.value = bookId
        try {
            val book = fetchRemoteBook(bookId)

            val items = FolderSyncFiles.chapterItems(book).associateBy { it.key }

            val docs = link.docs.toMutableMap()
            val updates = mutableMapOf<String, ChapterUpdate>()

            for (conflict in pending.conflicts) {
                val key = conflict.key
                val item = items[key]
                // The chapter's current text is preferred over the text captured when the conflict
                // was found.
                val localText = item?.text ?: conflict.localText
                // A chapter with no recorded choice keeps the local text.
                when (choices[key] ?: ConflictResolution.Local) {
                    ConflictResolution.Local -> {
                        val updated = provider.updateFile(conflict.docId, localText)
                        docs[key] = FolderDoc(conflict.docId, conflict.title, FolderSyncFiles.contentHash(localText), updated.modifiedTime)
                    }
                    ConflictResolution.Remote -> {
                        updates[key] = ChapterUpdate(title = null, text = conflict.remoteText)
                        // Nothing is written to the provider here; the baseline is the modified
                        // time seen at detection, so a later remote edit shows up as a change on
                        // the next pass.
                        docs[key] = FolderDoc(conflict.docId, conflict.title, FolderSyncFiles.contentHash(conflict.remoteText), conflict.remoteModified)
                    }
                    ConflictResolution.Conflict -> {
                        val merged = TextMerge.mergeText(localText, conflict.remoteText)
                        val updated = provider.updateFile(conflict.docId, merged)
                        updates[key] = ChapterUpdate(title = null, text = merged)
                        docs[key] = FolderDoc(conflict.docId, conflict.title, FolderSyncFiles.contentHash(merged), updated.modifiedTime)
                    }
                }
            }
            pushEdits(bookId, book, updates, emptyList())
            bookStore.putLink(link.copy(docs = docs, lastSyncAt = timeSource()))
            saveLinks(link.folderId, bookId, docs)
        } catch (e: Exception) {
            reportError(e)
        } finally {
            if (_syncingBook.value == bookId) _syncingBook.value = null
        }
    }

    // Two-way pass for every linked book while a provider is connected; a failing book doesn't
    // stop the others.
    suspend fun syncAllBooks() {
        val config = provider.tokenProvider.authStatus()
        if (!config.connected) return
        // The keys are copied first because each pass writes the link store. In quiet mode errors
        // are swallowed here rather than reported.
        for (id in bookStore.state.value.keys.toList()) runCatching { syncBookData(id, quiet = true) }
    }

    /** The start's pass over every linked book ([syncAllBooks]). */
    suspend fun sync() = syncAllBooks()

    // One reconciliation pass for a linked book. Each chapter holds a `docs[...]` link to a
    // provider document:
    //   - no link or doc missing              → create a new doc
    //   - local text changed, doc unchanged   → push to the doc (and rename it if the title changed)
    //   - doc changed, local unchanged        → pull into the book
    //   - both changed                        → flag as a conflict (resolved via applyConflictChoices)
    //   - new documents in the folder         → add as new chapters
    // Errors propagate to the caller.
    private suspend fun syncBookData(bookId: String, quiet: Boolean) {
        val link = bookStore.state.value[bookId] ?: return
        if (_syncingBook.value != bookId) _syncingBook.value = bookId
        _errorMessage.value = null
        try {
            // A quiet pass connects without interaction.
            provider.tokenProvider.connect(!quiet)
            val book = fetchRemoteBook(bookId)

            val items = FolderSyncFiles.chapterItems(book)
            val files = provider.listFiles(link.folderId)
            val remote = files.associateBy { it.id }

            val docs = link.docs.toMutableMap()
            val knownDocIds = link.docs.values.map { it.docId }.toSet()
            val updates = mutableMapOf<String, ChapterUpdate>()
            val conflictList = mutableListOf<FolderConflict>()

            for (item in items) {
                val linked = docs[item.key]
                if (linked == null) {
                    val created = provider.createDocument(link.folderId, item.title, item.text)
                    docs[item.key] = FolderDoc(created.id, created.name, FolderSyncFiles.contentHash(item.text), created.modifiedTime)
                    continue
                }

                // If the linked doc is missing from the listing, a fresh doc is created from the
                // local text and the old doc id is dropped.
                val file = remote[linked.docId]
                if (file == null) {
                    val created = provider.createDocument(link.folderId, item.title, item.text)
                    docs[item.key] = FolderDoc(created.id, created.name, FolderSyncFiles.contentHash(item.text), created.modifiedTime)
                    continue
                }

                // Local change is detected by content hash. Remote change is any difference in
                // modified time. If neither changed, the link entry stays as it is.
                val localChanged = FolderSyncFiles.contentHash(item.text) != linked.localHash
                val remoteChanged = file.modifiedTime != linked.remoteModified

                if (localChanged && remoteChanged) {
                    conflictList += FolderConflict(
                        key = item.key,
                        title = item.title,
                        localText = item.text,
                        remoteText = provider.exportText(linked.docId),
                        docId = linked.docId,
                        remoteModified = file.modifiedTime,
                    )
                    // The link entry is left as it was, so this chapter conflicts again on every
                    // pass until applyConflictChoices records a new baseline.
                    continue
                }
                if (localChanged) {
                    val updated = provider.updateFile(linked.docId, item.text)
                    // Renaming is best-effort; the content update above already went through.
                    if (item.title != FolderSyncFiles.titleFromName(linked.name)) runCatching { provider.renameFile(linked.docId, item.title) }
                    // The stored name is the chapter title even if the rename above failed.
                    docs[item.key] = FolderDoc(linked.docId, item.title, FolderSyncFiles.contentHash(item.text), updated.modifiedTime)
                    continue
                }
                if (remoteChanged) {
                    val text = provider.exportText(linked.docId)
                    val fileTitle = FolderSyncFiles.titleFromName(file.name)
                    // A null title means the title is unchanged, and pushEdits keeps the chapter's
                    // own title.
                    updates[item.key] = ChapterUpdate(title = if (fileTitle == item.title) null else fileTitle, text = text)
                    // The baseline is the modified time from the listing taken before the export.
                    docs[item.key] = FolderDoc(linked.docId, file.name, FolderSyncFiles.contentHash(text), file.modifiedTime)
                }
            }

            val created = mutableListOf<ChapterSlot>()
            for (file in files) {
                // Any file not already linked becomes a new chapter, which is why linking a folder
                // that holds documents imports them.
                if (file.id in knownDocIds) continue
                if (docs.values.any { it.docId == file.id }) continue
                val text = provider.exportText(file.id)
                val newChapterId = idSource()
                created += ChapterSlot(
                    id = newChapterId,
                    title = FolderSyncFiles.titleFromName(file.name),
                    text = text,
                    wordCount = WordCounter.count(text),
                    savedAt = timeSource(),
                )
                // The new chapter's link is keyed by its freshly generated id.
                docs[newChapterId] = FolderDoc(file.id, file.name, FolderSyncFiles.contentHash(text), file.modifiedTime)
            }

            pushEdits(bookId, book, updates, created)

            // The link is saved with the new baseline even when conflicts were found; those
            // chapters keep their old entries.
            bookStore.putLink(link.copy(docs = docs, lastSyncAt = timeSource()))
            saveLinks(link.folderId, bookId, docs)
            // This replaces any conflict state still pending for another book.
            if (conflictList.isNotEmpty()) _conflicts.value = FolderConflictState(bookId, serviceConfig, conflictList)
        } finally {
            if (_syncingBook.value == bookId) _syncingBook.value = null
        }
    }

    /** Closes the conflict panel; the conflicts come back on the next pass. */
    fun dismissConflict() {
        _conflicts.value = null
    }

    fun clearError() {
        _errorMessage.value = null
    }

    // Runs one pass and reports whether it ended without error. Conflicts still count as a
    // clean pass.
    suspend fun trySyncBook(bookId: String): Boolean {
        return try {
            syncBookData(bookId, quiet = false)
            // Errors from the pass throw, so this reads true unless another caller set an error
            // meanwhile.
            _errorMessage.value == null
        } catch (e: Exception) {
            reportError(e)
            false
        }
    }

    // Drop the local link and forget it on the server (best-effort), so the book stops syncing.
    suspend fun unlinkBook(bookId: String) {
        // The local link is removed and persisted first, so a failed server call still leaves the
        // book unlinked locally.
        bookStore.state.value = bookStore.state.value - bookId
        bookStore.persist()
        runCatching {
            val path = when (serviceConfig) {
                DriveService.GoogleDrive -> "/api/novel/drive-link"
                DriveService.OneDrive -> "/api/novel/onedrive-link"
            }
            // The book id goes into a query string and is URL-encoded.
            val encoded = URLEncoder.encode(bookId, "UTF-8")
            api.requestDelete("$path?bookId=$encoded")
        }
    }

    // Import a folder: pull every document in it and save them as a new book's chapters,
    // keeping the downloaded docs linked so later sync passes can reconcile.
    suspend fun importFolder() {
        val folder = pickFolder() ?: return
        // The import has no book id of its own yet, so a fixed marker fills the syncing slot.
        _syncingBook.value = "__import__"
        _errorMessage.value = null
        try {
            val files = provider.listFiles(folder.id)
            // Nothing is saved under this id until every document has downloaded.
            val bookId = idSource()
            // 1. Build the whole chapter set first (downloading every document) so a failure
            //    mid-import saves nothing.
            val chapters = ArrayList<ChapterSlot>()
            val docs = mutableMapOf<String, FolderDoc>()
            for (file in files) {
                val text = provider.exportText(file.id)
                val chapterId = idSource()
                chapters += ChapterSlot(
                    id = chapterId,
                    title = FolderSyncFiles.titleFromName(file.name),
                    text = text,
                    wordCount = WordCounter.count(text),
                    savedAt = timeSource(),
                )
                docs[chapterId] = FolderDoc(file.id, file.name, FolderSyncFiles.contentHash(text), file.modifiedTime)
            }
            // 2. Save the documents as the new book's chapters, titled after the folder, with an
            //    empty root text.
            saveBookPatch(bookId, BookPatch(
                title = folder.name,
                text = "",
                chapters = chapters,
                activeChapterId = chapters.firstOrNull()?.id,
            ))
            // 3. Record the link so later per-file sync can reconcile edits.
            bookStore.putLink(FolderLink(bookId, folder.id, folder.name, docs, timeSource()))
            cloud().reconcileBookFromServer(bookId)
        } catch (e: Exception) {
            reportError(e)
        } finally {
            // This is cleared unconditionally, unlike the id-checked clears used elsewhere.
            _syncingBook.value = null
        }
    }

}
