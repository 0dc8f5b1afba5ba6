/*
 * Carries a book whose title and body each come as a ciphertext paired with its own IV.
 */
package core.model

import kotlinx.serialization.Serializable

/**
 * The named serializer replaces the generated one.
 */
@Serializable(with = EncryptedBookResponseSerializer::class)
data class EncryptedBookResponse(
    val encrypted: Boolean = true,
    val v: Int = 1,
    val titleCiphertext: String,
    val titleIv: String,
    val bodyCiphertext: String,
    val bodyIv: String,
    val updatedAt: String? = null,
    val version: Int? = null,
    val pendingContinuation: String? = null,
)
