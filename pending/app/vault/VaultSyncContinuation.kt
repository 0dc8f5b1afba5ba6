package app.vault

import app.editor.BookEditor
import app.drive.LlmEngine
import events.Event
import events.MarkedEvent
import java.io.File
import jobs.JobSlot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.ModelHost
import tasks.RestoreSession
import text.applyText
import text.matchesText

/**
 * On unlock, decrypts the titles of encrypted books and re-activates the current book
 * when it is encrypted. While locked, masks encrypted titles in the displayed state.
 */
fun VaultOwner.restoreEncryptedTitles(state: VaultState) {
    val editor = editor as BookEditor
    if (state == VaultState.Unlocked) {
        // Replace encrypted rows with decrypted copies; save only when a title changed.
        var changed = false
        val current = editor.state.value.books
        val updated = current.map { book ->
            val ciphertext = book.titleCiphertext
            val iv = book.titleIv
            if (!book.encrypted || ciphertext == null || iv == null) {
                book
            } else {
                // A failed decryption leaves the book as it is.
                val title = runCatching { titleCrypto.decrypt(EncryptedBlob(ciphertext, iv)) }.getOrNull()
                if (title != null && title != book.title) {
                    changed = true
                    book.copy(title = title)
                } else {
                    book
                }
            }
        }
        if (changed) {
            editor.saveBooks(updated)
        }
        val currentId = editor.stateView.value.currentBookId
        // Only an encrypted current book is activated again.
        if (bookRepository.isBookEncrypted(currentId, editor.stateView.value.books)) {
            activateBook(currentId)
        }
    } else {
        // Locked: mask the encrypted titles unless all of them are masked already.
        val books = editor.state.value.books
        if (books.isNotEmpty() && books.any { it.encrypted && it.title != "\ud83d\udd12 Encrypted" }) {
            editor.state.update { it.copy(books = editor.bookRepository.maskEncryptedSlots(books)) }
        }
    }
}

fun LlmEngine.removeDraftFile(name: String) {
    File(draftDir, name).takeIf { it.exists() }?.delete()
    // The active file is reset even when no file existed on disk.
    if (activeFileName == name) resetActiveFile()
}

fun ModelHost.updateModelTokens(s: String) {
    // Text that already matches is not applied again.
    if (!matchesText(current.text, s)) {
        applyText(this, s)
    }
}

/**
 * Only a MarkedEvent can precede another event, and equal order counts as preceding.
 */
fun Event.precedes(other: Event): Boolean =
    this is MarkedEvent && order <= other.order

/**
 * Takes the previous job out of the slot so the new one can wait on it through runAfter. Returns
 * false when another job was published first.
 */
fun JobSlot.launchOnce(scope: CoroutineScope): Boolean {
    val previous = current.getAndSet(null)
    val job = scope.launch { runAfter(previous) }
    // Publish the new job unless another one was published in the meantime.
    while (true) {
        if (current.compareAndSet(null, job)) return true
        // The loop repeats only when the slot was filled and emptied again between the two reads.
        if (current.get() != null) return false
    }
}

/**
 * The returned job covers only runSecondary. runPrimary runs alongside it and cannot be joined or
 * cancelled through it.
 */
fun RestoreSession.launchRestore(scope: CoroutineScope): Job {
    scope.launch { runPrimary() }
    return scope.launch { runSecondary() }
}
