/*
 * Bundles the app graph with the three activity-bound helpers and publishes the single container
 * through a state flow that starts as null.
 */
package startup

import app.drive.PurchaseClient
import graph.AppGraph
import kotlinx.coroutines.flow.MutableStateFlow
import security.BiometricUnlock
import security.BrowserAuth

/**
 * What the activity needs besides the graph: the browser sign-in handler ([authHandler]), the
 * biometric key store that shows its prompt over the resumed activity ([activityBinder]) and the
 * store client that buys through it ([activityTracker]).
 */
class AppContainer(
    val graph: AppGraph,
    val authHandler: BrowserAuth,
    val activityBinder: BiometricUnlock,
    val activityTracker: PurchaseClient,
) {
    /**
     * Readers must check for null, because the flow holds nothing until the application sets it; a
     * StateFlow then hands the latest container to every new collector.
     */
    companion object {
        /** The app's container once PelneNexApplication has built the graph; null before. */
        val components = MutableStateFlow<AppContainer?>(null)
    }
}
