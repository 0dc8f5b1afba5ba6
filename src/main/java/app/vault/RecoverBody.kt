/*
 * Serializable request body that carries a single recovery code string.
 */
package app.vault

import kotlinx.serialization.Serializable

@Serializable
internal data class RecoverBody(
    val code: String,
)
