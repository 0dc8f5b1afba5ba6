/*
 * Serializes CodexStatusBody through kotlinx.serialization's internal generated-serializer API,
 * which the suppressed visibility checks make reachable. The descriptor fixes indices 0 available,
 * 1 subscription and 2 setup; deserialize loops over the indices the decoder reports, and
 * serialize writes fields in that same order. The constructor order, the descriptor and both
 * methods must therefore change together. All three fields are optional, so absent input keeps the
 * constructor defaults.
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
public object CodexStatusBodySerializer : GeneratedSerializer<CodexStatusBody> {
    public override val descriptor: SerialDescriptor = run {
        val descriptor = PluginGeneratedSerialDescriptor("com.example.app.core.claude.CodexStatusBody", CodexStatusBodySerializer, 3)
        // The true flag marks each element optional, so a missing field is not an error.
        descriptor.addElement("available", true)
        descriptor.addElement("subscription", true)
        descriptor.addElement("setup", true)
        descriptor
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        // Same order as the descriptor indices; both nested records may be null.
        return arrayOf(Boolean.serializer(), CodexSubscriptionBodySerializer.nullable, CodexSetupBodySerializer.nullable)
    }

    public override fun deserialize(decoder: Decoder): CodexStatusBody {
        val structure: CompositeDecoder = decoder.beginStructure(descriptor)
        var index: Int
        // Starting values mirror the constructor defaults, which any field absent from the input
        // keeps.
        var bool0: Boolean = false
        val nullable0 = null
        val nullable1 = null
        var composite0: CodexSubscriptionBody? = nullable0
        var composite1: CodexSetupBody? = nullable1
        while (true) {
            index = structure.decodeElementIndex(descriptor)
            // -1 is CompositeDecoder.DECODE_DONE, the end of the object.
            if (index == -1) {
                break
            }
            if (index == 0) {
                bool0 = structure.decodeBooleanElement(descriptor, 0)
            }
            else if (index == 1) {
                // The value decoded so far is passed as the previous value, which the format may
                // merge with.
                var any0 = structure.decodeNullableSerializableElement(descriptor, 1, CodexSubscriptionBodySerializer, composite0)
                composite0 = any0
            }
            else if (index == 2) {
                var any1 = structure.decodeNullableSerializableElement(descriptor, 2, CodexSetupBodySerializer, composite1)
                composite1 = any1
            }
            else {
                throw UnknownFieldException(index)
            }
        }
        structure.endStructure(descriptor)
        return CodexStatusBody(bool0, composite0, composite1)
    }

    public override fun serialize(encoder: Encoder, value: CodexStatusBody) {
        val structure: CompositeEncoder = encoder.beginStructure(descriptor)
        // A field is written when the format asks for defaults or the field differs from its
        // default; with Json's default settings, CodexStatusBody() encodes as {} and
        // CodexStatusBody(available = true) as {"available":true}.
        if (structure.shouldEncodeElementDefault(descriptor, 0) || value.available != false) {
            structure.encodeBooleanElement(descriptor, 0, value.available)
        }
        if (structure.shouldEncodeElementDefault(descriptor, 1) || value.subscription != null) {
            structure.encodeNullableSerializableElement(descriptor, 1, CodexSubscriptionBodySerializer, value.subscription)
        }
        if (structure.shouldEncodeElementDefault(descriptor, 2) || value.setup != null) {
            structure.encodeNullableSerializableElement(descriptor, 2, CodexSetupBodySerializer, value.setup)
        }
        structure.endStructure(descriptor)
    }
}
