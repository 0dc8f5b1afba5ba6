/*
 * Holds four strings, and the serializer requires each one when decoding.
 */
package folder

import kotlinx.serialization.Serializable

@Serializable(with = FolderDocSerializer::class)
data class FolderDoc(
    val docId: String,
    val name: String,
    val localHash: String,
    val remoteModified: String,
)
