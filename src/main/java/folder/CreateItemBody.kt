package folder

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Request body for creating an item.
 */
@Serializable(with = GoogleDriveCreateItemBodySerializer::class)
data class CreateItemBody(
    val name: String,
    val mimeType: String,
    val parents: List<String>
) {
    companion object {
        // Serializers of the generic properties, by element index
        val serializers: Array<Lazy<KSerializer<*>>?> =
            arrayOf(null, null, lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(String.serializer()) })
    }
}
