/*
 * Holds entitlement data; every field has a default, so absent JSON keys still decode, and
 * revenuecatApiKey maps to revenueCatApiKey.
 */
package core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EntitlementResponse(
    val lifetime: Boolean = false,
    val userId: String = "",
    @SerialName("revenuecatApiKey")
    val revenueCatApiKey: String? = null,
)
