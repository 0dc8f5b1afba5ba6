/*
 * Converts PlainPushBody to and from kotlinx.serialization formats with a hand-written
 * GeneratedSerializer. The descriptor fixes eight element indices that deserialize, serialize and
 * childSerializers all share. Every element is required, including baseVersion and
 * activeChapterId, which must be present even though they may hold null. The chapters element is
 * handled by entry 6 of PlainPushBody.childSerializers, read through its value property.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.sync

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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object PlainPushBodySerializer : GeneratedSerializer<PlainPushBody> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("example.appmaker.pelnenex.core.sync.PlainPushBody", this, 8).apply {
            // No element is flagged optional, so decoding demands all eight names.
            addElement("bookId", false)
            addElement("baseVersion", false)
            addElement("text", false)
            addElement("title", false)
            addElement("inspiration", false)
            addElement("draft", false)
            addElement("chapters", false)
            addElement("activeChapterId", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Only entry 6 is taken from this array; the other entries are built here.
        val childSerializers = PlainPushBody.childSerializers
        // Indices 1 and 7 are wrapped with nullable so formats accept an explicit null for
        // baseVersion and activeChapterId.
        return arrayOf(
            String.serializer(),
            Int.serializer().nullable,
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            childSerializers[6].value,
            String.serializer().nullable,
        )
    }

    override fun deserialize(decoder: Decoder): PlainPushBody {
        val d = decoder.beginStructure(descriptor)
        val childSerializers = PlainPushBody.childSerializers
        var seen = 0
        var bookId: String? = null
        // baseVersion ends up null only if the input sends an explicit null, since the mask check
        // rejects an absent key.
        var baseVersion: Int? = null
        var text: String? = null
        var title: String? = null
        var inspiration: String? = null
        var draft: String? = null
        var chapters: List<Chapter>? = null
        var activeChapterId: String? = null
        var loop = true
        while (loop) {
            when (val index = d.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> { bookId = d.decodeStringElement(descriptor, 0); seen = seen or 0x01 }
                // An explicit null still sets bit 0x02, so a null value counts as present while a
                // missing key does not.
                1 -> {
                    baseVersion = d.decodeNullableSerializableElement(
                        descriptor, 1, Int.serializer(), baseVersion,
                    )
                    seen = seen or 0x02
                }
                2 -> { text = d.decodeStringElement(descriptor, 2); seen = seen or 0x04 }
                3 -> { title = d.decodeStringElement(descriptor, 3); seen = seen or 0x08 }
                4 -> { inspiration = d.decodeStringElement(descriptor, 4); seen = seen or 0x10 }
                5 -> { draft = d.decodeStringElement(descriptor, 5); seen = seen or 0x20 }
                6 -> {
                    // This uses the same entry 6 of PlainPushBody.childSerializers that serialize
                    // writes with.
                    chapters = d.decodeSerializableElement(descriptor, 6, childSerializers[6].value, chapters)
                    seen = seen or 0x40
                }
                7 -> {
                    activeChapterId = d.decodeNullableSerializableElement(
                        descriptor, 7, String.serializer(), activeChapterId,
                    )
                    seen = seen or 0x80
                }
                else -> throw UnknownFieldException(index)
            }
        }
        d.endStructure(descriptor)
        // All eight elements are required.
        if ((seen and 0xff) != 0xff) {
            // 0xff covers all eight bits; input lacking only activeChapterId leaves seen at 0x7f
            // and throws, even though the property is nullable.
            throwMissingFieldException(seen, 0xff, descriptor)
        }
        // baseVersion and activeChapterId are passed without assertion because null is a valid
        // decoded value for them.
        return PlainPushBody(
            bookId = bookId!!,
            baseVersion = baseVersion,
            text = text!!,
            title = title!!,
            inspiration = inspiration!!,
            draft = draft!!,
            chapters = chapters!!,
            activeChapterId = activeChapterId,
        )
    }

    override fun serialize(encoder: Encoder, value: PlainPushBody) {
        val e = encoder.beginStructure(descriptor)
        val childSerializers = PlainPushBody.childSerializers
        e.encodeStringElement(descriptor, 0, value.bookId)
        // Nulls are handed to the encoder rather than skipped here, matching a decoder that
        // requires all eight elements.
        e.encodeNullableSerializableElement(descriptor, 1, Int.serializer(), value.baseVersion)
        e.encodeStringElement(descriptor, 2, value.text)
        e.encodeStringElement(descriptor, 3, value.title)
        e.encodeStringElement(descriptor, 4, value.inspiration)
        e.encodeStringElement(descriptor, 5, value.draft)
        e.encodeSerializableElement(descriptor, 6, childSerializers[6].value, value.chapters)
        e.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.activeChapterId)
        e.endStructure(descriptor)
    }
}
