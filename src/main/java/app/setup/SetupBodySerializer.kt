/*
 * Custom serializer for SetupBody with four optional elements: status, url, error, and a nested
 * subscription decoded through SubscriptionBodySerializer. It mirrors the defaults declared on
 * SetupBody. Encoding omits fields that are still at their default unless the encoder requests
 * defaults. Decoding falls back to the same defaults for anything the input leaves out.
 * StatusBodySerializer also reuses this serializer for its nested setup element.
 */
package app.setup

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

internal object SetupBodySerializer : KSerializer<SetupBody> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.example.pelnenex.core.claude.SetupBody") {
        // The order of the elements fixes the indexes 0 to 3 used in serialize and deserialize.
        // Inserting an element shifts every later index.
        element("status", String.serializer().descriptor, isOptional = true)
        element("url", String.serializer().nullable.descriptor, isOptional = true)
        element("error", String.serializer().nullable.descriptor, isOptional = true)
        element("subscription", SubscriptionBodySerializer.nullable.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: SetupBody) {
        encoder.encodeStructure(descriptor) {
            // The "" comparison and the fallback at construction both restate SetupBody's default
            // for status, so they must change whenever that default changes.
            if (shouldEncodeElementDefault(descriptor, 0) || value.status != "") {
                encodeStringElement(descriptor, 0, value.status)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.url != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.url)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.error != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.error)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.subscription != null) {
                encodeNullableSerializableElement(descriptor, 3, SubscriptionBodySerializer, value.subscription)
            }
        }
    }

    override fun deserialize(decoder: Decoder): SetupBody {
        return decoder.decodeStructure(descriptor) {
            var status: String? = null
            var url: String? = null
            var error: String? = null
            var subscription: SubscriptionBody? = null
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    // Decoding stops at DECODE_DONE. Any index beyond 3 is rejected with a
                    // SerializationException.
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        status = decodeStringElement(descriptor, 0)
                    }
                    1 -> {
                        url = decodeNullableSerializableElement(descriptor, 1, String.serializer(), url)
                    }
                    2 -> {
                        error = decodeNullableSerializableElement(descriptor, 2, String.serializer(), error)
                    }
                    3 -> {
                        subscription = decodeNullableSerializableElement(descriptor, 3, SubscriptionBodySerializer, subscription)
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
            // For example, the input {"status":"connected"} yields SetupBody("connected", null,
            // null, null), and the empty input {} yields a status of "".
            SetupBody(status ?: "", url, error, subscription)
        }
    }
}
