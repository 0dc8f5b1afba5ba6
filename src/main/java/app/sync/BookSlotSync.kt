/*
 * Fetches the server's book list, merges it with the books the editor has stored locally, and
 * saves the merged list back through the editor. Each server entry becomes a cloud slot. Encrypted
 * entries keep only their title ciphertext and IV, and their word count comes from the matching
 * local book. Local books that the server lacks are kept with cloud cleared. A failed fetch leaves
 * local data unchanged, while cancellation still propagates.
 */
package app.sync

import app.http.EmptyParams
import app.util.parseTimestamp
import core.model.BookSlot
import core.model.ServerBookSlot
import app.editor.BookEditor
import io.ktor.client.call.body
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class BookSlotSync(private val repository: BookSyncService) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val server = try {
            repository.serverApi.sendRequest("/api/books", EmptyParams).body<List<ServerBookSlot>>()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            // Any other failure abandons the sync without saving, so the local book list stays as
            // it was.
            return
        }
        // This cast throws ClassCastException if editorSource returns something other than a
        // BookEditor.
        val editor = repository.editorSource() as BookEditor
        val editorBooks = editor.bookRepository.loadBooks()
        val localById = editorBooks.associateBy { it.id }
        val serverIds = server.map { it.id }.toSet()
        val serverSlots =
            server.map { s ->
                val id = s.id
                val updatedAt = s.updatedAt
                // Only the encrypted branch uses this; it falls back to 0 when no local book
                // shares the id.
                val localCount = localById[id]?.wordCount ?: 0
                val stamp = parseTimestamp(updatedAt)
                when {
                    s.encrypted ->
                        BookSlot(
                            id = s.id,
                            title = "🔒 Encrypted",
                            wordCount = localCount,
                            savedAt = stamp,
                            cloud = true,
                            encrypted = true,
                            titleCiphertext = s.titleCiphertext,
                            titleIv = s.titleIv,
                        )

                    else ->
                        BookSlot(
                            id = s.id,
                            title = s.title.orEmpty().ifEmpty { "Untitled Novel" },
                            wordCount = s.wordCount ?: 0,
                            savedAt = stamp,
                            cloud = true,
                            encrypted = false,
                            titleCiphertext = null,
                            titleIv = null,
                        )
                }
            }
        // Books the server does not know about are kept as local-only.
        val localOnly =
            editorBooks.filterNot { it.id in serverIds }.map { it.copy(cloud = false) }
        // Local-only books come first in the saved list, followed by the server slots in server
        // order.
        editor.saveBooks(localOnly + serverSlots)
    }
}
