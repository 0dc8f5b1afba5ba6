/*
 * Shows the notes dialog for the open book whenever the editor's state asks for it. It reads two
 * flows from BookEditor: the UI state gives visibility and the selected tab, and the metadata view
 * gives the inspiration text and its revision. Every action goes back to the editor: picking a
 * tab, editing the inspiration text and closing.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.editor.BookEditor
import editor.SidePanel as SidePanelTab

/** The open book's notes: the inspiration text, and the draft with its strip (accept, discard). */
@Composable
fun SidePanel(store: BookEditor) {
    val ui by store.state.collectAsState()
    // Returning here means the metadata flow is collected only while the panel is shown.
    if (!ui.showSidePanel) return
    val side by store.metadataView.collectAsState()
    TitledDialog("NOTES", store::closePanels) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (tab in SidePanelTab.entries) {
                // Each tab gets a test tag built from its key, and its button takes the primary
                // look only when it is the tab in the UI state.
                SettingsButton(tab.name.uppercase(), { store.selectSidePanel(tab) }, Modifier.testTag("side-${tab.key}"), tab == ui.sidePanel)
            }
        }
        when (ui.sidePanel) {
            SidePanelTab.Inspiration -> DialogTextField(
                side.inspiration, side.revision, store::updateInspiration, "// characters, places, ideas...",
                Modifier.fillMaxWidth().height(240.dp).testTag("inspiration-field"),
            )
            // The draft strip receives the current composer and a 0 directly, and it closes
            // through the same callback as the dialog's close mark.
            SidePanelTab.Draft -> showDraftStrip(store, Modifier, 240.dp, store::closePanels, currentComposer, 0)
        }
    }
}
