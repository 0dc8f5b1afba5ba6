/*
 * Reads and writes CreateItemBody as a structure of three required elements: the strings name and
 * mimeType, and a string list, parents, at index 2. The list serializer comes from slot 2 of
 * CreateItemBody.serializers, so that slot must be non-null and aligned with the descriptor. Every
 * element is written unconditionally. Decoding demands all three, and otherwise
 * MissingFieldException names the first one absent, checked in the order name, mimeType, parents.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package folder

import kotlinx.serialization.builtins.serializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object GoogleDriveCreateItemBodySerializer : kotlinx.serialization.internal.GeneratedSerializer<CreateItemBody> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
      kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("example.author.pelnenex.core.folder.GoogleDriveProvider.CreateItemBody", this, 3).apply {
        addElement("name", false)
        addElement("mimeType", false)
        addElement("parents", false)
      }

  /**
   * Reading the value of slot 2 builds the lazy list serializer if it has not been built yet.
   */
  override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> =
      arrayOf(String.serializer(),
          String.serializer(),
          CreateItemBody.serializers[2]!!.value
      )

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): CreateItemBody {
    var elementSerializers: kotlin.Array<kotlin.Lazy<kotlinx.serialization.KSerializer<*>>?>? =
        CreateItemBody.serializers
    var name: String? = null
    var name_set = false
    var mimeType: String? = null
    var mimeType_set = false
    var parents: List<String>? = null
    var parents_set = false
    val dec = decoder.beginStructure(descriptor)
    while (true) {
      val index = dec.decodeElementIndex(descriptor)
      // Any index beyond 2 raises UnknownFieldException.
      when (index) {
        kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
        0 -> {
          name = dec.decodeStringElement(descriptor, 0)
          name_set = true
        }
        1 -> {
          mimeType = dec.decodeStringElement(descriptor, 1)
          mimeType_set = true
        }
        2 -> {
          parents = dec.decodeSerializableElement(descriptor, 2,
              elementSerializers!![2]!!.value as kotlinx.serialization.KSerializer<List<String>>, parents)
          parents_set = true
        }
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // These checks come after endStructure, so the whole input is consumed before a missing field
    // is reported.
    if(!name_set) throw kotlinx.serialization.MissingFieldException("name", descriptor.serialName)
    if(!mimeType_set) throw kotlinx.serialization.MissingFieldException("mimeType", descriptor.serialName)
    if(!parents_set) throw kotlinx.serialization.MissingFieldException("parents", descriptor.serialName)
    return CreateItemBody(name!!, mimeType!!, parents!!)
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: CreateItemBody) {
    var elementSerializers: kotlin.Array<kotlin.Lazy<kotlinx.serialization.KSerializer<*>>?>? =
        CreateItemBody.serializers
    val output = encoder.beginStructure(descriptor)
    output.encodeStringElement(descriptor, 0, value.name)
    output.encodeStringElement(descriptor, 1, value.mimeType)
    // There is no default comparison here, so an empty parents list is still written as an
    // element.
    output.encodeSerializableElement(descriptor, 2,
        elementSerializers!![2]!!.value as kotlinx.serialization.KSerializer<List<String>>, value.parents)
    output.endStructure(descriptor)
  }
}
