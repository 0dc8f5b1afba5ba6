package completion

import kotlinx.serialization.Serializable

/** Token usage reported by the server. */
/**
 * Missing counts decode as zero; lastWasRegenerate stays null when absent.
 */
@Serializable
data class UsagePayload(
    val balance: Int = 0,
    val lastTopup: Int = 0,
    val lastUsed: Int = 0,
    val lastWasRegenerate: Boolean? = null,
)
