package folder

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Every field may be omitted; chapters need a contextual ChapterUpdate serializer registered.
 */
@Serializable
internal data class BookPatch(
    val bookId: String? = null,
    val title: String? = null,
    val text: String? = null,
    val inspiration: String? = null,
    val draft: String? = null,
    val chapters: List<@Contextual ChapterUpdate>? = null,
    val activeChapterId: String? = null,
)
