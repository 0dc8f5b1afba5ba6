package app.sync

/** An encrypted book as fetched from the server. */
data class EncryptedBody(
    val bodyCiphertext: String,
    val bodyIv: String,
    val version: Int,
    val pendingContinuation: String?,
) : SyncState
