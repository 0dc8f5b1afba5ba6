package folder

import kotlinx.serialization.Serializable

/**
 * Request body that carries only the new name for a rename.
 */
@Serializable
internal data class RenameBody(val name: String)
