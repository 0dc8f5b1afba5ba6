/*
 * Builds suspend blocks to run later in a CoroutineScope: one saves a single chapter of a
 * snapshot, the other checks folder services' auth status.
 */
package app.sync

import folder.BookSyncService as FolderBookSyncService
import kotlinx.coroutines.CoroutineScope

internal fun BookSyncService.saveChapterBlock(
  bookId: String,
  snapshot: BookSnapshot,
  chapterIndex: Int,
): suspend CoroutineScope.() -> Unit = {
  saveChapter(bookId, snapshot, chapterIndex)
}

/** Checks the auth status of every folder sync service, ignoring failures. */
internal fun checkFolderAuthBlock(
  services: ArrayList<FolderBookSyncService>,
): suspend CoroutineScope.() -> Unit = {
  for (service in services) {
    // runCatching keeps one service's failure from stopping the checks on later services.
    runCatching { service.connection.authManager.checkStatus() }
  }
}
