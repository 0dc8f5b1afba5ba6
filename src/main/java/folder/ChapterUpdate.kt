package folder

/**
 * New text for one chapter from a sync pass; a null title leaves the chapter's title as it is.
 */
internal data class ChapterUpdate(
    val title: String?,
    val text: String,
)
