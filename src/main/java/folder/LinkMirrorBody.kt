/*
 * Serializable body tying a book and folder to string-keyed document entries.
 */
package folder

import kotlinx.serialization.Serializable

@Serializable
internal data class LinkMirrorBody(
    val bookId: String,
    val folderId: String,
    val docs: Map<String, ServerDocEntry>,
)
