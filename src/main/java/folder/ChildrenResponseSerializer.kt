/*
 * Converts ChildrenResponse to and from any kotlinx.serialization format as a structure with one
 * optional element, "value", at index 0. Both directions take the list serializer from slot 0 of
 * ChildrenResponse.serializers. Decoding yields an empty list when the key never appears. Encoding
 * leaves out an empty list unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package folder

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object ChildrenResponseSerializer : kotlinx.serialization.internal.GeneratedSerializer<ChildrenResponse> {
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
      kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("example.author.pelnenex.core.folder.OneDriveProvider.ChildrenResponse", this, 1).apply {
        // Passing true marks the element optional, so its absence is not an error.
        addElement("value", true)
      }

  override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> =
      arrayOf(ChildrenResponse.serializers[0]!!.value)

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): ChildrenResponse {
    var elementSerializers: kotlin.Array<kotlin.Lazy<kotlinx.serialization.KSerializer<*>>?>? =
        ChildrenResponse.serializers
    var value: List<DriveItem>? = null
    var value_set = false
    val dec = decoder.beginStructure(descriptor)
    while (true) {
      // Reads keys until DECODE_DONE, and any index other than 0 raises UnknownFieldException.
      val index = dec.decodeElementIndex(descriptor)
      when (index) {
        kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
        0 -> {
          value = dec.decodeSerializableElement(descriptor, 0,
              elementSerializers!![0]!!.value as
                  kotlinx.serialization.KSerializer<List<DriveItem>>, value)
          value_set = true
        }
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // An absent key gives emptyList(), which matches the constructor default.
    return ChildrenResponse(if (value_set) value!! else emptyList())
  }

  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: ChildrenResponse) {
    var elementSerializers: kotlin.Array<kotlin.Lazy<kotlinx.serialization.KSerializer<*>>?>? =
        ChildrenResponse.serializers
    val output = encoder.beginStructure(descriptor)
    // For example, ChildrenResponse() encoded by Json with encodeDefaults off comes out as an
    // empty object.
    if (output.shouldEncodeElementDefault(this.descriptor, 0) || value.value !=
        emptyList<DriveItem>()) {
      output.encodeSerializableElement(this.descriptor, 0,
          elementSerializers!![0]!!.value as kotlinx.serialization.KSerializer<List<DriveItem>>,
          value.value)
    }
    output.endStructure(descriptor)
  }
}
