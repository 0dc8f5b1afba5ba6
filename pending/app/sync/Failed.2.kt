package app.sync

/**
 * Save outcome with a message; cause stays null when no throwable is given.
 */
data class Failed(val message: String, val cause: Throwable? = null) : SaveResult
