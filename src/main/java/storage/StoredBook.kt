/*
 * Serializable saved text, title and save time; each field defaults when absent.
 */
package storage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("example.app.core.data.StoredBook")
data class StoredBook(
    val text: String = "",
    val title: String = "",
    val savedAt: Long = 0L,
)
