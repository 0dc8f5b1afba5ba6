/*
 * Builds a conflict panel inside a column: a message naming the remote, a scrolling list of the
 * chapters in conflict, and a row with Cancel and Apply buttons. The list and the Apply action get
 * the same choices map, so each per-chapter pick is stored there for Apply to use. Cancel calls
 * dismissConflict on the view model, and Apply runs a DeferredAction built from the choices,
 * scope, view model and conflict.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.snapshots.SnapshotStateMap
import folder.ConflictResolution
import folder.FolderConflictState
import folder.BookSyncService
import app.theme.AppPalette
import kotlinx.coroutines.CoroutineScope

/**
 * The ColumnScope receiver is what lets the list and the buttons use Modifier.weight.
 */
@Composable
fun ColumnScope.ChapterSyncPanel(
    remoteName: String,
    conflict: FolderConflictState,
    choices: SnapshotStateMap<String, ConflictResolution>,
    viewModel: BookSyncService,
    scope: CoroutineScope,
) {
    Text(
        text = "These chapters changed both here and in $remoteName since the last sync. " +
            "Choose which version to keep for each.",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        color = AppPalette.textMuted,
        style = MaterialTheme.typography.labelLarge,
    )
    // weight(1f) gives the list all the height the message and button row leave, so the buttons
    // stay at the bottom.
    LazyColumn(
        modifier = Modifier.weight(1f).testTag("folder-conflict"),
        content = remember(conflict, remoteName, choices) {
            ConflictListContent(conflict, remoteName, choices, 3)
        },
    )
    HorizontalRule()
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both buttons have weight(1f), so they split the row evenly around the 8dp gap.
        BorderedButton(
            "CANCEL",
            onClick = viewModel::dismissConflict,
            modifier = Modifier.weight(1f),
            primary = false,
        )
        BorderedButton(
            "APPLY",
            onClick = remember(choices, scope, viewModel, conflict) {
                DeferredAction(choices, scope, viewModel, conflict, 0) as () -> Unit
            },
            modifier = Modifier.weight(1f),
        )
    }
}
