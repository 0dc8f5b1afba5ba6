package folder

/**
 * Has no generated serializer, so BookPatch encodes it only through a contextual one.
 */
internal data class ChapterUpdate(
    val title: String?,
    val text: String,
)
