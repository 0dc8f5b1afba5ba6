/*
 * Converts EncryptedPushBody to and from kotlinx.serialization formats through a hand-written
 * GeneratedSerializer. The descriptor fixes eight element indices, and deserialize, serialize and
 * childSerializers all address fields by those same indices, so they must stay in step. Decoding
 * records each element it sees in a bitmask and rejects input that lacks a required element.
 * Encoding skips encrypted and v at their defaults unless the format asks for defaults. The
 * file-level suppression lets the code reach internal library members such as
 * throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.sync

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object EncryptedPushBodySerializer : GeneratedSerializer<EncryptedPushBody> {
    /**
     * An element's index is the position of its addElement call; the true flag marks encrypted and
     * v as optional, which lets them be absent on decode.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("example.appmaker.pelnenex.core.sync.EncryptedPushBody", this, 8).apply {
            addElement("bookId", false)
            addElement("baseVersion", false)
            addElement("encrypted", true)
            addElement("v", true)
            addElement("titleCiphertext", false)
            addElement("titleIv", false)
            addElement("bodyCiphertext", false)
            addElement("bodyIv", false)
        }

    /**
     * Entry order must match the descriptor indices: position 2 is Boolean for encrypted, position
     * 3 is Int for v.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            Int.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
        )
    }

    override fun deserialize(decoder: Decoder): EncryptedPushBody {
        val d = decoder.beginStructure(descriptor)
        var seen = 0
        var bookId: String? = null
        var baseVersion: Int = 0
        // These start values match the data class defaults, so an absent encrypted or v yields
        // true and 1.
        var encrypted: Boolean = true
        var v: Int = 1
        var titleCiphertext: String? = null
        var titleIv: String? = null
        var bodyCiphertext: String? = null
        var bodyIv: String? = null
        var loop = true
        while (loop) {
            // Elements may arrive in any order; each branch sets the bit for its index, so index 5
            // sets 0x20.
            when (val index = d.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> { bookId = d.decodeStringElement(descriptor, 0); seen = seen or 0x01 }
                1 -> { baseVersion = d.decodeIntElement(descriptor, 1); seen = seen or 0x02 }
                2 -> { encrypted = d.decodeBooleanElement(descriptor, 2); seen = seen or 0x04 }
                3 -> { v = d.decodeIntElement(descriptor, 3); seen = seen or 0x08 }
                4 -> { titleCiphertext = d.decodeStringElement(descriptor, 4); seen = seen or 0x10 }
                5 -> { titleIv = d.decodeStringElement(descriptor, 5); seen = seen or 0x20 }
                6 -> { bodyCiphertext = d.decodeStringElement(descriptor, 6); seen = seen or 0x40 }
                7 -> { bodyIv = d.decodeStringElement(descriptor, 7); seen = seen or 0x80 }
                else -> throw UnknownFieldException(index)
            }
        }
        d.endStructure(descriptor)
        // Every element except "encrypted" and "v" is required.
        if ((seen and 0xf3) != 0xf3) {
            // 0xf3 is binary 11110011, which leaves out bits 0x04 and 0x08; if only titleIv is
            // missing, seen is 0xd3 and the check fails.
            throwMissingFieldException(seen, 0xf3, descriptor)
        }
        // The mask check above ensures every field asserted non-null here was assigned.
        return EncryptedPushBody(
            bookId = bookId!!,
            baseVersion = baseVersion,
            encrypted = encrypted,
            v = v,
            titleCiphertext = titleCiphertext!!,
            titleIv = titleIv!!,
            bodyCiphertext = bodyCiphertext!!,
            bodyIv = bodyIv!!,
        )
    }

    override fun serialize(encoder: Encoder, value: EncryptedPushBody) {
        val e = encoder.beginStructure(descriptor)
        e.encodeStringElement(descriptor, 0, value.bookId)
        e.encodeIntElement(descriptor, 1, value.baseVersion)
        // The element is written when the format's shouldEncodeElementDefault allows it or the
        // value differs from the default; encrypted = false is always written, while v = 1 is
        // written only if the format requests defaults.
        if (e.shouldEncodeElementDefault(descriptor, 2) || value.encrypted != true) {
            e.encodeBooleanElement(descriptor, 2, value.encrypted)
        }
        if (e.shouldEncodeElementDefault(descriptor, 3) || value.v != 1) {
            e.encodeIntElement(descriptor, 3, value.v)
        }
        e.encodeStringElement(descriptor, 4, value.titleCiphertext)
        e.encodeStringElement(descriptor, 5, value.titleIv)
        e.encodeStringElement(descriptor, 6, value.bodyCiphertext)
        e.encodeStringElement(descriptor, 7, value.bodyIv)
        e.endStructure(descriptor)
    }
}
