package app.vault

import kotlinx.serialization.Serializable

/** The wrapped vault material kept on the device ("pelnenex_vault_cache") for offline unlock. */
@Serializable
data class CachedVault(
    @JvmField val salt: String,
    @JvmField val wrappedContentKey: String,
    @JvmField val wrappedTitleKey: String,
)
