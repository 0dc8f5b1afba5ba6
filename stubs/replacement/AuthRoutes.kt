/*
 * Signs the browser into Access with no login page, as whichever account signInAs names, and keeps
 * its session under a random UUID in the CF_Authorization cookie; Cloudflare Access signs users in
 * through its login page and puts a signed JWT in that cookie.
 */
package replacement

import java.util.UUID
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Per-server sign-in state: the browser's Access sessions (cookie value → account) and the hooks. */
private class AuthState {
    var signInAs: String? = "writer@example.com"
    val sessions = mutableMapOf<String, String>()
    val forgetters = mutableListOf<(String) -> Unit>()
}

private val states = WeakHashMap<AppServer, AuthState>()
private val AppServer.auth: AuthState get() = synchronized(states) { states.getOrPut(this) { AuthState() } }

/**
 * The account the browser signs in as on the Access page; null makes the page refuse, so the app
 * gets its callback without a token (a cancelled sign-in).
 */
var AppServer.signInAs: String?
    get() = auth.signInAs
    set(value) { auth.signInAs = value }

/** Registers what an area forgets of an account when it is deleted (DELETE /api/account). */
fun AppServer.onAccountDeleted(forget: (account: String) -> Unit) {
    auth.forgetters += forget
}

/** The browser's Access session (its CF_Authorization cookie), when it is a live one. */
private fun Call.accessSession(): String? =
    header("Cookie")?.split(';')?.map { it.trim().removePrefix("CF_Authorization=") }?.firstOrNull { it in server.auth.sessions }

/** The account the browser is signed in as (pages opened in the browser carry no bearer token). */
fun Call.browserAccount(): String? = accessSession()?.let { server.auth.sessions[it] }

/** The sign-in endpoints: the account, the app-token page, the Access logout, account deletion. */
fun AppServer.installAuthRoutes() {
    route("GET", "/api/user") { call ->
        val email = call.account
        Reply.json(buildJsonObject {
            put("authenticated", JsonPrimitive(email != null))
            if (email != null) put("email", JsonPrimitive(email))
        })
    }
    // The Access page (signing the browser in when it is not) issues a new app token for its
    // account and redirects to the app's callback with it.
    route("GET", "/api/auth/app-token") { call ->
        val session = call.accessSession()
            ?: auth.signInAs?.let { email -> UUID.randomUUID().toString().also { auth.sessions[it] = email } }
            ?: return@route Reply(302, ByteArray(0), headers = mapOf("Location" to "pelnenex://auth?error=access_denied"))
        val token = UUID.randomUUID().toString()
        tokens[token] = auth.sessions.getValue(session)
        Reply(302, ByteArray(0), headers = mapOf("Location" to "pelnenex://auth?token=$token", "Set-Cookie" to "CF_Authorization=$session; Path=/"))
    }
    // Ends the browser's Access session; the next sign-in goes through the page again.
    route("GET", "/cdn-cgi/access/logout") { call ->
        call.accessSession()?.let { auth.sessions.remove(it) }
        Reply(200, "Logged out", "text/plain", mapOf("Set-Cookie" to "CF_Authorization=; Path=/; Max-Age=0"))
    }
    // Forgets the account: its tokens, its Access sessions and what each area keeps of it.
    route("DELETE", "/api/account") { call ->
        call.signedIn { email ->
            tokens.values.removeAll { it == email }
            auth.sessions.values.removeAll { it == email }
            auth.forgetters.forEach { it(email) }
            Reply.noContent
        }
    }
}
