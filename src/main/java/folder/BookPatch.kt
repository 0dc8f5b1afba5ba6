package folder

import core.model.ChapterSlot
import kotlinx.serialization.Serializable

/**
 * POST /api/novel: the fields of a book to change; every field may be omitted.
 */
@Serializable
data class BookPatch(
    val bookId: String? = null,
    val title: String? = null,
    val text: String? = null,
    val inspiration: String? = null,
    val draft: String? = null,
    val chapters: List<ChapterSlot>? = null,
    val activeChapterId: String? = null,
)
