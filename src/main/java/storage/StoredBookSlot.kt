/*
 * Serializable summary of a saved book keyed by id; only id and title are required, and every
 * nullable field defaults to null.
 */
package storage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("example.app.core.data.StoredBookSlot")
data class StoredBookSlot(
    val id: String,
    val title: String,
    val wordCount: Int = 0,
    val savedAt: Long = 0,
    val cloud: Boolean? = null,
    val encrypted: Boolean? = null,
    val titleCiphertext: String? = null,
    val titleIv: String? = null,
    val pendingDelete: Boolean? = null,
) {
    companion object
}
