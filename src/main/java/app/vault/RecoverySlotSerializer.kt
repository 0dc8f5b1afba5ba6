/*
 * Reads and writes a RecoverySlot as a five-element structure of four required strings and an
 * optional nullable usedAt. deserialize takes elements in whatever order the decoder yields them
 * and sets one bit per element read. The internal RecoverySlot factory then rejects the result
 * unless bits 0 to 3 are all set. serialize always writes the four strings and writes usedAt only
 * when needed. Element indices must agree across descriptor, childSerializers, both methods and
 * the factory's mask.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.vault

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/** Serializer for [RecoverySlot]; `usedAt` is optional and nullable. */
@OptIn(InternalSerializationApi::class)
object RecoverySlotSerializer : GeneratedSerializer<RecoverySlot> {
    /**
     * Element n here is bit n in the decode mask. The true flag marks an element as optional, so
     * its absence is not a missing-field error.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("example.pelnenex.core.vault.RecoverySlot", this, 5).apply {
            addElement("codeHash", false)
            addElement("wrappedContentKey", false)
            addElement("wrappedTitleKey", false)
            addElement("salt", false)
            addElement("usedAt", true)
        }

    /**
     * Order must match the descriptor indices. Only the last entry accepts null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): RecoverySlot {
        val dec = decoder.beginStructure(descriptor)
        var codeHash: String? = null
        var wrappedContentKey: String? = null
        var wrappedTitleKey: String? = null
        var salt: String? = null
        var usedAt: String? = null
        // For example, input holding codeHash, salt and usedAt gives 0x1 or 0x8 or 0x10, which is
        // 0x19.
        var bitMask = 0
        var index = dec.decodeElementIndex(descriptor)
        // The loop ends when decodeElementIndex returns -1, the library's end-of-structure value.
        // A repeated element overwrites the earlier value, and its bit simply stays set.
        while (index != -1) {
            when (index) {
                0 -> {
                    codeHash = dec.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    wrappedContentKey = dec.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 0x2
                }
                2 -> {
                    wrappedTitleKey = dec.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 0x4
                }
                3 -> {
                    salt = dec.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 0x8
                }
                4 -> {
                    // The current usedAt is passed as the previous value of that element.
                    usedAt = dec.decodeNullableSerializableElement(descriptor, 4, String.serializer(), usedAt)
                    bitMask = bitMask or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
            index = dec.decodeElementIndex(descriptor)
        }
        dec.endStructure(descriptor)
        // The mask tells RecoverySlot which fields were present in the input.
        return RecoverySlot(bitMask, codeHash, wrappedContentKey, wrappedTitleKey, salt, usedAt)
    }

    override fun serialize(encoder: Encoder, value: RecoverySlot) {
        val enc = encoder.beginStructure(descriptor)
        enc.encodeStringElement(descriptor, 0, value.codeHash)
        enc.encodeStringElement(descriptor, 1, value.wrappedContentKey)
        enc.encodeStringElement(descriptor, 2, value.wrappedTitleKey)
        enc.encodeStringElement(descriptor, 3, value.salt)
        // A null usedAt is left out unless the format asks for defaults to be encoded, so a null
        // reads back as an absent element.
        if (enc.shouldEncodeElementDefault(descriptor, 4) || value.usedAt != null) {
            enc.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.usedAt)
        }
        enc.endStructure(descriptor)
    }
}

/** A slot as the serializer read it: bit n of [seen] marks element n; the first four are required. */
@OptIn(InternalSerializationApi::class)
internal fun RecoverySlot(
    seen: Int,
    codeHash: String?,
    wrappedContentKey: String?,
    wrappedTitleKey: String?,
    salt: String?,
    usedAt: String?,
): RecoverySlot {
    // With seen = 0x19, 0x19 and 0xF gives 0x9, so the check throws, and the exception names the
    // fields whose bits are unset.
    if (seen and 0xF != 0xF) throwMissingFieldException(seen, 0xF, RecoverySlotSerializer.descriptor)
    // The non-null assertions only run after all four required bits have been checked.
    return RecoverySlot(codeHash!!, wrappedContentKey!!, wrappedTitleKey!!, salt!!, usedAt)
}
