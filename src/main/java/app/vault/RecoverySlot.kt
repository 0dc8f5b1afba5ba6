package app.vault

import kotlinx.serialization.Serializable

/** Recovery code slot. */
@Serializable(with = RecoverySlotSerializer::class)
data class RecoverySlot(
  val codeHash: String,
  val wrappedContentKey: String,
  val wrappedTitleKey: String,
  val salt: String,
  val usedAt: String? = null,
)
