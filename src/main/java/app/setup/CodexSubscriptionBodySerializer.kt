/*
 * Serializes CodexSubscriptionBody through kotlinx.serialization's internal generated-serializer
 * API, made reachable by the suppressed visibility checks. Index 0 is enabled and index 1 is error
 * in the descriptor, the decode loop and the encode steps alike, so all of these must move
 * together. Both fields are optional: missing input keeps the defaults, and fields equal to their
 * default are left out of output unless the format requests defaults.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.setup

import kotlinx.serialization.KSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
public object CodexSubscriptionBodySerializer : GeneratedSerializer<CodexSubscriptionBody> {
    public override val descriptor: SerialDescriptor = run {
        val descriptor = PluginGeneratedSerialDescriptor("com.example.app.core.claude.CodexSubscriptionBody", CodexSubscriptionBodySerializer, 2)
        descriptor.addElement("enabled", true)
        descriptor.addElement("error", true)
        descriptor
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        // Boolean first, then a nullable string, matching indices 0 and 1.
        return arrayOf(Boolean.serializer(), String.serializer().nullable)
    }

    public override fun deserialize(decoder: Decoder): CodexSubscriptionBody {
        val structure: CompositeDecoder = decoder.beginStructure(descriptor)
        var index: Int
        // These defaults hold when a field never appears: enabled false, error null.
        var bool0: Boolean = false
        val nullable0 = null
        var composite0: String? = nullable0
        while (true) {
            index = structure.decodeElementIndex(descriptor)
            // DECODE_DONE: every field present in the input has been read.
            if (index == -1) {
                break
            }
            if (index == 0) {
                bool0 = structure.decodeBooleanElement(descriptor, 0)
            }
            else if (index == 1) {
                // An explicit null and an absent field both leave error null.
                var any0 = structure.decodeNullableSerializableElement(descriptor, 1, String.serializer(), composite0)
                composite0 = any0
            }
            else {
                // No third field exists, so any other index fails.
                throw UnknownFieldException(index)
            }
        }
        structure.endStructure(descriptor)
        return CodexSubscriptionBody(bool0, composite0)
    }

    public override fun serialize(encoder: Encoder, value: CodexSubscriptionBody) {
        val structure: CompositeEncoder = encoder.beginStructure(descriptor)
        // With Json's default settings, CodexSubscriptionBody(enabled = true) encodes as
        // {"enabled":true}, and error is omitted while null.
        if (structure.shouldEncodeElementDefault(descriptor, 0) || value.enabled != false) {
            structure.encodeBooleanElement(descriptor, 0, value.enabled)
        }
        if (structure.shouldEncodeElementDefault(descriptor, 1) || value.error != null) {
            structure.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.error)
        }
        structure.endStructure(descriptor)
    }
}
