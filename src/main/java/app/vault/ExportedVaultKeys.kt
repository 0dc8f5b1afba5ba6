package app.vault

import kotlinx.serialization.Serializable

/** Both vault keys in base64, as stored for fingerprint unlock. */
@Serializable
data class ExportedVaultKeys(
    val contentKey: String,
    val titleKey: String,
)
