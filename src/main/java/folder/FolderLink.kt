/*
 * Pairs three required strings with a map of FolderDoc entries and a Long lastSyncAt, which
 * default to empty and 0L when omitted.
 */
package folder

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlin.LazyThreadSafetyMode

@Serializable(with = FolderLinkSerializer::class)
data class FolderLink(
    val bookId: String,
    val folderId: String,
    val folderName: String,
    val docs: Map<String, FolderDoc> = emptyMap(),
    val lastSyncAt: Long = 0L,
) {
    /**
     * Slot 3 matches the docs element index, and the null slots belong to elements whose
     * serializers are not generic.
     */
    companion object {
        // Serializers of the generic properties, by element index
        val serializers: Array<Lazy<KSerializer<*>>?> =
            arrayOf(
                null,
                null,
                null,
                lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), FolderDoc.serializer()) },
                null,
            )
    }
}
