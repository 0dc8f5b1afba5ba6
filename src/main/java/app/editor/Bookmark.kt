package app.editor

import kotlinx.serialization.Serializable

/**
 * A reference to a position inside the novel: chapter id plus the offset
 * within that chapter's text.
 */
@Serializable(with = BookmarkSerializer::class)
data class Bookmark(val chapterId: String? = null, val offset: Int = 0)
