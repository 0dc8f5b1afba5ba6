package app.vault

import kotlinx.serialization.Serializable

/**
 * Encrypted wire shape of a conversion. Title and body each carry their own
 * ciphertext and iv.
 */
@Serializable
data class EncryptedConversionBody(
    val bookId: String,
    val encrypted: Boolean = true,
    val v: Int = 1,
    val titleCiphertext: String,
    val titleIv: String,
    val bodyCiphertext: String,
    val bodyIv: String,
)
