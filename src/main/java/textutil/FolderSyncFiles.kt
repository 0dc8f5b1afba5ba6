/*
 * Turns a book snapshot into the units the folder sync writes as files, and supplies the hashing
 * and file-name helpers used to compare and name those files.
 */
package textutil

import app.sync.BookSnapshot
import folder.SyncUnit
import java.security.MessageDigest

/** Helpers of the folder sync: what of a book becomes files, and how files are compared. */
object FolderSyncFiles {
    /**
     * The book's own text under the key "__main__" (left out when it is empty and the book has
     * chapters), then one unit per chapter keyed by the chapter id.
     */
    fun chapterItems(book: BookSnapshot): List<SyncUnit> {
        // Example: empty text with two chapters gives just the two chapter units, while empty text
        // with no chapters still gives one __main__ unit, so the result is never empty.
        val main = if (book.text.isEmpty() && book.chapters.isNotEmpty()) emptyList()
        else listOf(SyncUnit("__main__", book.title, book.text))
        return main + book.chapters.map { SyncUnit(it.id, it.title, it.text) }
    }

    /** SHA-256 of the UTF-8 text, as hex. */
    fun contentHash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A chapter title from a file name: OneDrive's ".txt" is dropped. */
    fun titleFromName(name: String): String =
        if (name.endsWith(".txt", ignoreCase = true)) name.dropLast(4) else name
}
