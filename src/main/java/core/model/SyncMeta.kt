package core.model

import kotlinx.serialization.Serializable

/** The server version a book's local copy is based on, and whether it changed since. */
@Serializable(with = SyncMetaSerializer::class)
data class SyncMeta(val version: Int = 0, val dirty: Boolean = false)
