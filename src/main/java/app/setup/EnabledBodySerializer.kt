/*
 * Serializes EnabledBody as an object whose only element, enabled, is a required boolean at index
 * 0. It has the same shape as the Codex variant: serialize writes the flag unconditionally.
 * Deserialize tracks presence separately from the value, so a missing flag raises
 * MissingFieldException instead of silently becoming false.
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

internal object EnabledBodySerializer : KSerializer<EnabledBody> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.example.pelnenex.core.claude.EnabledBody") {
        element("enabled", Boolean.serializer().descriptor)
    }

    override fun serialize(encoder: Encoder, value: EnabledBody) {
        encoder.encodeStructure(descriptor) {
            encodeBooleanElement(descriptor, 0, value.enabled)
        }
    }

    override fun deserialize(decoder: Decoder): EnabledBody {
        return decoder.decodeStructure(descriptor) {
            // Presence bitmask, in which bit 1 is set once element 0 has been decoded.
            var seen1 = 0
            var enabled: Boolean = false
            while (true) {
                // The loop runs because decodeElementIndex reports elements one at a time and ends
                // with DECODE_DONE. Any other index throws.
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
            EnabledBody(enabled)
        }
    }
}
