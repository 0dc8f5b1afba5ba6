package folder

import kotlinx.serialization.Serializable

/**
 * Request body for creating an item.
 */
@Serializable
data class CreateItemBody(
    val name: String,
    val mimeType: String,
    val parents: List<String>
)
