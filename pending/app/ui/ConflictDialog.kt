package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import app.sync.BookSyncService as CloudSync
import folder.BookSyncService
import folder.ConflictSource

/**
 * The conflict panel of each folder service whose last pass found chapters changed both here and
 * in the folder; closing it dismisses the conflicts until the next pass.
 */
@Composable
fun ConflictDialog(cloud: CloudSync) {
    val scope = rememberCoroutineScope()
    for (sync in cloud.folderLinker.folders.filterIsInstance<BookSyncService>()) key(sync) {
        val conflict = sync.conflicts.collectAsState().value ?: return@key
        val choices = remember(conflict) { mutableStateMapOf<String, ConflictSource>() }
        TitledDialog("FOLDER CONFLICTS", sync::dismissConflict) {
            ChapterSyncPanel(sync.serviceConfig.displayName, conflict, choices, sync, scope)
        }
    }
}
