/*
 * Hand-written kotlinx.serialization serializer for JobStatus. The file-level suppressions let it
 * use the library's internal GeneratedSerializer and PluginGeneratedSerialDescriptor. Its
 * seven-element descriptor, child serializers, decode loop and encode steps all share the element
 * indices 0 to 6. Decoding starts from JobStatus's own defaults and overwrites fields as keys
 * arrive. Encoding writes a field only when it differs from its default, or when the format asks
 * for defaults.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package completion

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object JobStatusSerializer : GeneratedSerializer<JobStatus> {
    /**
     * Every element is added with the optional flag set, so input that lacks a key is accepted and
     * the field keeps its default.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.example.app.core.completion.JobStatus", this, 7).apply {
            addElement("status", true)
            addElement("partialText", true)
            addElement("partialReasoning", true)
            addElement("usage", true)
            addElement("error", true)
            addElement("engine", true)
            addElement("engineNote", true)
        }

    /**
     * The order must match the descriptor indices: two non-null strings, then nullable reasoning,
     * usage, error, engine and engineNote.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
            UsagePayload.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
        )

    override fun deserialize(decoder: Decoder): JobStatus {
        val composite = decoder.beginStructure(descriptor)
        // These starting values mirror JobStatus's constructor defaults, so an empty object
        // decodes to JobStatus().
        var status: String = "pending"
        var partialText: String = ""
        var partialReasoning: String? = null
        var usage: UsagePayload? = null
        var error: String? = null
        var engine: String? = null
        var engineNote: String? = null
        var running = true
        while (running) {
            // The format reports each key as its descriptor index. DECODE_DONE ends the loop, and
            // any index outside 0 to 6 throws UnknownFieldException.
            when (val idx = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> running = false
                0 -> status = composite.decodeStringElement(descriptor, 0)
                1 -> partialText = composite.decodeStringElement(descriptor, 1)
                // The current local is passed as the previous value, so a repeated key simply
                // replaces the earlier one.
                2 -> partialReasoning = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), partialReasoning)
                3 -> usage = composite.decodeNullableSerializableElement(descriptor, 3, UsagePayload.serializer(), usage)
                4 -> error = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), error)
                5 -> engine = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), engine)
                6 -> engineNote = composite.decodeNullableSerializableElement(descriptor, 6, String.serializer(), engineNote)
                else -> throw UnknownFieldException(idx)
            }
        }
        composite.endStructure(descriptor)
        return JobStatus(status, partialText, partialReasoning, usage, error, engine, engineNote)
    }

    override fun serialize(encoder: Encoder, value: JobStatus) {
        val composite = encoder.beginStructure(descriptor)
        // For example, JobStatus() emits no status key unless shouldEncodeElementDefault returns
        // true, while status "done" is always written.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.status != "pending") composite.encodeStringElement(descriptor, 0, value.status)
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.partialText != "") composite.encodeStringElement(descriptor, 1, value.partialText)
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.partialReasoning != null) composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.partialReasoning)
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.usage != null) composite.encodeNullableSerializableElement(descriptor, 3, UsagePayload.serializer(), value.usage)
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.error != null) composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.error)
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.engine != null) composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.engine)
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.engineNote != null) composite.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.engineNote)
        composite.endStructure(descriptor)
    }
}
