/*
 * Wraps reconcileBook and persistToLinkedFolder in suspend blocks that capture a book id, so they
 * can be launched later in a coroutine scope.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope

/**
 * Nothing runs until the returned block is invoked in a coroutine.
 */
internal fun BookSyncService.reconcileBookBlock(bookId: String): suspend CoroutineScope.() -> Unit = {
  reconcileBook(bookId)
}

internal fun BookSyncService.persistToFolderBlock(bookId: String): suspend CoroutineScope.() -> Unit = {
  persistToLinkedFolder(bookId)
}
