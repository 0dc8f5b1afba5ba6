/*
 * Holds token balance fields, all optional with defaults; reading and writing go through
 * TokensResponseSerializer, named in the annotation.
 */
package core.model

import kotlinx.serialization.Serializable

@Serializable(with = core.model.TokensResponseSerializer::class)
data class TokensResponse(
    val unlimited: Boolean = false,
    val balance: Int? = null,
    val lastTopup: Int? = null,
    val lastUsed: Int? = null,
    val lastWasRegenerate: Boolean? = null
)
