/*
 * Writes a StartBody as a structure of eleven elements with fixed indices and reads it back from
 * elements in any order. Decoding stores each element in a local, records it in a bit mask, and
 * rejects any index outside 0 to 10. It builds the object only when all eleven elements were seen.
 * The list serializers come from StartBody's companion array, so its slots must keep the
 * descriptor's indices. The suppression gives access to internal library helpers such as
 * throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package completion

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * The descriptor class and the missing-field helper are marked experimental or internal, so they
 * need an opt-in.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object StartBodySerializer : GeneratedSerializer<StartBody> {
    /**
     * The 11 passed here must match the number of addElement calls, and each element's position is
     * the index that serialize and deserialize use.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("example.pelnenex.core.completion.StartBody", this, 11).apply {
            // The false flag marks the element as required, so deserialize demands it.
            addElement("text", false) // 0
            addElement("inspiration", false) // 1
            addElement("chapters", false) // 2
            addElement("chaptersAfter", false) // 3
            addElement("activeChapterTitle", false) // 4
            addElement("bookId", false) // 5
            addElement("regenerate", false) // 6
            addElement("newChapter", false) // 7
            // Marked required like the rest, so input without modelId fails to decode even though
            // the constructor defaults it to null.
            addElement("modelId", false) // 8
            addElement("bookmark", false) // 9
            addElement("textAfter", false) // 10
        }

    /**
     * The order must follow the element indices. The nullable wrappers at 4, 8 and 10 match the
     * three String? fields.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // The !! calls hold only while slots 2 and 3 of the companion array stay non-null.
        val serializers = StartBody.serializers
        val stringSerializer = String.serializer()
        val booleanSerializer = Boolean.serializer()
        return arrayOf(
            stringSerializer,
            stringSerializer,
            serializers[2]!!.value,
            serializers[3]!!.value,
            stringSerializer.nullable,
            stringSerializer,
            booleanSerializer,
            booleanSerializer,
            stringSerializer.nullable,
            booleanSerializer,
            stringSerializer.nullable,
        )
    }

    /**
     * Writes every element in index order. Null values go through the nullable calls, so the
     * format decides how a null appears.
     */
    override fun serialize(encoder: Encoder, value: StartBody) {
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        val serializers = StartBody.serializers
        output.encodeStringElement(descriptor, 0, value.text)
        output.encodeStringElement(descriptor, 1, value.inspiration)
        output.encodeSerializableElement(descriptor, 2, serializers[2]!!.value, value.chapters)
        output.encodeSerializableElement(descriptor, 3, serializers[3]!!.value, value.chaptersAfter)
        val stringSerializer = String.serializer()
        output.encodeNullableSerializableElement(descriptor, 4, stringSerializer, value.activeChapterTitle)
        output.encodeStringElement(descriptor, 5, value.bookId)
        output.encodeBooleanElement(descriptor, 6, value.regenerate)
        output.encodeBooleanElement(descriptor, 7, value.newChapter)
        output.encodeNullableSerializableElement(descriptor, 8, stringSerializer, value.modelId)
        output.encodeBooleanElement(descriptor, 9, value.bookmark)
        output.encodeNullableSerializableElement(descriptor, 10, stringSerializer, value.textAfter)
        output.endStructure(descriptor)
    }

    /**
     * Reads elements in whatever order the decoder gives them until DECODE_DONE. A repeated index
     * overwrites the earlier value.
     */
    override fun deserialize(decoder: Decoder): StartBody {
        val descriptor = this.descriptor
        val input = decoder.beginStructure(descriptor)
        val serializers = StartBody.serializers
        val stringSerializer = String.serializer()
        var text: String? = null
        var inspiration: String? = null
        var chapters: @JvmSuppressWildcards List<@JvmSuppressWildcards ChapterAiContext>? = null
        var chaptersAfter: @JvmSuppressWildcards List<@JvmSuppressWildcards ChapterAiContext>? =
            null
        var activeChapterTitle: String? = null
        var bookId: String? = null
        // These defaults never reach the result, because the mask check below fails unless each
        // boolean was actually read.
        var regenerate = false
        var newChapter = false
        var modelId: String? = null
        var bookmark = false
        var textAfter: String? = null
        // Bit per element index that was read.
        var seen = 0

        var done = false
        while (!done) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> done = true

                0 -> {
                    text = input.decodeStringElement(descriptor, 0)
                    // Element i sets bit 1 shl i. For example, index 4 sets 0x10 and index 10 sets
                    // 0x400.
                    seen = seen or 0x1
                }
                1 -> {
                    inspiration = input.decodeStringElement(descriptor, 1)
                    seen = seen or 0x2
                }
                2 -> {
                    // Passes the list read so far as the previous value, which a format may use
                    // when the element appears more than once.
                    chapters = input.decodeSerializableElement(descriptor, 2, serializers[2]!!.value, chapters)
                    seen = seen or 0x4
                }
                3 -> {
                    chaptersAfter = input.decodeSerializableElement(descriptor, 3, serializers[3]!!.value, chaptersAfter)
                    seen = seen or 0x8
                }
                4 -> {
                    activeChapterTitle =
                        input.decodeNullableSerializableElement(descriptor, 4, stringSerializer, activeChapterTitle)
                    seen = seen or 0x10
                }
                5 -> {
                    bookId = input.decodeStringElement(descriptor, 5)
                    seen = seen or 0x20
                }
                6 -> {
                    regenerate = input.decodeBooleanElement(descriptor, 6)
                    seen = seen or 0x40
                }
                7 -> {
                    newChapter = input.decodeBooleanElement(descriptor, 7)
                    seen = seen or 0x80
                }
                8 -> {
                    modelId = input.decodeNullableSerializableElement(descriptor, 8, stringSerializer, modelId)
                    seen = seen or 0x100
                }
                9 -> {
                    bookmark = input.decodeBooleanElement(descriptor, 9)
                    seen = seen or 0x200
                }
                10 -> {
                    textAfter = input.decodeNullableSerializableElement(descriptor, 10, stringSerializer, textAfter)
                    seen = seen or 0x400
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // Ends the structure before the required-field check, so a decoder that has reached
        // DECODE_DONE is closed even when the check then throws.
        input.endStructure(descriptor)

        // All eleven elements are required.
        if ((seen and 0x7ff) != 0x7ff) {
            // The mask 0x7ff is the eleven low bits. An input missing only modelId gives seen
            // 0x6ff, which lacks bit 0x100, so this throws and names that element.
            throwMissingFieldException(seen, 0x7ff, descriptor)
        }

        // The !! casts cannot fail here, because the mask check proved that every non-null field
        // was decoded.
        return StartBody(
            text = text!!,
            inspiration = inspiration!!,
            chapters = chapters!!,
            chaptersAfter = chaptersAfter!!,
            activeChapterTitle = activeChapterTitle,
            bookId = bookId!!,
            regenerate = regenerate,
            newChapter = newChapter,
            modelId = modelId,
            bookmark = bookmark,
            textAfter = textAfter,
        )
    }
}
