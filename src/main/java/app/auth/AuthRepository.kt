package app.auth

import remote.AuthApi
import security.BrowserAuth
import core.model.UserResponse
import errors.AuthException
import app.http.EmptyParams
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.core.MultiTypeHolder
import kotlin.coroutines.cancellation.CancellationException

/**
 * Manages authentication state and browser-based token acquisition.
 *
 * The token is persisted via [MultiTypeHolder].
 */
class AuthRepository(
    private val tokenStore: MultiTypeHolder,
    private val plugin: BrowserAuth,
    private val onForcedLogout: () -> Unit,
    private val api: AuthApi,
) {
    // ── Reactive observables ─────────────────────────────────────────────────

    private val _token = MutableStateFlow<String?>(null)
    val token: StateFlow<String?> = _token.asStateFlow()

    private val _ready = MutableStateFlow(false)

    // Set to true when the API could not be reached or login failed.
    private val _apiReachable = MutableStateFlow(false)
    val apiReachable: StateFlow<Boolean> = _apiReachable.asStateFlow()

    private val _initialising = MutableStateFlow(false)
    val initialising: StateFlow<Boolean> = _initialising.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    // Runs logout, which the UI starts from plain callbacks.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    private val _loggedOut = MutableStateFlow(false)

    /** True while an expired session (a 401/403 from the server) waits: log in again or sign out. */
    val loggedOutFlow: StateFlow<Boolean> = _loggedOut.asStateFlow()

    /** The signed-in token, null when signed out. */
    val session: StateFlow<String?> get() = token

    /** Changes whenever another account signs in. */
    val accountId: StateFlow<String?> get() = token

    /** True while signed out, or when the server could not be reached or the sign-in failed. */
    val isOffline: StateFlow<Boolean> =
        combine(_token, _apiReachable) { token, failed -> token == null || failed }.stateIn(scope, SharingStarted.Eagerly, true)

    /** True while a sign-in runs. */
    val isConnecting: StateFlow<Boolean> get() = busy

    // ── Public API ───────────────────────────────────────────────────────────

    /** Raises the expired-session panel, when a session is held. */
    fun onSessionExpired() {
        if (_token.value != null) _loggedOut.value = true
    }

    /** The signed-in account's e-mail, or null. */
    suspend fun fetchAccountLabel(): String? = loadUser()?.email

    /** Signs in through the browser (the offline pill); returns the error to show, or null. */
    suspend fun logIn(): String? = when (refreshStatus()) {
        ConnectionStatus.Unreachable -> "Couldn't reach PelneNex."
        ConnectionStatus.Cancelled -> "Login cancelled."
        else -> null
    }

    /** Signs out: the server's logout page, then the token goes and the vault locks. Returns at once. */
    fun logout() {
        scope.launch {
            signOut()
            _loggedOut.value = false
        }
    }

    /** Set the current token; a non-null token also clears [initialising]. */
    fun saveToken(jwt: String?) {
        _token.value = jwt
        if (jwt != null) {
            _initialising.value = false
        }
    }

    /**
     * Fetch the current user — returns the user response, or null when there
     * is no token, the request fails or the user is not authenticated.
     */
    suspend fun loadUser(): UserResponse? {
        if (_token.value == null) return null
        return try {
            val response = api.raw.get("/api/user", EmptyParams)
            response.body<UserResponse>().takeIf { it.authenticated }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Run the probe to check API reachability and authentication status.
     */
    suspend fun refreshStatus(): ConnectionStatus {
        // compareAndSet lets only one refresh run at a time; later callers get Busy. The finally
        // below resets the flag on every exit, including the early returns.
        if (!_busy.compareAndSet(false, true)) return ConnectionStatus.Busy
        return try {
            val reachable = checkApiReachable()
            if (!reachable) return ConnectionStatus.Unreachable

            // Without a token, start the browser login right away
            if (_token.value == null) {
                try {
                    openSignIn()
                } catch (e: Exception) {
                    // Rethrown so coroutine cancellation propagates instead of being reported as a
                    // cancelled login.
                    if (e is CancellationException) throw e
                    return ConnectionStatus.Cancelled
                }
            }

            _apiReachable.value = false
            ConnectionStatus.Online
        } finally {
            _busy.value = false
        }
    }

    suspend fun initialise() {
        // A stored token marks the repository ready with no reachability check or login.
        val stored = tokenStore.getSecureString("pelnenex_app_token")
        if (stored != null) {
            saveToken(stored)
            _ready.value = true
            return
        }

        val apiUp = checkApiReachable()
        if (!apiUp) {
            _apiReachable.value = true
        } else {
            try {
                openSignIn()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                _apiReachable.value = true
            }
        }

        _ready.value = true
    }

    // ── Internals ────────────────────────────────────────────────────────────

    private suspend fun openSignIn() {
        // A null result from the plugin is turned into an AuthException, which callers treat as
        // cancellation or failure.
        val appToken = plugin.awaitSignIn(
            "https://app.service.example/api/auth/app-token?redirect=1"
        ) ?: throw AuthException("login-cancelled")

        // The token is persisted before it is published, so observers of token only see a value
        // already in the store.
        tokenStore.putSecureString("pelnenex_app_token", appToken)
        saveToken(appToken)
        _apiReachable.value = false
    }

    private suspend fun signOut() {
        plugin.openCustomTab("https://app.service.example/cdn-cgi/access/logout")
        // Waits 1.2 s after opening the logout page before clearing the stored token and local
        // state.
        delay(1200L)
        tokenStore.removeSecureString("pelnenex_app_token")
        onForcedLogout()
        // Clearing the token leaves initialising unchanged.
        saveToken(null)
    }

    /** Signs out and opens the sign-in again, on [scope]; the expired-session panel then closes. */
    fun reauthenticate(scope: CoroutineScope) { scope.launch {
        signOut()
        try {
            openSignIn()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            // User may have cancelled, or API is down.
        }
        _loggedOut.value = false
    } }

    private suspend fun checkApiReachable(): Boolean {
        return try {
            // The response is not inspected; only a thrown exception counts as unreachable.
            api.raw.request("/api/user") {}
            true
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            false
        }
    }
}
