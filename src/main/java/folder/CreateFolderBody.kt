package folder

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/** Request body for creating a folder. */
@Serializable(with = OneDriveCreateFolderBodySerializer::class)
data class CreateFolderBody(
    val name: String,
    val folder: Map<String, String> = emptyMap(),
    val conflictBehavior: String = "rename"
) {
    companion object {
        // Serializers of the generic properties, by element index
        val serializers: Array<Lazy<KSerializer<*>>?> =
            arrayOf(null, lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), String.serializer()) }, null)
    }
}
