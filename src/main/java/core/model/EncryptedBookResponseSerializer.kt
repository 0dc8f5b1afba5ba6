/*
 * Converts EncryptedBookResponse to and from kotlinx.serialization formats using a nine-element
 * descriptor. Only the four ciphertext and IV strings in it are required. Decoding starts from
 * default values, records each element read as a bit in a mask, and checks the required bits
 * before it constructs the object. Encoding leaves out optional elements that still hold their
 * defaults, unless the format asks for defaults to be written. The element "v" carries the
 * encryption scheme version, and "version" is a separate nullable integer.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package core.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object EncryptedBookResponseSerializer : GeneratedSerializer<EncryptedBookResponse> {
    /** The "v" element: the version of the encryption scheme. */
    private val EncryptedBookResponse.encryptionVersion: Int get() = v

    /**
     * Each element's index fixes the bit it owns in the decode mask, so the indices must stay
     * aligned with childSerializers and with both methods.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("fyi.example.pelnenex.core.model.EncryptedBookResponse") {
        element<Boolean>("encrypted", isOptional = true)
        element<Int>("v", isOptional = true)
        element<String>("titleCiphertext")
        element<String>("titleIv")
        element<String>("bodyCiphertext")
        element<String>("bodyIv")
        element<String?>("updatedAt", isOptional = true)
        element<Int?>("version", isOptional = true)
        element<String?>("pendingContinuation", isOptional = true)
    }
    /**
     * Serializers are listed in descriptor index order, and the last three are nullable to match
     * the optional nullable elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val nullableString = String.serializer().nullable
        val nullableInt = Int.serializer().nullable

        return arrayOf(
            Boolean.serializer(), Int.serializer(), String.serializer(), String.serializer(),
            String.serializer(), String.serializer(), nullableString, nullableInt, String.serializer().nullable,
        )
    }
    override fun deserialize(decoder: Decoder): EncryptedBookResponse {
        val s = decoder.beginStructure(descriptor)
        // Initial values are the property defaults used when a field is absent
        var encrypted = true
        // This local holds the "v" element and defaults to 1. historyVersion holds the separate
        // "version" element.
        var version = 1
        var titleCiphertext: String? = null
        var titleIv: String? = null
        var bodyCiphertext: String? = null
        var bodyIv: String? = null
        var updatedAt: String? = null
        var historyVersion: Int? = null
        var pendingContinuation: String? = null
        var mask = 0
        var active = true
        while (active) {
            when (val i = s.decodeElementIndex(descriptor)) {
                0 -> {
                    encrypted = s.decodeBooleanElement(descriptor, 0)
                    mask = mask or 1
                }
                1 -> {
                    version = s.decodeIntElement(descriptor, 1)
                    mask = mask or 2
                }
                2 -> {
                    titleCiphertext = s.decodeStringElement(descriptor, 2)
                    mask = mask or 4
                }
                3 -> {
                    titleIv = s.decodeStringElement(descriptor, 3)
                    mask = mask or 8
                }
                4 -> {
                    bodyCiphertext = s.decodeStringElement(descriptor, 4)
                    mask = mask or 16
                }
                5 -> {
                    bodyIv = s.decodeStringElement(descriptor, 5)
                    mask = mask or 32
                }
                6 -> {
                    updatedAt = s.decodeNullableSerializableElement(descriptor, 6, String.serializer(), updatedAt)
                    mask = mask or 64
                }
                7 -> {
                    historyVersion = s.decodeNullableSerializableElement(descriptor, 7, Int.serializer(), historyVersion)
                    mask = mask or 128
                }
                8 -> {
                    pendingContinuation = s.decodeNullableSerializableElement(descriptor, 8, String.serializer(), pendingContinuation)
                    mask = mask or 256
                }
                -1 -> active = false
                else -> throw UnknownFieldException(i)
            }
        }
        s.endStructure(descriptor)
        // The ciphertext and IV fields (indices 2 to 5) are required
        if ((mask and 60) != 60) {
            // Bits 4, 8, 16 and 32 sum to 60. Example: input with titleCiphertext, bodyCiphertext
            // and bodyIv but no titleIv sets bits 4, 16 and 32. Masking with 60 gives 52, which is
            // not 60, so this throws for titleIv.
            throwMissingFieldException(mask, 60, descriptor)
        }
        // The arguments are positional: the second is the "v" value and the eighth is the nullable
        // "version" value.
        return EncryptedBookResponse(
            encrypted, version, titleCiphertext!!, titleIv!!,
            bodyCiphertext!!, bodyIv!!, updatedAt, historyVersion, pendingContinuation,
        )
    }
    override fun serialize(encoder: Encoder, value: EncryptedBookResponse) {
        val v = value
        val s = encoder.beginStructure(descriptor)
        // When the format skips defaults, encrypted is written only when it is false and the
        // scheme version only when it is not 1. These match the values that decoding falls back
        // to.
        if (s.shouldEncodeElementDefault(descriptor, 0) || (v.encrypted) != true) s.encodeBooleanElement(descriptor, 0, v.encrypted)
        if (s.shouldEncodeElementDefault(descriptor, 1) || (v.encryptionVersion) != 1) s.encodeIntElement(descriptor, 1, v.encryptionVersion)
        val titleCiphertext = v.titleCiphertext
        val pendingContinuation = v.pendingContinuation
        // This is the nullable "version" element, not the scheme version that is read through
        // encryptionVersion.
        val version = v.version
        val updatedAt = v.updatedAt
        s.encodeStringElement(descriptor, 2, titleCiphertext)
        s.encodeStringElement(descriptor, 3, v.titleIv)
        s.encodeStringElement(descriptor, 4, v.bodyCiphertext)
        s.encodeStringElement(descriptor, 5, v.bodyIv)
        // A null optional element is left out unless defaults are requested, and decoding then
        // restores it as null.
        if (s.shouldEncodeElementDefault(descriptor, 6) || updatedAt != null) s.encodeNullableSerializableElement(descriptor, 6, String.serializer(), updatedAt)
        if (s.shouldEncodeElementDefault(descriptor, 7) || version != null) s.encodeNullableSerializableElement(descriptor, 7, Int.serializer(), version)
        if (s.shouldEncodeElementDefault(descriptor, 8) || pendingContinuation != null) s.encodeNullableSerializableElement(descriptor, 8, String.serializer(), pendingContinuation)
        s.endStructure(descriptor)
    }
}
