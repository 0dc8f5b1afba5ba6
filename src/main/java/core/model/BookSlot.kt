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
    /** Set while the book is being deleted; the start finishes the delete. */
    val pendingDelete: Boolean = false,
)
