package completion

/**
 * The editor context a generation prompt is built from.
 *
 * @param novelText the text the prompt continues from.
 * @param priorChapters chapters before the active one.
 * @param laterChapters chapters after the active one.
 * @param activeChapterTitle the active chapter's title, if known.
 * @param inspiration the inspiration text for the prompt.
 * @param newChapter true when the prompt starts a new chapter.
 * @param bookmarkTextAfter the text following the bookmark, if any.
 */
data class PromptContext(
    val novelText: String,
    val priorChapters: List<String>,
    val laterChapters: List<String>,
    val activeChapterTitle: String?,
    val inspiration: String,
    val newChapter: Boolean,
    val bookmarkTextAfter: String? = null,
)
