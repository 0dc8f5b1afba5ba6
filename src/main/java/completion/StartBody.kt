/*
 * Describes the body sent to start a completion, written and read by StartBodySerializer. A
 * secondary constructor covers callers that have no model id, and the companion holds the list
 * serializers that StartBodySerializer looks up by element index. StartCompletionRequest takes its
 * arguments in the same positional order as that constructor.
 */
package completion

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * The custom serializer object fixes how each field is written and read, and which fields are
 * required.
 */
@Serializable(with = StartBodySerializer::class)
data class StartBody(
    val text: String,
    val inspiration: String,
    val chapters: List<ChapterAiContext>,
    val chaptersAfter: List<ChapterAiContext>,
    val activeChapterTitle: String?,
    val bookId: String,
    val regenerate: Boolean,
    val newChapter: Boolean,
    val modelId: String? = null,
    val bookmark: Boolean,
    val textAfter: String?,
) {
    /**
     * Passes null as modelId, which sits ninth, between newChapter and bookmark, so callers that
     * do not choose a model can still give every other field positionally.
     */
    constructor(
        text: String,
        inspiration: String,
        chapters: List<ChapterAiContext>,
        chaptersAfter: List<ChapterAiContext>,
        activeChapterTitle: String?,
        bookId: String,
        regenerate: Boolean,
        newChapter: Boolean,
        bookmark: Boolean,
        textAfter: String?,
    ) : this(
        text,
        inspiration,
        chapters,
        chaptersAfter,
        activeChapterTitle,
        bookId,
        regenerate,
        newChapter,
        null,
        bookmark,
        textAfter,
    )

    /**
     * The array is indexed like the descriptor's elements, so slot 2 serves chapters and slot 3
     * serves chaptersAfter; every other slot is null. PUBLICATION mode lets concurrent first calls
     * each build a serializer, but only one value is ever published.
     */
    companion object {
        // Serializers for the two chapter lists, created on first use.
        val serializers: Array<Lazy<KSerializer<List<ChapterAiContext>>>?> =
            arrayOf<Lazy<KSerializer<List<ChapterAiContext>>>?>(
                null,
                null,
                lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(ChapterAiContext.serializer()) },
                lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(ChapterAiContext.serializer()) },
                null,
                null,
                null,
                null,
                null,
                null,
                null,
            )
    }
}

/** The start body under the names GenerationJobRunner gives its fields (same order as [StartBody]). */
fun StartCompletionRequest(
    currentText: String,
    inspiration: String,
    chapters: List<ChapterAiContext>,
    chaptersAfter: List<ChapterAiContext>,
    seedBase: String?,
    activeBookId: String,
    regenerate: Boolean,
    newChapterHint: Boolean,
    midChapter: Boolean,
    textAfter: String?,
) = StartBody(currentText, inspiration, chapters, chaptersAfter, seedBase, activeBookId, regenerate, newChapterHint, midChapter, textAfter)
