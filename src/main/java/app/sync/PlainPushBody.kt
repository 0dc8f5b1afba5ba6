/*
 * Holds the request body for pushing one unencrypted book; PlainPushBodySerializer handles its
 * serialization.
 */
package app.sync

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(with = PlainPushBodySerializer::class)
data class PlainPushBody(
    val bookId: String,
    val baseVersion: Int?,
    val text: String,
    val title: String,
    val inspiration: String,
    val draft: String,
    val chapters: List<ChapterDraftPayload>,
    val activeChapterId: String?,
) {
    companion object {
        /**
         * Every slot of childSerializers holds this one lazy, so every index yields the same
         * chapter-list serializer, and PUBLICATION mode keeps a single value.
         */
        private val chapters = lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(ChapterDraftPayload.serializer()) }

        /** Element serializers by index, for PlainPushBodySerializer; it reads the chapters' (6). */
        val childSerializers: Array<Lazy<KSerializer<List<ChapterDraftPayload>>>> = Array(8) { chapters }
    }
}
