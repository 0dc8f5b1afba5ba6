/*
 * Describes one server-side book entry; only id is required, and the title may come as plain text
 * or as ciphertext with an IV.
 */
package core.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerBookSlot(
    val id: String,
    val encrypted: Boolean = false,
    val title: String? = null,
    val wordCount: Int? = null,
    val titleCiphertext: String? = null,
    val titleIv: String? = null,
    val updatedAt: String? = null,
    val version: Int? = null,
)
