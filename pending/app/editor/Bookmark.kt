package app.editor

import ya.g_2

/**
 * A reference to a position inside the novel: chapter id plus the offset
 * within that chapter's text.
 */
@g_2
data class Bookmark(val chapterId: String? = null, val offset: Int = 0) {
    companion object {
        /**
         * Returns the hand-written BookmarkSerializer, so any new field must be added there too.
         */
        fun serializer(): ya.a_2<Bookmark> = BookmarkSerializer
    }
}
