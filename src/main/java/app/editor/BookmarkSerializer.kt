/*
 * Converts a Bookmark to and from any kotlinx.serialization format as a two-element structure,
 * with chapterId at element index 0 and offset at index 1. The descriptor, childSerializers,
 * serialize and deserialize all use these indices, so they must keep the same order. Both elements
 * are marked optional. Input that lacks either one decodes to null or 0.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.editor

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object BookmarkSerializer : GeneratedSerializer<Bookmark> {
    /**
     * Formats that record a type name see this serial name, not the Kotlin class's own package and
     * name.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("example.writer.core.novel.Bookmark", this, 2).apply {
        addElement("chapterId", true)
        addElement("offset", true)
    }

    /**
     * Listed in element-index order: a nullable String for chapterId, then an Int for offset.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable, Int.serializer())

    override fun serialize(encoder: Encoder, value: Bookmark) {
        val output = encoder.beginStructure(descriptor)
        // A field is written only when it differs from its default, unless the format asks for defaults.
        // Decoding falls back to the same defaults, so a round trip keeps the values.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.chapterId != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.chapterId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.offset != 0) {
            output.encodeIntElement(descriptor, 1, value.offset)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Bookmark {
        val input = decoder.beginStructure(descriptor)
        // These start at the constructor defaults, so an element that is absent from the input
        // keeps its default value.
        var chapterId: String? = null
        var offset = 0
        var reading = true
        while (reading) {
            // -1 ends the loop; any other unknown index throws UnknownFieldException.
            val elementIndex = input.decodeElementIndex(descriptor)
            when (elementIndex) {
                -1 -> reading = false
                0 -> {
                    chapterId = input.decodeNullableSerializableElement(
                        descriptor, 0, String.serializer(),
                        chapterId
                    ) as String?
                }

                1 -> {
                    offset = input.decodeIntElement(descriptor, 1)
                }

                else -> throw UnknownFieldException(elementIndex)
            }
        }
        // endStructure must come after the last element is read, so the format can close the
        // structure before the Bookmark is built.
        input.endStructure(descriptor)
        return Bookmark(chapterId, offset)
    }
}
