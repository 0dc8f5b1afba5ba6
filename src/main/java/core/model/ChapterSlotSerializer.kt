/*
 * Converts ChapterSlot to and from any kotlinx.serialization format through a fixed five-element
 * descriptor. The descriptor, childSerializers and both directions share one element order: id,
 * title, text, wordCount and savedAt at indices 0 to 4. Decoding reads elements in whatever order
 * the input gives and records each one seen as a bit in a mask. It rejects input that lacks any of
 * the five before it builds the object.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package core.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object ChapterSlotSerializer : GeneratedSerializer<ChapterSlot> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("fyi.example.pelnenex.core.model.ChapterSlot") {
        element<String>("id")
        element<String>("title")
        element<String>("text")
        element<Int>("wordCount")
        element<Long>("savedAt")
    }
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer(), String.serializer(), Int.serializer(), Long.serializer())
    /**
     * Each index sets its own bit (id 1, title 2, text 4, wordCount 8, savedAt 16). A repeated
     * element overwrites the earlier value and sets the same bit again.
     */
    override fun deserialize(decoder: Decoder): ChapterSlot {
        val s = decoder.beginStructure(descriptor)
        var id: String?
        var title: String?
        var text: String?
        var wordCount: Int
        var savedAt: Long
        var mask = 0
        var active = true
        id = null
        title = null
        text = null
        // These zero starting values for wordCount and savedAt are never returned, because the
        // missing-field check throws first when either element is absent.
        wordCount = 0
        savedAt = 0L
        while (active) {
            val i = s.decodeElementIndex(descriptor)
            when (i) {
                0 -> {
                    id = s.decodeStringElement(descriptor, 0)
                    mask = mask or 1
                }
                1 -> {
                    title = s.decodeStringElement(descriptor, 1)
                    mask = mask or 2
                }
                2 -> {
                    text = s.decodeStringElement(descriptor, 2)
                    mask = mask or 4
                }
                3 -> {
                    wordCount = s.decodeIntElement(descriptor, 3)
                    mask = mask or 8
                }
                4 -> {
                    savedAt = s.decodeLongElement(descriptor, 4)
                    mask = mask or 16
                }
                -1 -> active = false
                else -> throw UnknownFieldException(i)
            }
        }
        s.endStructure(descriptor)
        // All five fields are required
        if ((mask and 31) != 31) {
            // Example: input that lacks savedAt leaves mask at 15, and 15 and 31 is 15, so this
            // throws for the field whose bit is absent.
            throwMissingFieldException(mask, 31, descriptor)
        }
        // The non-null assertions cannot fail here, because bits 1, 2 and 4 are only set right
        // after a non-null string is stored.
        return ChapterSlot(id!!, title!!, text!!, wordCount, savedAt)
    }
    /**
     * Writes every element unconditionally, in the same index order as the descriptor.
     */
    override fun serialize(encoder: Encoder, value: ChapterSlot) {
        val v = value
        val s = encoder.beginStructure(descriptor)
        s.encodeStringElement(descriptor, 0, v.id)
        s.encodeStringElement(descriptor, 1, v.title)
        s.encodeStringElement(descriptor, 2, v.text)
        s.encodeIntElement(descriptor, 3, v.wordCount)
        s.encodeLongElement(descriptor, 4, v.savedAt)
        s.endStructure(descriptor)
    }
}
