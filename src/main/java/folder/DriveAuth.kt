/*
 * Hands out one cloud service's access token, obtained from the app's server, and mirrors the
 * server's status for that service in state flows. connect checks the cached token first, then the
 * status, then the server's token endpoint. Only when refresh is true does it run the interactive
 * connect flow through signIn.awaitConnect and then ask again. fetchToken and fetchStatus update
 * the shared fields and flows. DriveClient clears accessToken and tokenExpiresAt before it retries
 * a rejected request.
 */
package folder

import data.ApiClient
import app.http.ClientException
import app.http.EmptyParams
import app.http.ErrorCode
import security.BrowserAuth
import io.ktor.client.call.body
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * Caches one service's access token and auth status. Every connect call runs under tokenMutex, so
 * concurrent callers wait for a single fetch or connect flow.
 */
class DriveAuth(
    val service: DriveService,
    private val client: ApiClient,
    private val statusPath: String,
    private val tokenPath: String,
    private val authUrl: String,
    private val name: String,
    private val signIn: BrowserAuth,
) {

    /**
     * Guards accessToken, tokenExpiresAt and cachedStatus. connect holds this lock across its
     * network calls.
     */
    private val tokenMutex = Mutex()
    /**
     * Public so that a caller can clear it and force the next connect to fetch a token again.
     */
    var accessToken: String? = null
    /**
     * Epoch milliseconds; a value of 0 with a null token means nothing is cached.
     */
    var tokenExpiresAt: Long = 0L
    private var cachedStatus: AuthStatus? = null
    private val clock: () -> Long = { System.currentTimeMillis() }

    /**
     * Stays null until a status is read successfully, then holds the server's connected flag.
     */
    private val connectedState = MutableStateFlow<Boolean?>(null)
    val connectedFlow: StateFlow<Boolean?> = connectedState.asStateFlow()
    private val authorizedState = MutableStateFlow<Boolean?>(null)

    /**
     * Returns a non-empty token or throws. A status call that failed counts as not connected and
     * raises ServiceNotConfiguredException.
     */
    suspend fun connect(refresh: Boolean): String {
        // The lock stays held through the interactive flow, so a second caller waits and then
        // finds the new token in the cache.
        tokenMutex.lock()
        try {
            val cached = accessToken
            // The cached token is reused until 60 s before it expires. A one-hour token fetched at
            // t=0 is reused up to t=3,540,000 ms.
            if (cached != null && clock() < tokenExpiresAt - TOKEN_REFRESH_SKEW_MS) return cached
            if (!fetchStatus().connected) {
                throw ServiceNotConfiguredException("${service.displayName} is not configured on the server")
            }
            // The server may already hold an authorization, in which case no interactive step is
            // needed.
            fetchToken()?.let { return it }
            // When refresh is false, no interactive connect is attempted and the caller gets
            // AuthRequiredException.
            if (!refresh) throw AuthRequiredException(service)
            if (!signIn.awaitConnect(authUrl, name)) {
                throw ConnectCancelledException("${service.displayName} connect cancelled")
            }
            // Clearing the cached status forces the next fetchStatus to read the state after
            // connecting.
            cachedStatus = null
            authorizedState.value = true
            // An empty or unauthorized token reply after a completed interactive flow still ends
            // in AuthRequiredException.
            return fetchToken() ?: throw AuthRequiredException(service)
        } finally {
            tokenMutex.unlock()
        }
    }

    private suspend fun fetchToken(): String? {
        val token: TokenResponse = try {
            val reply = client.sendRequest(tokenPath, EmptyParams)
            reply.body<TokenResponse>()
        } catch (e: ClientException) {
            // Not authorized yet: no token available.
            if (e.status == ErrorCode.UNAUTHORIZED) {
                authorizedState.value = false
                return null
            }
            // Any other failure leaves connect, and the finally block still releases the lock.
            throw e
        }
        val now = clock()
        // An empty token is not cached, so the next connect asks the server again.
        accessToken = token.accessToken.takeIf { it.isNotEmpty() }
        // A non-positive expiresIn falls back to one hour. For example, expiresIn 1800 sets the
        // expiry to now + 1,800,000 ms.
        val ttlSeconds = if (token.expiresIn > 0) token.expiresIn else 3600
        // Multiplying by 1000L gives a Long product, so long lifetimes don't wrap around.
        tokenExpiresAt = now + ttlSeconds * 1000L
        authorizedState.value = true
        // An empty accessToken is returned to the caller as null.
        return token.accessToken.takeIf { it.isNotEmpty() }
    }

    /** The server's status for this service (cached like the one connect reads). */
    suspend fun authStatus(): AuthStatus = fetchStatus()

    private suspend fun fetchStatus(): AuthStatus {
        // The status is fetched once and reused until connect clears it.
        cachedStatus?.let { return it }
        // Any failure falls back to a default status, not kept: a call made before the start's
        // sign-in ended (a 401) must not leave the service "not configured".
        val status = runCatching {
            val response = client.sendRequest(statusPath, EmptyParams)
            response.body<AuthStatus>()
        }.getOrElse { return AuthStatus() }
        cachedStatus = status
        connectedState.value = status.connected
        authorizedState.value = status.authorized
        return status
    }
}

// A cached token is treated as expired this long before its actual expiry.
private const val TOKEN_REFRESH_SKEW_MS = 60_000L
