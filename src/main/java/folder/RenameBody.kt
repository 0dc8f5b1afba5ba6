/*
 * Serializable payload whose only field is a name string.
 */
package folder

import kotlinx.serialization.Serializable

@Serializable
internal data class RenameBody(val name: String)
