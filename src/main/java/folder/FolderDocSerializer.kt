/*
 * Reads and writes FolderDoc as a structure of four required string elements, at indexes 0 to 3 in
 * declaration order. Decoding accepts keys in any order and records which ones arrived. Only after
 * the structure ends does it fail with MissingFieldException, naming the first field that is
 * absent. Encoding always writes all four, since none has a default.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package folder

import kotlinx.serialization.builtins.serializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
public object FolderDocSerializer : kotlinx.serialization.internal.GeneratedSerializer<FolderDoc> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
      kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("example.author.pelnenex.core.folder.FolderDoc", this, 4).apply {
        addElement("docId", false)
        addElement("name", false)
        addElement("localHash", false)
        addElement("remoteModified", false)
      }

  override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> =
      arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer())

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): FolderDoc {
    // beginStructure must precede any element read, and endStructure closes it once DECODE_DONE
    // arrives.
    val dec = decoder.beginStructure(descriptor)
    var docId: String? = null
    // The _set flags, not null checks, record presence, because decodeStringElement returns a
    // non-null String.
    var docId_set = false
    var name: String? = null
    var name_set = false
    var localHash: String? = null
    var localHash_set = false
    var remoteModified: String? = null
    var remoteModified_set = false
    while (true) {
      val index = dec.decodeElementIndex(descriptor)
      // An index past 3 raises UnknownFieldException, and a repeated key overwrites the earlier
      // string.
      when (index) {
        kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
        0 -> {
          docId = dec.decodeStringElement(descriptor, 0)
          docId_set = true
        }
        1 -> {
          name = dec.decodeStringElement(descriptor, 1)
          name_set = true
        }
        2 -> {
          localHash = dec.decodeStringElement(descriptor, 2)
          localHash_set = true
        }
        3 -> {
          remoteModified = dec.decodeStringElement(descriptor, 3)
          remoteModified_set = true
        }
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // The checks run in field order, so input missing both name and localHash reports name.
    if(!docId_set) throw kotlinx.serialization.MissingFieldException("docId", descriptor.serialName)
    if(!name_set) throw kotlinx.serialization.MissingFieldException("name", descriptor.serialName)
    if(!localHash_set) throw kotlinx.serialization.MissingFieldException("localHash", descriptor.serialName)
    if(!remoteModified_set) throw kotlinx.serialization.MissingFieldException("remoteModified", descriptor.serialName)
    return FolderDoc(docId!!, name!!, localHash!!, remoteModified!!)
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: FolderDoc) {
    val enc = encoder.beginStructure(descriptor)
    enc.encodeStringElement(descriptor, 0, value.docId)
    enc.encodeStringElement(descriptor, 1, value.name)
    enc.encodeStringElement(descriptor, 2, value.localHash)
    enc.encodeStringElement(descriptor, 3, value.remoteModified)
    enc.endStructure(descriptor)
  }
}
