/*
 * Server copy of a book where every field has a default, so absent keys still decode; toBook turns
 * it into a BookSnapshot.
 */
package app.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("example.pelnenex.core.sync.ServerBook")
data class ServerBook(
    val text: String = "",
    val title: String = "Untitled Novel",
    val inspiration: String? = null,
    val draft: String? = null,
    val chapters: List<StorySnapshotChapter>? = null,
    val activeChapterId: String? = null,
    val version: Int? = null,
    val continuation: String? = null,
) {
    /**
     * Empty title gets the default title, null text fields become empty, null chapters become an
     * empty list; version and continuation are dropped.
     */
    fun toBook(): BookSnapshot = BookSnapshot(
        text = text,
        title = title.ifEmpty { "Untitled Novel" },
        inspiration = inspiration ?: "",
        draft = draft ?: "",
        activeChapterId = activeChapterId,
        chapters = chapters ?: emptyList(),
    )
}
