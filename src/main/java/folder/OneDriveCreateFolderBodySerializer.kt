/*
 * Converts CreateFolderBody to and from a structure of three elements: a required name, an
 * optional string map at index 1, and an optional string under the key
 * "@microsoft.graph.conflictBehavior". The map serializer comes from slot 1 of
 * CreateFolderBody.serializers. Decoding fills an absent map with emptyMap() and an absent
 * behaviour with "rename". Encoding leaves out either one while it equals that default, unless the
 * format asks for defaults.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package folder

import kotlinx.serialization.builtins.serializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object OneDriveCreateFolderBodySerializer : kotlinx.serialization.internal.GeneratedSerializer<CreateFolderBody> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
      kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("example.author.pelnenex.core.folder.OneDriveProvider.CreateFolderBody", this, 3).apply {
        addElement("name", false)
        addElement("folder", true)
        // This serial key differs from the property name conflictBehavior, and only this
        // descriptor entry ties the two together.
        addElement("@microsoft.graph.conflictBehavior", true)
      }

  override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> =
      arrayOf(String.serializer(),
          CreateFolderBody.serializers[1]!!.value,
          String.serializer()
      )

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): CreateFolderBody {
    var elementSerializers: kotlin.Array<kotlin.Lazy<kotlinx.serialization.KSerializer<*>>?>? =
        CreateFolderBody.serializers
    var name: String? = null
    var name_set = false
    var folder: Map<String, String>? = null
    var folder_set = false
    var conflictBehavior: String? = null
    var conflictBehavior_set = false
    val dec = decoder.beginStructure(descriptor)
    while (true) {
      val index = dec.decodeElementIndex(descriptor)
      when (index) {
        kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
        0 -> {
          name = dec.decodeStringElement(descriptor, 0)
          name_set = true
        }
        1 -> {
          folder = dec.decodeSerializableElement(descriptor, 1,
              elementSerializers!![1]!!.value as kotlinx.serialization.KSerializer<Map<String, String>>,
              folder)
          folder_set = true
        }
        2 -> {
          // Any string is accepted here, since nothing limits it to particular values.
          conflictBehavior = dec.decodeStringElement(descriptor, 2)
          conflictBehavior_set = true
        }
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // Only name can be missing, so a body with just a name decodes to an empty folder map and
    // "rename".
    if(!name_set) throw kotlinx.serialization.MissingFieldException("name", descriptor.serialName)
    return CreateFolderBody(name!!, if (folder_set) folder!! else emptyMap(),
        if (conflictBehavior_set) conflictBehavior!! else "rename")
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: CreateFolderBody) {
    var elementSerializers: kotlin.Array<kotlin.Lazy<kotlinx.serialization.KSerializer<*>>?>? =
        CreateFolderBody.serializers
    val output = encoder.beginStructure(descriptor)
    output.encodeStringElement(descriptor, 0, value.name)
    // With Json and encodeDefaults off, an empty folder map is therefore omitted.
    if (output.shouldEncodeElementDefault(this.descriptor, 1) || value.folder !=
        emptyMap<String, String>()) {
      output.encodeSerializableElement(this.descriptor, 1,
          elementSerializers!![1]!!.value as kotlinx.serialization.KSerializer<Map<String, String>>,
          value.folder)
    }
    // For example, "fail" is always written, while "rename" appears only when the format encodes
    // defaults.
    if (output.shouldEncodeElementDefault(this.descriptor, 2) || value.conflictBehavior !=
        "rename") {
      output.encodeStringElement(this.descriptor, 2, value.conflictBehavior)
    }
    output.endStructure(descriptor)
  }
}
