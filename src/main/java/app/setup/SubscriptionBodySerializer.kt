/*
 * Custom serializer for SubscriptionBody, an object with an optional boolean enabled and an
 * optional nullable error string. SetupBodySerializer and StatusBodySerializer both call it for
 * their subscription elements. Both directions treat false and null as the defaults. Encoding
 * skips them unless the encoder wants defaults. Decoding starts from them, so absent fields need
 * no extra handling.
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

internal object SubscriptionBodySerializer : KSerializer<SubscriptionBody> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.example.pelnenex.core.claude.SubscriptionBody") {
        element("enabled", Boolean.serializer().descriptor, isOptional = true)
        element("error", String.serializer().nullable.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: SubscriptionBody) {
        encoder.encodeStructure(descriptor) {
            if (shouldEncodeElementDefault(descriptor, 0) || value.enabled) {
                encodeBooleanElement(descriptor, 0, value.enabled)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.error != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.error)
            }
        }
    }

    override fun deserialize(decoder: Decoder): SubscriptionBody {
        return decoder.decodeStructure(descriptor) {
            // An absent flag and an explicit false both produce false here, so callers cannot tell
            // whether enabled was sent. submitSetupCode instead checks whether the whole
            // subscription object is null.
            var enabled: Boolean = false
            var error: String? = null
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        enabled = decodeBooleanElement(descriptor, 0)
                    }
                    1 -> {
                        error = decodeNullableSerializableElement(descriptor, 1, String.serializer(), error)
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
            // For example, {"error":"x"} yields enabled false and error "x", and {} yields both
            // defaults.
            SubscriptionBody(enabled, error)
        }
    }
}
