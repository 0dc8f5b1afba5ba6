package completion

/**
 * toString writes every field in full, including the whole text and textAfter; absent nullable
 * fields print as "null".
 */
data class CompletionRequest(
    val bookId: String,
    val text: String,
    val inspiration: String,
    val chapters: List<ChapterAiContext>,
    val chaptersAfter: List<ChapterAiContext>,
    val activeChapterTitle: String?,
    val regenerate: Boolean,
    val newChapter: Boolean,
    val textAfter: String?,
    val baseline: String?,
) {
    /** The title the continuation is seeded with: the StartBody's activeChapterTitle. */
    val seedBase: String? get() = activeChapterTitle

    // The model id is always reported as null.
    override fun toString(): String =
        "Request(bookId=$bookId, text=$text, inspiration=$inspiration, chapters=$chapters, " +
            "chaptersAfter=$chaptersAfter, activeChapterTitle=$activeChapterTitle, regenerate=$regenerate, " +
            "newChapter=$newChapter, modelId=null, textAfter=$textAfter, baseline=$baseline)"
}
