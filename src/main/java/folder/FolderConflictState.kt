/*
 * Groups a book id, a DriveService and its list of FolderConflict entries.
 */
package folder

data class FolderConflictState(
    val bookId: String,
    val service: DriveService,
    val conflicts: List<FolderConflict>,
)
