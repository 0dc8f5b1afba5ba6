/*
 * Reads and writes SyncMeta by hand as a two-field structure, version and dirty, against a fixed
 * descriptor. The descriptor's element order sets the indices, and both deserialize and serialize
 * address fields by those indices, so they must change together. Decoding starts from 0 and false
 * and overwrites only the fields present. Encoding skips a field equal to that start value unless
 * the format requests defaults, so a dropped field reads back unchanged.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package core.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

// Both fields are optional; defaults (0 / false) are written only when the format asks for them.
@OptIn(InternalSerializationApi::class)
internal object SyncMetaSerializer : GeneratedSerializer<core.model.SyncMeta> {
    /**
     * The count 2 must equal the number of addElement calls below; index 0 is version and 1 is
     * dirty.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.example.pelnenex.core.model.SyncMeta", this, 2
    ).apply {
        addElement("version", isOptional = true)
        addElement("dirty", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Int.serializer(), Boolean.serializer())

    override fun deserialize(decoder: Decoder): core.model.SyncMeta {
        var version = 0
        var dirty = false
        decoder.decodeStructure(descriptor) {
            while (true) {
                // Fields may arrive in any order, and a repeated key overwrites the earlier value;
                // any index other than 0, 1 or DECODE_DONE throws UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> version = decodeIntElement(descriptor, 0)
                    1 -> dirty = decodeBooleanElement(descriptor, 1)
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Arguments are positional, so they follow the constructor order of version then dirty.
        return core.model.SyncMeta(version, dirty)
    }

    override fun serialize(encoder: Encoder, value: core.model.SyncMeta) {
        encoder.encodeStructure(descriptor) {
            // With defaults off, SyncMeta(0, true) writes only dirty, and reading that back gives
            // SyncMeta(0, true) again.
            if (shouldEncodeElementDefault(descriptor, 0) || value.version != 0) encodeIntElement(descriptor, 0, value.version)
            if (shouldEncodeElementDefault(descriptor, 1) || value.dirty) encodeBooleanElement(descriptor, 1, value.dirty)
        }
    }
}
