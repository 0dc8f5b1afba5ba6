package folder

import kotlinx.serialization.Serializable

/** One drive item from a folder listing. */
@Serializable
data class DriveItem(
    val id: String = "",
    val name: String = "",
    val lastModifiedDateTime: String = "",
    val folder: kotlinx.serialization.json.JsonObject? = null,
    val file: kotlinx.serialization.json.JsonObject? = null,
)
