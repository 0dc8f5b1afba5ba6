package app.sync

/**
 * Save outcome with a message; cause stays null when no throwable is given. Also the outcome of
 * a fetch that failed (FetchFailed, LoadFailure); as a data class, equality compares message.
 */
data class Failed(val message: String, val cause: Throwable? = null) : SaveResult, SyncState
