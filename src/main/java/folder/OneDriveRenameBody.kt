package folder

import kotlinx.serialization.Serializable

/** Body for renaming a drive item. */
@Serializable
internal data class OneDriveRenameBody(val name: String)
