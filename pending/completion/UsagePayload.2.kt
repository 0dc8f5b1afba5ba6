package completion

import kotlinx.serialization.Serializable

/** Token usage reported by the server. */
@Serializable
data class UsagePayload(
  val balance: Int = 0,
  val lastTopup: Int = 0,
  val lastUsed: Int = 0,
  val lastWasRegenerate: Boolean? = null,
)
