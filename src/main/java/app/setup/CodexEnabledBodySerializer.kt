/*
 * Custom serializer for CodexEnabledBody, written as an object with one required boolean element,
 * enabled. Encoding writes the flag every time. Decoding reads elements until the decoder signals
 * the end, then either builds the body or fails if the flag never appeared.
 */
package app.setup

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

internal object CodexEnabledBodySerializer : KSerializer<CodexEnabledBody> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.example.pelnenex.core.claude.CodexEnabledBody") {
        element("enabled", Boolean.serializer().descriptor)
    }

    override fun serialize(encoder: Encoder, value: CodexEnabledBody) {
        encoder.encodeStructure(descriptor) {
            encodeBooleanElement(descriptor, 0, value.enabled)
        }
    }

    override fun deserialize(decoder: Decoder): CodexEnabledBody {
        return decoder.decodeStructure(descriptor) {
            // Bit 1 records that element 0 was read. A plain Boolean cannot tell an absent field
            // from an explicit false, so this mask carries presence instead.
            var seen1 = 0
            // This is only a placeholder. It reaches the constructor only after the presence check
            // has passed.
            var enabled: Boolean = false
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        enabled = decodeBooleanElement(descriptor, 0)
                        seen1 = seen1 or 1
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
            // "enabled" has no default, so it must be present.
            if ((seen1 and 1) == 0) {
                throw MissingFieldException("enabled", descriptor.serialName)
            }
            // The mask check guarantees this value came from the input, so {"enabled":false}
            // yields false instead of failing.
            CodexEnabledBody(enabled)
        }
    }
}
