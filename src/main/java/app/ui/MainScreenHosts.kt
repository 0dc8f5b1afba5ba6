/*
 * Hosts two editor-screen pieces. StatusFooter forwards to showDraftStrip and uses the empty
 * Modifier when none is given. BookDialog shows the sync-conflict panel for a service while one is
 * pending.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.editor.BookEditor
import folder.BookSyncService
import folder.ConflictResolution

/** The draft strip under the editor (showDraftStrip); [onAccept] runs when a draft goes in. */
@Composable
fun StatusFooter(store: BookEditor, modifier: Modifier?, fieldHeight: Dp?, onAccept: () -> Unit) =
    showDraftStrip(store, modifier ?: Modifier, fieldHeight, onAccept, currentComposer, 0)

/**
 * The chapters that changed both here and in [book]'s cloud folder since the last sync, while it
 * has any: the user picks the version to keep for each (ChapterSyncPanel).
 */
@Composable
fun BookDialog(book: BookSyncService) {
    // Outlives the panel: APPLY's pass (applyConflictChoices) closes it first and goes on.
    val scope = rememberCoroutineScope()
    // Nothing is shown while there is no conflict.
    val conflict = book.conflicts.collectAsState().value ?: return
    // Fresh choices are made for each conflict value, so picks from an earlier conflict do not
    // carry over.
    val choices = remember(conflict) { mutableStateMapOf<String, ConflictResolution>() }
    TitledDialog("SYNC CONFLICTS", book::dismissConflict) {
        ChapterSyncPanel(conflict.service.displayName, conflict, choices, book, scope)
    }
}
