package app.vault

import kotlinx.serialization.Serializable

/** POST /api/vault/init and /api/vault/rotate-passphrase: the wrapped keys and one slot per recovery code. */
@Serializable
data class VaultInitBody(
    val salt: String,
    val wrappedContentKey: String,
    val wrappedTitleKey: String,
    val wrappedRecoveryKeys: List<RecoverySlot>,
    val recoveryCodes: List<String>,
)
