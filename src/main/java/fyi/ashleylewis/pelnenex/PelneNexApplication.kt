/*
 * Starts the app by registering a fresh AppComponent as the shared instance, then building the
 * graph on a main-thread coroutine. Screens that watch container.components see null until the
 * build finishes. After that, auth.initialise and then onSessionRestored run in order.
 */
package fyi.ashleylewis.pelnenex

import android.app.Application
import app.bootstrap.AppComponent
import completion.onSessionRestored
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import startup.AppContainer

/**
 * The manifest's Application: builds the app's graph at start, publishes it as
 * `container.components`, then lets the auth repository restore the session and the AI start.
 */
class PelneNexApplication : Application() {
    /** Where the built container is published (`container.components.value`). */
    val container: AppContainer.Companion
        get() = AppContainer

    override fun onCreate() {
        super.onCreate()
        val component = AppComponent(0)
        AppComponent.instance = component
        // Cleared first, so the root shows only its background until the new graph is published.
        container.components.value = null
        MainScope().launch {
            val built = component.createGraph(this@PelneNexApplication)
            container.components.value = built
            built.graph.auth.initialise()
            built.graph.ai.onSessionRestored()
        }
    }
}
