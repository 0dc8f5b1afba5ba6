/*
 * Custom serializer for StatusBody, an outer object holding an availability flag and two nested
 * nullable objects. The subscription and setup elements are delegated to
 * SubscriptionBodySerializer and SetupBodySerializer, so a whole status payload is decoded in one
 * pass through those serializers. All three elements are optional and fall back to the defaults
 * declared on StatusBody.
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

internal object StatusBodySerializer : KSerializer<StatusBody> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.example.pelnenex.core.claude.StatusBody") {
        element("available", Boolean.serializer().descriptor, isOptional = true)
        element("subscription", SubscriptionBodySerializer.nullable.descriptor, isOptional = true)
        element("setup", SetupBodySerializer.nullable.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: StatusBody) {
        encoder.encodeStructure(descriptor) {
            // False is the default. When defaults are not encoded, the flag is written only if it
            // is true, and a decoder reads its absence back as false.
            if (shouldEncodeElementDefault(descriptor, 0) || value.available) {
                encodeBooleanElement(descriptor, 0, value.available)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.subscription != null) {
                encodeNullableSerializableElement(descriptor, 1, SubscriptionBodySerializer, value.subscription)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.setup != null) {
                encodeNullableSerializableElement(descriptor, 2, SetupBodySerializer, value.setup)
            }
        }
    }

    override fun deserialize(decoder: Decoder): StatusBody {
        return decoder.decodeStructure(descriptor) {
            // This starts at the default of false. Unlike the required enabled flags elsewhere, it
            // therefore needs no presence mask.
            var available: Boolean = false
            var subscription: SubscriptionBody? = null
            var setup: SetupBody? = null
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        available = decodeBooleanElement(descriptor, 0)
                    }
                    1 -> {
                        subscription = decodeNullableSerializableElement(descriptor, 1, SubscriptionBodySerializer, subscription)
                    }
                    2 -> {
                        // The whole nested setup object is handed to SetupBodySerializer. Any of
                        // its fields that are missing take SetupBody's defaults.
                        setup = decodeNullableSerializableElement(descriptor, 2, SetupBodySerializer, setup)
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
            // For example, {"available":true} yields StatusBody(true, null, null).
            StatusBody(available, subscription, setup)
        }
    }
}
