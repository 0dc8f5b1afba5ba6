package app.sync

import app.ai.AiHolder
import app.library.FolderSyncRegistry
import app.pelnenex.data.BookRepository
import security.SyncApi
import app.editor.BookEditor
import app.editor.NovelEventListener
import core.model.AiStatus
import core.model.ConflictChoice
import core.model.BookSaveState
import core.model.SyncMeta
import access.VaultAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Saves books to the server, pulls them back down and syncs them with their linked folder.
 * Results are reduced to the [saveError]/[conflictCurrent] state and the editor's save indicator.
 */
class BookSyncService(
    val serverApi: data.ApiClient,
    private val remoteApi: SyncApi,
    private val bookMeta: BookRepository,
    private val scope: CoroutineScope,
    private val vault: VaultAccess,
    private val aiHolder: AiHolder,
    val folderLinker: FolderSyncRegistry,
    /** Supplies the editor. */
    val editorSource: () -> BookEditor,
) : NovelEventListener {

    private val _saveError = MutableStateFlow<String?>(null)
    val saveError: StateFlow<String?> = _saveError.asStateFlow()

    /** The conflict the last save ran into, or null. */
    private val _conflictCurrent = MutableStateFlow<ConflictContext?>(null)
    val conflictCurrent: StateFlow<ConflictContext?> = _conflictCurrent.asStateFlow()

    override fun onSave() {
        scope.launch {
            // The open book is read when the coroutine runs, and with no book open nothing
            // happens.
            val bookId = editorSource().state.value.currentBookId
            if (bookId != null) reconcileBook(bookId)
        }
    }

    /** Pulls the book down from the server. */
    override fun onBookOpened(bookId: String) {
        scope.launch { loadBookFromServer(bookId) }
    }

    /** Saves [bookId], the book open in the editor, to the server against its stored version. */
    fun saveBook(bookId: String) {
        val ai = editorSource()
        val repository = vault.repository
        // An encrypted book is not saved while the vault is locked: the unlock is asked for.
        if (!repository.isUnlocked() && bookMeta.isBookEncrypted(bookId, ai.state.value.books)) {
            repository.unlockRequested.value = true
            _saveError.value = "This book is encrypted \u2014 unlock the vault, then save again."
            return
        }
        val snapshot = ai.buildSnapshot()
        // The base version is read when the event arrives, before the save coroutine runs.
        val baseVersion = bookMeta.loadSyncState(bookId).version
        scope.launch { saveBookSlot(bookId, snapshot, baseVersion) }
    }

    /** Syncs the book with its linked folder. */
    override fun onBookSelected(bookId: String) {
        scope.launch { reconcileBook(bookId) }
    }

    /** Shows [message] as the save error and marks the book unsaved. */
    private fun reportSaveError(bookId: String, message: String) {
        _saveError.value = message
        setSaveState(bookId, BookSaveState.Unsaved)
    }

    /**
     * Uploads [snapshot] against [baseVersion]. When the server asks for another version, the save
     * is issued once more at that version if [retryAtVersion] is set. After a successful save with
     * [aiBase] given, the assistant's session for the book is restored or restarted.
     */
    private suspend fun saveBookSlot(
        bookId: String,
        snapshot: BookSnapshot,
        baseVersion: Int,
        retryAtVersion: Boolean = true,
        aiBase: String? = null,
    ) {
        val ai = editorSource()
        val chapters = ai.state.value.chapters
        // The unlock wait is passed only for encrypted books, so the upload can suspend until the
        // vault opens; plain books get null and never wait.
        val unlockToken = if (bookMeta.isBookEncrypted(bookId, ai.state.value.books)) suspend { vault.awaitUnlocked() } else null
        when (val result = remoteApi.saveNovel(
            bookId, snapshot, baseVersion,
            /* unlockToken = */ unlockToken,
            /* wipRevision = */ ai.revision,
            { ai.onSaveProgress(it) },
        )) {
            is SyncResult -> {
                ai.markBookInCloud(bookId)
                // A save can succeed with work still pending, which keeps the indicator at
                // Unsaved.
                setSaveState(bookId, if (result.pending) BookSaveState.Unsaved else BookSaveState.Saved)
                if (aiBase != null) {
                    val assistant = aiHolder.ai
                    val idleTimer = assistant.idleTimer
                    val stateStore = assistant.stateStore
                    val aiState = stateStore.current()
                    val memory = assistant.memory
                    val prefs = memory.prefs
                    val savedBase = prefs.getString(
                        if (bookId == "default") "pelnenex_ai_base" else "pelnenex_ai_base_$bookId"
                    )
                    // A saved session is restored only when its base equals aiBase and a session
                    // entry exists; the "default" book uses the unsuffixed keys.
                    if (savedBase == null || savedBase != aiBase ||
                        prefs.getString(if (bookId == "default") "pelnenex_ai" else "pelnenex_ai_$bookId") == null
                    ) {
                        val generation = assistant.generationJob
                        val running = generation != null && generation.isActive
                        // A generation already running on this base only loses its idle timer,
                        // while an idle assistant with time left on the timer is resumed.
                        if (running && aiBase == aiState.baseText) {
                            idleTimer.job?.cancel()
                            idleTimer.job = null
                        } else if (!running && idleTimer.remaining.value > 0L && aiState.status == AiStatus.Idle) {
                            idleTimer.job?.cancel()
                            idleTimer.job = null
                            assistant.scope.launch { assistant.resume() }
                        }
                    } else {
                        // The saved session matches this base: restore it.
                        assistant.setRestored(true)
                        val session = memory.loadSession(bookId)
                        if (session != null) {
                            stateStore.state.update {
                                it.copy(
                                    status = AiStatus.Ready,
                                    continuation = session.continuation,
                                    context = session.context,
                                    busy = false,
                                    baseText = aiBase,
                                )
                            }
                        }
                        idleTimer.job?.cancel()
                        idleTimer.job = null
                        idleTimer.start()
                    }
                    return
                }
            }
            // The server wants the save at another version: issue it once more there.
            is SaveSuccess -> {
                if (!retryAtVersion) {
                    setSaveState(bookId, BookSaveState.Unsaved)
                    return
                }
                // The retry passes retryAtVersion = false, so a second version request marks the
                // book unsaved instead of recursing again.
                saveBookSlot(bookId, snapshot, result.version, retryAtVersion = false, aiBase = aiBase)
            }
            is Conflicted -> {
                _conflictCurrent.value = result.context
                setSaveState(bookId, BookSaveState.Unsaved)
            }
            NeedsUnlock -> {
                vault.repository.unlockRequested.value = true
                reportSaveError(bookId, "This book is encrypted \u2014 unlock the vault, then save again.")
            }
            is Failed -> {
                reportSaveError(bookId, result.message)
            }
        }
    }

    /**
     * Fetches [bookId] from the server and decides between the server's copy and the local one.
     */
    suspend fun loadBookFromServer(bookId: String) {
        val editor = editorSource()
        // Read before the fetch, so later failures report an error only when a save was in
        // progress.
        val wasSaving = editor.state.value.saveState == BookSaveState.Saving
        val snapshot: BookSnapshot
        val version: Int
        val remoteText: String
        when (val fetched = remoteApi.fetchBook(bookId)) {
            is PlainBody -> {
                snapshot = fetched.snapshot
                version = fetched.version
                remoteText = fetched.pendingContinuation ?: ""
            }
            is EncryptedBody -> {
                // A locked vault is handled like a failed decryption: the server copy is ignored
                // and only the indicator is settled.
                val decrypted = if (!vault.repository.isUnlocked()) {
                    null
                } else {
                    withContext(vault.dispatcher) { vault.decrypt(fetched) }
                }
                if (decrypted == null) {
                    if (wasSaving) {
                        setSaveState(
                            bookId,
                            if (bookMeta.loadSyncState(bookId).dirty) BookSaveState.Unsaved else BookSaveState.Saved
                        )
                    }
                    return
                }
                snapshot = decrypted.snapshot
                version = fetched.version
                // A non-empty plaintext continuation from the server wins, and an empty one falls
                // back to the decrypted value.
                remoteText = fetched.pendingContinuation?.takeIf { it.length > 0 } ?: decrypted.pendingContinuation
            }
            is FetchFailed -> {
                if (wasSaving) {
                    reportSaveError(bookId, fetched.message)
                    return
                }
                setSaveState(
                    bookId,
                    if (bookMeta.loadSyncState(bookId).dirty) BookSaveState.Unsaved else BookSaveState.Saved
                )
                return
            }
        }

        // The refresh runs on the assistant's scope and is not awaited before the continuation
        // check.
        aiHolder.ai.let { assistant -> assistant.scope.launch { assistant.refresh() } }

        // A continuation from the server is acknowledged when the assistant already shows it,
        // otherwise it is offered to the assistant.
        val assistant = aiHolder.ai
        val memory = assistant.memory
        if (remoteText.isNotEmpty()) {
            // A continuation already acknowledged for this book is neither acknowledged nor
            // offered again.
            if (memory.prefs.getString("pelnenex_ack_remote_cont_$bookId") != remoteText) {
                if (assistant.stateStore.current().continuation == remoteText) {
                    memory.acknowledge(bookId, remoteText)
                } else {
                    assistant.remoteDraft.value = remoteText
                }
            }
        }

        val meta = bookMeta.loadSyncState(bookId)
        val state = editor.state.value
        val pending = state.chapters
        val isCurrent = bookId == state.currentBookId
        val editorMeta = editor.bookMeta
        // An encrypted book counts as local only while it is open with text or pending changes,
        // and a linked folder always counts.
        val hasLocal = if (editorMeta.isBookEncrypted(bookId, state.books)) {
            isCurrent && (editor.currentText().length > 0 || pending.isNotEmpty())
        } else if (!editorMeta.loadFolderLink(bookId)?.uri.isNullOrEmpty()) {
            true
        } else {
            editorMeta.loadText(bookId).length > 0 ||
                editorMeta.loadNotes(bookId).length > 0 ||
                editor.prefs.getString("pelnenex_chapters_$bookId") != null ||
                (isCurrent && pending.isNotEmpty())
        }

        val serverHasContent = snapshot.text.length > 0 || snapshot.inspiration.length > 0 ||
            snapshot.draft.length > 0 || snapshot.chapters.isNotEmpty()
        // With server content, a dirty local copy is a conflict, equal versions are in sync and
        // anything else takes the server copy. For example, stored version 4 with server version 6
        // and a clean copy gives TakeServerCopy.
        val decision = if (serverHasContent) {
            if (hasLocal) {
                if (meta.dirty) {
                    PullConflict
                } else if (version == meta.version) {
                    AlreadyInSync
                } else {
                    TakeServerCopy
                }
            } else {
                TakeServerCopy
            }
        } else if (hasLocal) {
            KeepLocalCopy
        } else {
            AlreadyInSync
        }
        when (decision) {
            TakeServerCopy -> editor.loadServerCopy(bookId, snapshot, version, false)
            KeepLocalCopy -> {
                // The server's version is stored with the dirty flag set, so the next save uploads
                // the local copy against it.
                bookMeta.saveSyncState(bookId, SyncMeta(version, true))
                setSaveState(bookId, BookSaveState.Unsaved)
            }
            AlreadyInSync -> {
                // With no content on either side, the server's version is adopted as clean.
                bookMeta.saveSyncState(bookId, SyncMeta(version, false))
                setSaveState(bookId, BookSaveState.Saved)
            }
            PullConflict -> setSaveState(bookId, BookSaveState.Unsaved)
        }
        // Both copies of the open book changed since they last met: the user picks per item.
        if (decision == PullConflict && isCurrent && version != meta.version) {
            val local = editor.buildSnapshot()
            val conflicts = conflictsOf(local, snapshot)
            if (conflicts.isNotEmpty()) _conflictCurrent.value = ConflictContext(bookId, version, local, snapshot, conflicts)
        }
    }

    /**
     * Saves a dirty [bookId] to the server first, then syncs it with its linked folder.
     */
    private suspend fun reconcileBook(bookId: String) {
        // Only a book linked to a folder has anything to reconcile.
        if (!folderLinker.isLinked(bookId)) return
        val ai = editorSource()
        if (bookMeta.loadSyncState(bookId).dirty) {
            val snapshot = ai.buildSnapshot()
            // This save passes no base version, no unlock token and revision 0, and any result
            // other than SyncResult or Failed stops before the folder sync.
            when (val result = remoteApi.saveNovel(bookId, snapshot, null, null, 0L) { }) {
                is SyncResult -> ai.markBookInCloud(bookId)
                is Failed -> {
                    reportSaveError(bookId, result.message)
                    return
                }
                else -> {
                    reportSaveError(bookId, "Couldn't prepare this book for its linked folder \u2014 press save again.")
                    return
                }
            }
        }
        when (val outcome = folderLinker.syncBook(bookId)) {
            FolderSyncSuccess -> {
                // The stored version is kept and only the dirty flag is cleared.
                val version = bookMeta.loadSyncState(bookId).version
                bookMeta.saveSyncState(bookId, SyncMeta(version, false))
                setSaveState(bookId, BookSaveState.Saved)
            }
            FolderSyncConflict -> setSaveState(bookId, BookSaveState.Unsaved)
            is FolderSyncFailed -> reportSaveError(bookId, outcome.message)
        }
    }

    /** The save error to show, or null. */
    val errorMessage: StateFlow<String?> get() = saveError

    fun clearError() {
        _saveError.value = null
    }

    /** Saves the open book (the SAVE button); a plain one linked to a folder syncs with it too (onSave). */
    fun save() = editorSource().state.value.let { ui ->
        if (folderLinker.isLinked(ui.currentBookId) && !bookMeta.isBookEncrypted(ui.currentBookId, ui.books)) onSave() else saveBook(ui.currentBookId)
    }

    /** Deletes [bookId] on the server too; it was deleted here. */
    fun deleteBook(bookId: String?) {
        if (bookId == null) return
        scope.launch { remoteApi.deleteBook(bookId)?.let { _saveError.value = it } }
    }

    /**
     * With a session at start: the library is rebuilt from the server's book list, then the open
     * book [bookId] is pulled.
     */
    suspend fun setCurrentBook(bookId: String) {
        BookSlotSync(this)(scope)
        loadBookFromServer(bookId)
    }

    /**
     * Pulls [bookId] again after it changed on the server (a conversion, a folder pass); a book the
     * library lacks (a folder imported as a new book) gets the library rebuilt first.
     */
    suspend fun reconcileBookFromServer(bookId: String) {
        if (editorSource().state.value.books.none { it.id == bookId }) BookSlotSync(this)(scope)
        loadBookFromServer(bookId)
    }

    /**
     * Settles [conflictCurrent] with the user's [choices] per item (this device's copy where none
     * is given): the editor takes the result and it is saved at the server's version.
     */
    fun resolveConflicts(choices: Map<String, ConflictChoice>) {
        val context = _conflictCurrent.value ?: return
        _conflictCurrent.value = null
        val merged = resolveConflicts(context) { key -> choices[key] ?: ConflictChoice.Local }
        editorSource().loadServerCopy(context.bookId, merged, context.serverVersion, true)
        scope.launch { saveBookSlot(context.bookId, merged, context.serverVersion) }
    }

    /** Closes the conflict list; the book stays unsaved. */
    fun dismissConflict() {
        _conflictCurrent.value = null
    }

    /**
     * Sets the editor's save indicator to [state] when [bookId] is the open book.
     */
    private fun setSaveState(bookId: String, state: BookSaveState) {
        val ai = editorSource()
        // Only the open book's indicator changes, so results for other books leave the editor
        // untouched.
        if (bookId == ai.state.value.currentBookId) ai.setSaveState(state)
    }
}
