/*
 * Three required strings, serialized by ServerDocEntrySerializer instead of plugin-generated code.
 */
package folder

import kotlinx.serialization.Serializable

@Serializable(with = ServerDocEntrySerializer::class)
internal data class ServerDocEntry(
    val docId: String,
    val localHash: String,
    val remoteModified: String,
)
