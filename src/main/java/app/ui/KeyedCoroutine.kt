package app.ui

import core.model.BookSlot
import folder.BookSyncService

class KeyedCoroutine(private val mode: Int, private val service: BookSyncService, private val request: BookSlot) {
    suspend fun run(): Unit {
        val id = request.id
        // Mode 0 unlinks the book from its folder; any other mode syncs it now.
        if (mode == 0) service.unlinkBook(id) else service.trySyncBook(id)
    }
}
