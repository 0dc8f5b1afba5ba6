package app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.sync.BookSyncService
import core.model.ConflictChoice
import folder.FolderConflict

/**
 * The items of the open book that changed both here and on the server since they last met
 * ([BookSyncService.conflictCurrent]): the user keeps this device's, the server's or both merged
 * for each, and the result is saved. (Each folder's own conflicts are BookDialog's.)
 */
@Composable
fun ConflictDialog(cloud: BookSyncService) {
    val context = cloud.conflictCurrent.collectAsState().value ?: return
    val choices = remember(context) { mutableStateMapOf<String, ConflictChoice>() }
    TitledDialog("CHANGED HERE AND ON THE SERVER", cloud::dismissConflict) {
        LazyColumn(Modifier.weight(1f, fill = false)) {
            items(context.conflicts, { it.key }) { c ->
                conflictItem(FolderConflict(c.key, c.title, c.localText, c.cloudText, "", ""), "server", choices[c.key] ?: ConflictChoice.Local) {
                    choices[c.key] = it
                }
            }
        }
        BorderedButton("SAVE", { cloud.resolveConflicts(choices.toMap()) }, Modifier.fillMaxWidth().testTag("resolve-conflicts"))
    }
}
