/*
 * Serializable setup record with a status string and optional url, code, error and subscription,
 * handled by CodexSetupBodySerializer.
 */
package app.setup

import kotlinx.serialization.Serializable

@Serializable(with = CodexSetupBodySerializer::class)
public data class CodexSetupBody(
    public val status: String = "",
    public val url: String? = null,
    public val code: String? = null,
    public val error: String? = null,
    public val subscription: CodexSubscriptionBody? = null,
)
