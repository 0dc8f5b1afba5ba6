package app.vault

import kotlinx.serialization.Serializable

/** Recovery code slot. */
@Serializable
data class RecoverySlot(
  val codeHash: String,
  val wrappedContentKey: String,
  val wrappedTitleKey: String,
  val salt: String,
  val usedAt: String? = null,
)
