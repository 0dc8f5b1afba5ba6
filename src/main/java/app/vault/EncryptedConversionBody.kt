/*
 * Carries a bookId's encrypted title and body, each split into ciphertext and IV.
 */
package app.vault

import kotlinx.serialization.Serializable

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
