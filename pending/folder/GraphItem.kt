package folder

import kotlinx.serialization.Serializable

/** One drive item from a folder listing. */
@Serializable
internal data class GraphItem(
    val id: String = "",
    val name: String = "",
    val modifiedTime: String = "",
    val folder: db.n_2? = null,
    val file: db.n_2? = null,
)
