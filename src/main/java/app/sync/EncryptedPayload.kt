package app.sync

/** Encrypted title and body, each with its IV. */
data class EncryptedPayload(
    val titleCiphertext: String,
    val titleIv: String,
    val bodyCiphertext: String,
    val bodyIv: String,
)
