/*
 * Token reply whose absent fields decode as empty token and zero expiry.
 */
package folder

import kotlinx.serialization.Serializable

@Serializable
internal data class TokenResponse(val accessToken: String = "", val expiresIn: Int = 0)
