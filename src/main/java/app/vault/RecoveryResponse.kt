/*
 * Serializable response with a salt and the wrapped content and title keys as strings.
 */
package app.vault

import kotlinx.serialization.Serializable

@Serializable
internal data class RecoveryResponse(
    val salt: String,
    val wrappedContentKey: String,
    val wrappedTitleKey: String,
)
