/*
 * Serializes ServerDocEntry as a structure of three strings in the order docId, localHash,
 * remoteModified, using kotlinx.serialization internal APIs that the file-level suppression lets
 * this code reach. The descriptor fixes each field's index, and both serialize and deserialize go
 * through it. Decoding reads element indices in whatever order the format yields, sets one bit per
 * field seen, and fails unless all three were present.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package folder

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object ServerDocEntrySerializer : GeneratedSerializer<ServerDocEntry> {
    /**
     * Declares all three elements as non-optional (false); the indices 0, 1 and 2 given here must
     * match the indices used when decoding and encoding below.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.example.pelnenex.core.folder.FolderSync.ServerDocEntry", this, 3).apply {
            addElement("docId", false)
            addElement("localHash", false)
            addElement("remoteModified", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): ServerDocEntry {
        val serialDescriptor = descriptor
        var index: Int
        // Bits 1, 2 and 4 mark docId, localHash and remoteModified as seen.
        var bitMask = 0
        val decoded: CompositeDecoder =
            decoder.beginStructure(
                serialDescriptor)
        var docId: String? = null
        var localHash: String? = null
        var remoteModified: String? = null
        var moreElements = true
        while (moreElements) {
            index =
                decoded.decodeElementIndex(
                    serialDescriptor)
            // An index of -1 is CompositeDecoder.DECODE_DONE and ends the loop; a repeated index
            // just overwrites the earlier value.
            when (index) {
                -1 -> moreElements = false
                0 -> {
                    docId = decoded.decodeStringElement(serialDescriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    localHash = decoded.decodeStringElement(serialDescriptor, 1)
                    bitMask = bitMask or 2
                }
                2 -> {
                    remoteModified = decoded.decodeStringElement(serialDescriptor, 2)
                    bitMask = bitMask or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        decoded.endStructure(serialDescriptor)
        // All three fields are required.
        if (7 != (bitMask and 7)) {
            // For example, if only docId and remoteModified were seen, bitMask is 5, so 5 != 7 and
            // the exception reports the missing localHash.
            throwMissingFieldException(bitMask, 7, serialDescriptor)
        }
        // These non-null assertions cannot fail, because the mask check guarantees that every
        // field was assigned.
        return ServerDocEntry(docId!!, localHash!!, remoteModified!!)
    }

    override fun serialize(encoder: Encoder, value: ServerDocEntry) {
        val serialDescriptor = descriptor
        // Every field is written unconditionally, so the output always carries all three elements
        // the decoder requires.
        val output: CompositeEncoder = encoder.beginStructure(serialDescriptor)
        output.encodeStringElement(serialDescriptor, 0, value.docId)
        output.encodeStringElement(serialDescriptor, 1, value.localHash)
        output.encodeStringElement(serialDescriptor, 2, value.remoteModified)
        output.endStructure(serialDescriptor)
    }
}
