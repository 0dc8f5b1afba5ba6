package app.sync

import kotlinx.serialization.Serializable

/** Push body carrying a book's title and body as ciphertext + IV pairs. */
@Serializable(with = EncryptedPushBodySerializer::class)
data class EncryptedPushBody(
    val bookId: String,
    val baseVersion: Int,
    val encrypted: Boolean = true,
    val v: Int = 1,
    val titleCiphertext: String,
    val titleIv: String,
    val bodyCiphertext: String,
    val bodyIv: String,
)
