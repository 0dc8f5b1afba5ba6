package app.ui

import core.model.BookSlot
import folder.BookSyncService

class KeyedCoroutine(private val mode: Int, private val service: BookSyncService, private val request: BookSlot) {
    suspend fun run(): Unit {
        val id = request.id
        // Mode 0 fetches the slot's link; any other mode syncs its data.
        if (mode == 0) service.fetchLink(id) else service.syncBookData(id)
    }
}
