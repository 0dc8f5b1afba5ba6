/*
 * Holds one keyed entry's local and remote text, document id and remote timestamp.
 */
package folder

data class FolderConflict(
    val key: String,
    val title: String,
    val localText: String,
    val remoteText: String,
    val docId: String,
    val remoteModified: String,
)
