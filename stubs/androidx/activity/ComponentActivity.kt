// Stand-in for androidx.activity (ComponentActivity, enableEdgeToEdge): the library is an AAR on
// Google's Maven, which is not reachable here. Only what the app's activities call.
package androidx.activity

import android.app.Activity
import android.graphics.Color

/** The activity the Compose host attaches to; the app's activities extend it. */
open class ComponentActivity : Activity() {
    /** Reports this activity fully drawn to the platform, once. */
    val drawnReporter: Lazy<FullyDrawnReporter> = lazy { FullyDrawnReporter { reportFullyDrawn() } }
}

/** Lays the window out behind the system bars, which are made transparent. */
@Suppress("DEPRECATION")
fun ComponentActivity.enableEdgeToEdge() {
    // Unlike the library's enableEdgeToEdge, this sets no light or dark appearance for the system
    // bar icons.
    window.setDecorFitsSystemWindows(false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
