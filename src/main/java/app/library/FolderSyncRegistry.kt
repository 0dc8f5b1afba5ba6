/*
 * Keeps one list that serves two roles: the sync services that syncBook searches in order, and a
 * flat list of alternating key and value strings that toArray and removeKey work on. The list
 * constructor copies the given services into a new ArrayList. The no-argument constructor starts
 * empty with room for 20 entries. syncBook returns one of three results: a conflict, a success, or
 * a failure carrying a message.
 */
package app.library

import app.sync.FolderSyncConflict
import app.sync.FolderSyncFailed
import app.sync.FolderSyncSuccess
import folder.BookSyncService
import okhttp3.Headers

class FolderSyncRegistry {
    val folders: ArrayList<Any?>

    /**
     * The primary constructor, to which the other two delegate; the list passed here is kept as it
     * is and not copied.
     */
    constructor(v: ArrayList<Any?>) { folders = v }

    /** The registry of the folder sync services, one per cloud service. */
    constructor(syncs: List<BookSyncService>) : this(ArrayList<Any?>(syncs))
    constructor() : this(ArrayList<Any?>(20))

    /**
     * Spreads the entries into Headers.headersOf as name/value pairs, which rejects an odd count;
     * for example ["Accept", "text/plain"] gives one header.
     */
    fun toArray(): Headers = Headers.headersOf(
        *folders.toArray(emptyArray<String>())
    )

    /** Removes every key/value pair whose key equals [id], ignoring case. */
    fun removeKey(id: String) {
        var i = 0
        while (i < folders.size) {
            // Entries alternate key and value, so only even indexes are compared.
            if (id.equals(folders[i] as String, ignoreCase = true)) {
                folders.removeAt(i)          // key
                folders.removeAt(i)           // value
                // After a pair is removed, the next key has shifted into i; stepping back 2 makes
                // the +2 below revisit it.
                i -= 2
            }
            i += 2
        }
    }

    /**
     * The first service whose store holds vaultId handles it; no match gives the unlinked-folder
     * failure.
     */
    suspend fun syncBook(vaultId: String): Any =
        (folders.firstOrNull { (it as BookSyncService).bookStore.state.value.containsKey(vaultId) }
                as BookSyncService?)
            ?.run {
                clearError()
                val syncedOk = trySyncBook(vaultId)
                // A conflict wins over success, even when the book reports idle.
                if (conflicts.value != null) return@run FolderSyncConflict
                if (syncedOk) return@run FolderSyncSuccess
                // Without an error message, a generic one naming the service is used.
                FolderSyncFailed(
                    errorMessage.value ?: (serviceConfig.displayName + " sync failed - try again.")
                )
            }
            ?: FolderSyncFailed("This book is no longer linked to a folder.")
}
