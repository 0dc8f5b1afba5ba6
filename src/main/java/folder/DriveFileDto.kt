/*
 * Serializable file record; each field defaults to an empty string when absent.
 */
package folder

import kotlinx.serialization.Serializable

@Serializable
data class DriveFileDto(
    val id: String = "",
    val name: String = "",
    val modifiedTime: String = "",
)
