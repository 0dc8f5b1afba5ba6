package folder

import kotlinx.serialization.Serializable

/** Request body for creating a folder. */
@Serializable
data class CreateFolderBody(
    val name: String,
    val folder: Map<String, String> = emptyMap(),
    val conflictBehavior: String = "rename"
)
