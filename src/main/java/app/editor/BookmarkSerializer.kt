@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.editor

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor as g_2
import kotlinx.serialization.encoding.Decoder as c_2
import kotlinx.serialization.encoding.Encoder as d_2
import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor as e1_2
import kotlinx.serialization.UnknownFieldException as q_2

@OptIn(InternalSerializationApi::class)
object BookmarkSerializer : e0_2<Bookmark> {
    /**
     * Element indices 0 and 1 must match those used in serialize and deserialize.
     */
    override val descriptor: g_2 = e1_2("example.writer.core.novel.Bookmark", this, 2).apply {
        addElement("chapterId", true)
        addElement("offset", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable, Int.serializer())

    override fun serialize(encoder: d_2, value: Bookmark) {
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

    override fun deserialize(decoder: c_2): Bookmark {
        val input = decoder.beginStructure(descriptor)
        var chapterId: String? = null
        var offset = 0
        var reading = true
        while (reading) {
            // -1 ends the loop; any other unknown index throws q_2.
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

                else -> throw q_2(elementIndex)
            }
        }
        input.endStructure(descriptor)
        return Bookmark(chapterId, offset)
    }
}
