/*
 * Custom kotlinx.serialization serializer for CodeBody, written as an object with a single
 * required string element named code. The descriptor puts that element at index 0, and both
 * serialize and deserialize address it by that index. The descriptor and the two methods must
 * therefore change together.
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

internal object CodeBodySerializer : KSerializer<CodeBody> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.example.pelnenex.core.claude.CodeBody") {
        element("code", String.serializer().descriptor)
    }

    override fun serialize(encoder: Encoder, value: CodeBody) {
        encoder.encodeStructure(descriptor) {
            // The code element is written unconditionally, because it has no default value that
            // could be skipped.
            encodeStringElement(descriptor, 0, value.code)
        }
    }

    override fun deserialize(decoder: Decoder): CodeBody {
        return decoder.decodeStructure(descriptor) {
            var code: String? = null
            while (true) {
                // Any index other than 0 or the end marker is rejected, so the descriptor must
                // list exactly the elements this loop handles.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        code = decodeStringElement(descriptor, 0)
                    }
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
            // "code" has no default, so it must be present.
            CodeBody(code ?: throw MissingFieldException("code", descriptor.serialName))
        }
    }
}
