/*
 * Mostly one-line forwarders: each reads, writes or calls one member of the editor, book store,
 * folder registry, vault or completion view model under another name, with no behaviour added.
 * loadFolderLink does more. It tries two stored JSON maps in turn; a missing key, a failed decode
 * or an absent bookId falls through to the next, and it gives null when neither holds the book.
 * isLinked casts every registered folder to folder.BookSyncService and checks its book store's
 * current map.
 */
package app.sync

import app.ai.AiHolder
import app.editor.BookEditor
import app.library.FolderSyncRegistry
import app.pelnenex.data.BookRepository
import app.vault.VaultRepository
import completion.CompletionController
import completion.CompletionViewModel
import completion.Entry
import completion.GenerationSnapshot
import core.model.AiStatus
import core.model.BookSaveState
import folder.FolderLink
import index.SuggestionStore
import json.AppJsonFormat
import kotlinx.coroutines.Job
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

// BookSyncService's names for what the editor, the local store, the folder links, the vault and
// the AI view model offer.

/** Shows a save's progress on the open book's indicator. */
fun BookEditor.onSaveProgress(state: BookSaveState) = setSaveState(state)

/** [bookId]'s folder link with either service (stored under the keys the start gives them), or null. */
fun BookRepository.loadFolderLink(bookId: String): FolderLink? =
    listOf("pelnenex_drive_links", "pelnenex_onedrive_links").firstNotNullOfOrNull { key ->
        store.getString(key)?.let { runCatching { AppJsonFormat.decode(it, MapSerializer(String.serializer(), FolderLink.serializer()))[bookId] }.getOrNull() }
    }

val FolderLink.uri: String get() = folderId

/** Whether a folder sync service holds a link for [bookId]. */
fun FolderSyncRegistry.isLinked(bookId: String) = folders.any { (it as folder.BookSyncService).bookStore.state.value.containsKey(bookId) }

fun VaultRepository.isUnlocked(): Boolean = isUnlocked

val AiHolder.ai: CompletionViewModel get() = invoke()
val CompletionViewModel.idleTimer: CompletionController get() = timerController
var CompletionController.job: Job?
    get() = pendingJob
    set(value) { pendingJob = value }
/**
 * remaining is pauseEndMillis as stored; nothing is subtracted here.
 */
val CompletionController.remaining get() = pauseEndMillis
fun CompletionController.start() = armTimeout()
val CompletionViewModel.stateStore get() = stateHolder
val CompletionViewModel.memory: SuggestionStore get() = suggestionStore
fun CompletionViewModel.resume() = maybeStart(false)
fun CompletionViewModel.refresh() = restoreSavedDraft()

/** A saved session was put back: nothing is generating. */
fun CompletionViewModel.setRestored(restored: Boolean) {
    // A false argument leaves generatingFlag as it was; nothing here sets it to true.
    if (restored) generatingFlag.value = false
}

fun SuggestionStore.loadSession(bookId: String): Entry? = loadSuggestion(bookId)
val Entry.continuation get() = text
val Entry.context get() = reasoning
/**
 * baseText and continuation map onto draftKey and suggestion, the same pairing the copy below
 * writes back.
 */
val GenerationSnapshot.baseText: String? get() = draftKey
val GenerationSnapshot.continuation: String get() = suggestion

/**
 * Writing busy && generationFailed keeps an earlier failure only while busy is true, so busy false
 * always clears it; context goes to reasoning.
 */
fun GenerationSnapshot.copy(status: AiStatus, continuation: String, context: String, busy: Boolean, baseText: String?) =
    copy(status = status, suggestion = continuation, reasoning = context, generationFailed = busy && generationFailed, draftKey = baseText)
