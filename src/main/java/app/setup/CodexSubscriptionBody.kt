/*
 * Serializable subscription state: an enabled flag and an optional error message.
 */
package app.setup

import kotlinx.serialization.Serializable

@Serializable(with = CodexSubscriptionBodySerializer::class)
public data class CodexSubscriptionBody(public val enabled: Boolean = false, public val error: String? = null)
