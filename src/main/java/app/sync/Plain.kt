/*
 * Sync state pairing a book snapshot with its version and optional continuation.
 */
package app.sync

data class Plain(val book: BookSnapshot, val version: Int, val continuation: String?) : SyncState
