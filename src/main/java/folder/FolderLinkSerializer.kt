/*
 * Converts FolderLink to and from a five-element structure: three required strings, an optional
 * FolderDoc map at index 3 and an optional Long at index 4. The map serializer comes from slot 3
 * of FolderLink.serializers, so that array must keep the descriptor's order. Decoding collects
 * elements in any order and applies the constructor defaults for docs and lastSyncAt when they are
 * absent. Missing required strings raise MissingFieldException after the structure ends. Encoding
 * skips docs or lastSyncAt while they hold their defaults, unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package folder

import kotlinx.serialization.builtins.serializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
public object FolderLinkSerializer : kotlinx.serialization.internal.GeneratedSerializer<FolderLink> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
      kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("example.author.pelnenex.core.folder.FolderLink", this, 5).apply {
        addElement("bookId", false)
        addElement("folderId", false)
        addElement("folderName", false)
        // Only the two elements with constructor defaults are flagged optional.
        addElement("docs", true)
        addElement("lastSyncAt", true)
      }

  /**
   * The positions here must line up with the descriptor, or an element gets paired with the wrong
   * serializer.
   */
  override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> =
      arrayOf(String.serializer(),
          String.serializer(),
          String.serializer(),
          FolderLink.serializers[3]!!.value,
          Long.serializer()
      )

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): FolderLink {
    var elementSerializers: kotlin.Array<kotlin.Lazy<kotlinx.serialization.KSerializer<*>>?>? =
        FolderLink.serializers
    var bookId: String? = null
    var bookId_set = false
    var folderId: String? = null
    var folderId_set = false
    var folderName: String? = null
    var folderName_set = false
    var docs: Map<String, FolderDoc>? = null
    var docs_set = false
    // This starts at 0L because a Long cannot hold null, so only lastSyncAt_set shows whether the
    // key was present.
    var lastSyncAt: Long = 0L
    var lastSyncAt_set = false
    val dec = decoder.beginStructure(descriptor)
    while (true) {
      val index = dec.decodeElementIndex(descriptor)
      when (index) {
        kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
        0 -> {
          bookId = dec.decodeStringElement(descriptor, 0)
          bookId_set = true
        }
        1 -> {
          folderId = dec.decodeStringElement(descriptor, 1)
          folderId_set = true
        }
        2 -> {
          folderName = dec.decodeStringElement(descriptor, 2)
          folderName_set = true
        }
        3 -> {
          docs = dec.decodeSerializableElement(descriptor, 3,
              elementSerializers!![3]!!.value as
                  kotlinx.serialization.KSerializer<Map<String, FolderDoc>>, docs)
          docs_set = true
        }
        4 -> {
          lastSyncAt = dec.decodeLongElement(descriptor, 4)
          lastSyncAt_set = true
        }
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // Only the three strings without defaults are checked, and docs and lastSyncAt fall back on
    // the next line.
    if(!bookId_set) throw kotlinx.serialization.MissingFieldException("bookId", descriptor.serialName)
    if(!folderId_set) throw kotlinx.serialization.MissingFieldException("folderId", descriptor.serialName)
    if(!folderName_set) throw kotlinx.serialization.MissingFieldException("folderName", descriptor.serialName)
    // For example, input holding only the three strings gives an empty docs map and lastSyncAt 0.
    return FolderLink(bookId!!, folderId!!, folderName!!, if (docs_set) docs!! else emptyMap(),
        if (lastSyncAt_set) lastSyncAt else 0L)
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: FolderLink) {
    var elementSerializers: kotlin.Array<kotlin.Lazy<kotlinx.serialization.KSerializer<*>>?>? =
        FolderLink.serializers
    val output = encoder.beginStructure(descriptor)
    output.encodeStringElement(descriptor, 0, value.bookId)
    output.encodeStringElement(descriptor, 1, value.folderId)
    output.encodeStringElement(descriptor, 2, value.folderName)
    if (output.shouldEncodeElementDefault(this.descriptor, 3) || value.docs != emptyMap<String,
        FolderDoc>()) {
      output.encodeSerializableElement(this.descriptor, 3,
          elementSerializers!![3]!!.value as kotlinx.serialization.KSerializer<Map<String, FolderDoc>>,
          value.docs)
    }
    // For example, Json with encodeDefaults off leaves out lastSyncAt 0 but writes lastSyncAt 5.
    if (output.shouldEncodeElementDefault(this.descriptor, 4) || value.lastSyncAt != 0L) {
      output.encodeLongElement(this.descriptor, 4, value.lastSyncAt)
    }
    output.endStructure(descriptor)
  }
}
