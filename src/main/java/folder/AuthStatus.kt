package folder

import kotlinx.serialization.Serializable

/** GET /api/google/status and /api/microsoft/status: whether the server has the service set up and this account authorized it. */
@Serializable
data class AuthStatus(val connected: Boolean = false, val authorized: Boolean = false)
