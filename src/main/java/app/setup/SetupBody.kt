/*
 * Setup reply holding a status, optional url and error, and a subscription. Its defaults must
 * match the fallbacks used in SetupBodySerializer.
 */
package app.setup

import kotlinx.serialization.Serializable

@Serializable(with = SetupBodySerializer::class)
internal data class SetupBody(
    val status: String = "",
    val url: String? = null,
    val error: String? = null,
    val subscription: SubscriptionBody? = null,
)
