package app.sync

/**
 * One SyncResult case; as a data class, equality compares message.
 */
data class Failed(val message: String) : SyncResult
