/*
 * Custom serializer for CodexSetupBody, an object with five optional elements: a status string,
 * nullable url, code and error strings, and a nested subscription handled by
 * CodexSubscriptionBodySerializer. When encoding, each element that still holds its default (empty
 * status, or null) is skipped unless the encoder asks for defaults, so typical output carries only
 * the filled fields. When decoding, every field starts at null and is filled from whatever the
 * input supplies. A missing status is then replaced by an empty string before the body is built.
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

internal object CodexSetupBodySerializer : KSerializer<CodexSetupBody> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.example.pelnenex.core.claude.CodexSetupBody") {
        // Indexes 1 to 4 use nullable descriptors, so an explicit null is valid input for those
        // fields. Status stays non-nullable.
        element("status", String.serializer().descriptor, isOptional = true)
        element("url", String.serializer().nullable.descriptor, isOptional = true)
        element("code", String.serializer().nullable.descriptor, isOptional = true)
        element("error", String.serializer().nullable.descriptor, isOptional = true)
        element("subscription", CodexSubscriptionBodySerializer.nullable.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: CodexSetupBody) {
        encoder.encodeStructure(descriptor) {
            // The empty string counts as the default for status, both here and in the decode
            // fallback. For example, when shouldEncodeElementDefault is false, a value with status
            // "" and url "u" encodes as the url element alone.
            if (shouldEncodeElementDefault(descriptor, 0) || value.status != "") {
                encodeStringElement(descriptor, 0, value.status)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.url != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.url)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.code != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.code)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.error != null) {
                encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.error)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.subscription != null) {
                encodeNullableSerializableElement(descriptor, 4, CodexSubscriptionBodySerializer, value.subscription)
            }
        }
    }

    override fun deserialize(decoder: Decoder): CodexSetupBody {
        return decoder.decodeStructure(descriptor) {
            var status: String? = null
            var url: String? = null
            var code: String? = null
            var error: String? = null
            var subscription: CodexSubscriptionBody? = null
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        status = decodeStringElement(descriptor, 0)
                    }
                    1 -> {
                        url = decodeNullableSerializableElement(descriptor, 1, String.serializer(), url)
                    }
                    2 -> {
                        code = decodeNullableSerializableElement(descriptor, 2, String.serializer(), code)
                    }
                    3 -> {
                        error = decodeNullableSerializableElement(descriptor, 3, String.serializer(), error)
                    }
                    4 -> {
                        // The nested subscription is decoded by CodexSubscriptionBodySerializer.
                        // If the element is absent or an explicit null, it stays null.
                        subscription = decodeNullableSerializableElement(descriptor, 4, CodexSubscriptionBodySerializer, subscription)
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
            // The arguments are positional and must follow the constructor order: status, url,
            // code, error, subscription.
            CodexSetupBody(status ?: "", url, code, error, subscription)
        }
    }
}
