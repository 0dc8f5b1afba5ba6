/*
 * Hosts the Compose UI and, while resumed, registers itself in the tracker and binder from the
 * application container's components. On pause it clears those weak references, but only if they
 * still point to this instance. On resume it passes the current intent's data URI to the auth
 * handler. If that does not handle it and requests are still waiting, it completes them with null
 * or false.
 */
package fyi.ashleylewis.pelnenex

import activity.BaseActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import pending.PendingResult

class MainActivity : BaseActivity() {
    val app: PelneNexApplication
        get() = application as PelneNexApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Exclude the whole window from autofill.
        window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        setContent {
            PelneNexTheme {
                PelneNexRoot()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Every lookup goes through components.value, so while it is null, resuming registers
        // nothing and handles no callback.
        app.container.components.value?.activityTracker?.let {
            it.activityRef = WeakReference(this)
        }
        app.container.components.value?.activityBinder?.let {
            it.tertiary = WeakReference(this)
        }
        val browserAuth = app.container.components.value?.authHandler
        val intent = getIntent()
        // False when the intent has no data, there is no handler, or handleAuthCallback returns
        // false.
        val handledByOAuth = intent?.data?.let { uri ->
            browserAuth?.handleAuthCallback(uri)
        } ?: false
        browserAuth?.let {
            if (!handledByOAuth &&
                ((it.secondary as AtomicReference<*>).get() != null ||
                    (it.tertiary as ConcurrentHashMap<*, *>).isNotEmpty())
            ) {
                // Resolve the requests still waiting, since the intent did not answer them.
                val pending = it.tertiary as ConcurrentHashMap<String, PendingResult>
                (it.secondary as AtomicReference<PendingResult?>).getAndSet(null)?.complete(null)
                // Keys are copied first so the map is not iterated while entries are removed;
                // remove returns null for an entry already taken, so each result is completed at
                // most once here.
                for (key in pending.keys.toList()) {
                    pending.remove(key)?.complete(false)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        app.container.components.value?.activityTracker?.let {
            // The identity check stops a late pause of an older instance from clearing a newer
            // instance's registration.
            if (it.activityRef.get() === this) it.activityRef.clear()
        }
        app.container.components.value?.activityBinder?.let {
            if ((it.tertiary as WeakReference<*>).get() === this) it.tertiary = WeakReference(null)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent in the following onResume would still return the earlier
        // intent.
        setIntent(intent)
        intent.data?.let { uri ->
            app.container.components.value?.authHandler?.handleAuthCallback(uri)
        }
    }
}
