package app.library

import app.sync.SyncConflict
import app.sync.SyncFailed
import app.sync.SyncSuccess
import folder.BookSyncService
import names.FolderNames
import org.json.JSONArray

class BookFolderLinks {
    val folders: ArrayList<Any?>

    constructor(v: ArrayList<Any?>) { folders = v }

    // Wraps every JSON object of the array; other entries are skipped.
    constructor(rows: JSONArray?) :
        this(arrayListOf<Any?>().also { out ->
            if (rows != null) {
                for (i in 0 until rows.length()) {
                    rows.optJSONObject(i)?.let { row -> out.add(FolderLink(row)) }
                }
            }
        })
    constructor() : this(ArrayList<Any?>(20))

    fun toArray(): FolderNames = FolderNames(
        folders.toArray(emptyArray<String>())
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
        (folders.firstOrNull { (it as BookSyncService).bookStore.holder.value.containsKey(vaultId) }
                as BookSyncService?)
            ?.run {
                errorState.value = null
                val syncedOk = isBookIdle(vaultId)
                // A conflict wins over success, even when the book reports idle.
                if (conflicts.state.value != null) return@run SyncConflict
                if (syncedOk) return@run SyncSuccess
                // Without an error message, a generic one naming the service is used.
                SyncFailed(
                    errorMessage.state.value ?: (serviceConfig.name + " sync failed - try again.")
                )
            }
            ?: SyncFailed("This book is no longer linked to a folder.")
}
