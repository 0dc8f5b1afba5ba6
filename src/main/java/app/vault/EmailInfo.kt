/*
 * Serializable pair of emails; each is null when missing on decode.
 */
package app.vault

import kotlinx.serialization.Serializable

@Serializable
data class EmailInfo(
    val contactEmail: String? = null,
    val defaultEmail: String? = null,
)
