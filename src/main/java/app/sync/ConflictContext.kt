package app.sync

import app.merge.ConflictSet

/** Both copies of a book that ran into a save conflict, with the server's version. */
data class ConflictContext(
    val bookId: String,
    val serverVersion: Int,
    val local: BookSnapshot,
    val server: BookSnapshot,
    val conflicts: ConflictSet,
)
