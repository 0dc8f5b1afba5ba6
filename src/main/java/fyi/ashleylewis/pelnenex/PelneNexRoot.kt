/*
 * Draws the top-level screen from the published graph. It collects AppContainer.components as
 * Compose state and, once a graph exists, hands its repositories, view models and the activity
 * binder to showMainScreen. Until then only the themed background fills the window.
 */
package fyi.ashleylewis.pelnenex

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import app.theme.AppPalette
import app.ui.showMainScreen
import startup.AppContainer

/**
 * The app's root: the main writing screen with its dialogs and the session-expired panel, once the
 * graph is built; a plain background until then.
 */
@Composable
fun PelneNexRoot() {
    val container = AppContainer.components.collectAsState().value
    Box(Modifier.fillMaxSize().background(AppPalette.background)) {
        if (container != null) {
            val graph = container.graph
            // folderSyncs is copied into a new ArrayList on each recomposition, so the screen
            // receives its own list rather than the graph's.
            showMainScreen(
                graph.editor, graph.cloud, graph.auth, graph.vault, graph.vaultSync, container.activityBinder,
                graph.ai, graph.billing, graph.llm, graph.llmModels, ArrayList(graph.folderSyncs), graph.folderPick,
                graph.theme, graph.api, true,
            )
        }
    }
}
