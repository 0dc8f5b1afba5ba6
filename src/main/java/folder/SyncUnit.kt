package folder

/**
 * One unit of sync content: a chapter, or the book's own text under the key "__main__".
 */
data class SyncUnit(
    val key: String,
    val title: String,
    val text: String,
)
