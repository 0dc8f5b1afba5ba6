package core.model

data class BookSlot(
    val id: String,
    val title: String,
    val wordCount: Int,
    val savedAt: Long,
    val cloud: Boolean,
    val encrypted: Boolean,
    val titleCiphertext: String?,
    val titleIv: String?,
)
