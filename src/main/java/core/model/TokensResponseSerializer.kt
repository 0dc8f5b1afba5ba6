/*
 * Reads and writes TokensResponse by hand as a five-field structure, addressing each field by
 * element index. The order of the addElement calls sets indices 0 to 4, and childSerializers lists
 * one serializer per index in that same order. Both deserialize and serialize use those indices,
 * so all four parts must change together. Decoding starts each field at false or null, fills only
 * the fields present, then builds the response positionally. Encoding drops a field equal to that
 * start value unless the format requests defaults.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package core.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

// All fields are optional; false / null values are written only when the format asks for defaults.
@OptIn(InternalSerializationApi::class)
internal object TokensResponseSerializer : GeneratedSerializer<core.model.TokensResponse> {
    /**
     * The count 5 must equal the number of addElement calls below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.example.pelnenex.core.model.TokensResponse", this, 5
    ).apply {
        addElement("unlimited", isOptional = true)
        addElement("balance", isOptional = true)
        addElement("lastTopup", isOptional = true)
        addElement("lastUsed", isOptional = true)
        addElement("lastWasRegenerate", isOptional = true)
    }

    /**
     * Only unlimited uses a plain serializer; the other four are wrapped with nullable, so an
     * explicit null is accepted for them.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Boolean.serializer(),
        Int.serializer().nullable,
        Int.serializer().nullable,
        Int.serializer().nullable,
        Boolean.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): core.model.TokensResponse {
        var unlimited = false
        var balance: Int? = null
        var lastTopup: Int? = null
        var lastUsed: Int? = null
        var lastWasRegenerate: Boolean? = null
        decoder.decodeStructure(descriptor) {
            while (true) {
                // A key repeated in the input overwrites the earlier value; an index outside 0 to
                // 4 that is not DECODE_DONE throws UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> unlimited = decodeBooleanElement(descriptor, 0)
                    // The current value is passed in as the previous value, and an explicit null
                    // in the input sets balance back to null.
                    1 -> balance = decodeNullableSerializableElement(descriptor, 1, Int.serializer(), balance)
                    2 -> lastTopup = decodeNullableSerializableElement(descriptor, 2, Int.serializer(), lastTopup)
                    3 -> lastUsed = decodeNullableSerializableElement(descriptor, 3, Int.serializer(), lastUsed)
                    4 -> lastWasRegenerate = decodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), lastWasRegenerate)
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // With only unlimited true and balance 5 in the input, this gives TokensResponse(true, 5,
        // null, null, null).
        return core.model.TokensResponse(unlimited, balance, lastTopup, lastUsed, lastWasRegenerate)
    }

    override fun serialize(encoder: Encoder, value: core.model.TokensResponse) {
        encoder.encodeStructure(descriptor) {
            if (shouldEncodeElementDefault(descriptor, 0) || value.unlimited) encodeBooleanElement(descriptor, 0, value.unlimited)
            // With defaults off, a null balance is omitted and reads back as null; a balance of 0
            // is still written, because only null is skipped.
            if (shouldEncodeElementDefault(descriptor, 1) || value.balance != null) encodeNullableSerializableElement(descriptor, 1, Int.serializer(), value.balance)
            if (shouldEncodeElementDefault(descriptor, 2) || value.lastTopup != null) encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.lastTopup)
            if (shouldEncodeElementDefault(descriptor, 3) || value.lastUsed != null) encodeNullableSerializableElement(descriptor, 3, Int.serializer(), value.lastUsed)
            if (shouldEncodeElementDefault(descriptor, 4) || value.lastWasRegenerate != null) encodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), value.lastWasRegenerate)
        }
    }
}
