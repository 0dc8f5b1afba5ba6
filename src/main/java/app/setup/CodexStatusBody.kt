/*
 * Serializable status record: an availability flag plus optional subscription and setup records,
 * encoded by CodexStatusBodySerializer.
 */
package app.setup

import kotlinx.serialization.Serializable

@Serializable(with = CodexStatusBodySerializer::class)
public data class CodexStatusBody(
    public val available: Boolean = false,
    public val subscription: CodexSubscriptionBody? = null,
    public val setup: CodexSetupBody? = null,
)
