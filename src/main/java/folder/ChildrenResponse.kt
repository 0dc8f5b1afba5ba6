/*
 * Wraps a DriveItem list, empty when absent, that ChildrenResponseSerializer reads and writes.
 */
package folder

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlin.LazyThreadSafetyMode

@Serializable(with = ChildrenResponseSerializer::class)
data class ChildrenResponse(val value: List<DriveItem> = emptyList()) {
    /**
     * PUBLICATION mode may build the serializer on several racing threads but keeps only one
     * result.
     */
    companion object {
        // Serializers of the generic properties, by element index
        val serializers: Array<Lazy<KSerializer<*>>?> =
            arrayOf(
                lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(DriveItem.serializer()) },
            )
    }
}
