/*
 * Overall status reply with availability, subscription and setup; StatusBodySerializer mirrors
 * these defaults.
 */
package app.setup

import kotlinx.serialization.Serializable

@Serializable(with = StatusBodySerializer::class)
internal data class StatusBody(
    val available: Boolean = false,
    val subscription: SubscriptionBody? = null,
    val setup: SetupBody? = null,
)
