/*
 * Login state and an optional email; absent fields fall back to defaults.
 */
package core.model

import kotlinx.serialization.Serializable

@Serializable(with = UserResponseSerializer::class)
data class UserResponse(
    val authenticated: Boolean = false,
    val email: String? = null,
)
