package app.editor

/**
 * A bookmark resolved to its chapter position and text.
 */
data class ResolvedBookmark(
    val chapterId: String?,
    val index: Int,
    val offset: Int,
    val text: String,
    val title: String?,
    val open: Boolean,
)
