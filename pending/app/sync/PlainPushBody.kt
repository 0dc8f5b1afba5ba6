package app.sync

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized keys, so renaming one changes the wire format.
 */
@Serializable
data class PlainPushBody(
    val bookId: String,
    val baseVersion: Int?,
    val text: String,
    val title: String?,
    val inspiration: String,
    val draft: String,
    val chapters: List<ChapterDraftPayload>,
    val activeChapterId: String?,
)
