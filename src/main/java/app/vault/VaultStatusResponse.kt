package app.vault

import kotlinx.serialization.Serializable

/** GET /api/vault: `status` is "trusted" once a vault exists, then the wrapped material comes along. */
@Serializable
data class VaultStatusResponse(
    val status: String,
    val salt: String? = null,
    val wrappedContentKey: String? = null,
    val wrappedTitleKey: String? = null,
)
