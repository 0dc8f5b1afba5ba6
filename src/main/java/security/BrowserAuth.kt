/*
 * Bridges Custom Tab sign-in and connect pages to suspending callers. Each await method parks a
 * CompletableDeferred, opens the page and waits. handleAuthCallback later completes that deferred
 * from the redirect URI. Only one sign-in waits at a time, while connects can wait side by side,
 * keyed by their key.
 */
package security

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import pending.PendingResult

/**
 * The browser sign-in handler (MainActivity's `authHandler`): opens the server's sign-in and
 * connect pages in a Custom Tab and completes the request that waits for the page's redirect to
 * the app, `pelnenex://auth?token=…` for a sign-in (no token: cancelled) or
 * `pelnenex://auth?key=…&connected=true|false` for a connect.
 */
class BrowserAuth(private val context: Context) {
    /** The sign-in waiting for its callback: completed with the token, or null. */
    val secondary = AtomicReference<PendingResult?>(null)

    /** The connects waiting for their callbacks, by key: completed with true when connected. */
    val tertiary = ConcurrentHashMap<String, PendingResult>()

    // The last callback handled: MainActivity hands the intent's URI in again on a later resume.
    private var lastCallback: Uri? = null

    /** Opens [url] in a Custom Tab. */
    fun openCustomTab(url: String) {
        val tab = CustomTabsIntent.Builder().build()
        tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        tab.launchUrl(context, Uri.parse(url))
    }

    /** Opens the sign-in page [url] and waits for its callback: the token, or null when cancelled. */
    suspend fun awaitSignIn(url: String): String? {
        val pending: PendingResult = CompletableDeferred()
        // A newer sign-in replaces the older one, which is completed with null so its caller sees
        // a cancel instead of waiting forever.
        secondary.getAndSet(pending)?.complete(null)
        openCustomTab(url)
        // The deferred holds Any?, so the value is cast back; a sign-in is only ever completed
        // with a token string or null.
        return pending.await() as String?
    }

    /** Opens the connect page [url] and waits for the callback for [key]: true when connected. */
    suspend fun awaitConnect(url: String, key: String): Boolean {
        val pending: PendingResult = CompletableDeferred()
        // A repeated key supersedes the older connect, which is completed with false.
        tertiary.put(key, pending)?.complete(false)
        openCustomTab(url)
        return pending.await() == true
    }

    /** Completes the request [uri] answers; false when it answers none. */
    fun handleAuthCallback(uri: Uri): Boolean {
        // A URI equal to the last one handled is ignored, so a redelivered intent can't complete a
        // newer request.
        if (uri.scheme != "pelnenex" || uri.host != "auth" || uri == lastCallback) return false
        lastCallback = uri
        // No key means a sign-in callback: the waiting sign-in gets the token parameter, or null
        // when it is absent, which reads as cancelled.
        val key = uri.getQueryParameter("key")
            ?: return secondary.getAndSet(null)?.complete(uri.getQueryParameter("token")) != null
        // Only the literal "true" counts as connected; an unknown key completes nothing and
        // returns false.
        return tertiary.remove(key)?.complete(uri.getQueryParameter("connected") == "true") != null
    }
}
