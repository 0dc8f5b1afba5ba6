/*
 * Keeps the library's encrypted titles in step with the vault. VaultBooks.run calls
 * restoreEncryptedTitles for every vault state it collects. On unlock it writes decrypted titles
 * back through the editor and pulls the current book again; while locked it swaps in masked rows.
 * removeDraftFile deletes a named draft of the on-device model and resets its active file when
 * that file is the one removed.
 */
package app.vault

import app.editor.BookEditor
import app.drive.OnDeviceLlm
import java.io.File
import kotlinx.coroutines.flow.update

/**
 * On unlock, decrypts the titles of encrypted books and re-activates the current book
 * when it is encrypted. While locked, masks encrypted titles in the displayed state.
 */
fun VaultBooks.restoreEncryptedTitles(state: VaultState) {
    val editor = editor as BookEditor
    if (state == VaultState.Unlocked) {
        // Replace encrypted rows with decrypted copies; save only when a title changed.
        var changed = false
        val current = editor.state.value.books
        val updated = current.map { book ->
            val ciphertext = book.titleCiphertext
            val iv = book.titleIv
            // Plain books, and rows missing either the ciphertext or the IV, pass through
            // unchanged, because both parts are needed to build the EncryptedBlob.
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
        // The whole list is saved once, and not at all when every title already matched, so an
        // unlock with nothing new writes nothing.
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
        // This check keeps an already masked list from being pushed into state again on every
        // locked emission. For example, one encrypted row still showing its real title triggers
        // masking, while rows that all carry the masked label do not.
        if (books.isNotEmpty() && books.any { it.encrypted && it.title != "\ud83d\udd12 Encrypted" }) {
            editor.state.update { it.copy(books = editor.bookRepository.maskEncryptedSlots(books)) }
        }
    }
}

fun OnDeviceLlm.removeDraftFile(name: String) {
    // A missing file is skipped, and the result of delete is not checked.
    File(draftDir, name).takeIf { it.exists() }?.delete()
    // The active file is reset even when no file existed on disk.
    if (activeFileName == name) resetActiveFile()
}
