package folder

/**
 * Which version of a chapter a folder conflict keeps: the local text, the folder's, or both
 * merged. (BookSyncService calls it SyncChoice, the conflict panel FolderConflictOption.)
 */
enum class ConflictSource { Local, Remote, Conflict }
