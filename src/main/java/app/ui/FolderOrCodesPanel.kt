/*
 * Draws either the folder-picker body or a recovery-code list inside a column. The choice is fixed
 * by which public constructor built the object. Because it is a (ColumnScope, Composer, Int)
 * function, it is invoked directly as column content: FolderPickerDialog builds the picker form
 * and calls invoke with its current composer. Every slot is an untyped MutableState or Any and is
 * cast per mode only when composed, so a wrongly typed value throws ClassCastException at that
 * point.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.theme.AppPalette
import folder.FolderPickRequest
import folder.RemoteFolder

/**
 * mode picks the branch. passphraseWords and store hold RemoteFolder and FolderPickRequest in mode 0, but
 * MutableStates in mode 1, so the names fit only mode 1.
 */
class FolderOrCodesPanel private constructor(
    val mode: Int,
    val folders: MutableState<*>,
    val pickedFolder: MutableState<*>,
    val draftState: MutableState<*>,
    val pathState: MutableState<*>,
    val busyState: MutableState<*>,
    val openState: MutableState<*>,
    val passphraseWords: Any,
    val store: Any
) : (ColumnScope, Composer, Int) -> Unit {

    /**
     * Mode 1 shows recovery codes. folders holds the List<String> of codes, while passphraseWords
     * and store act as codesState and lastState.
     */
    constructor(
        folders: MutableState<*>,
        pickedFolder: MutableState<*>,
        draftState: MutableState<*>,
        pathState: MutableState<*>,
        busyState: MutableState<*>,
        openState: MutableState<*>,
        passphraseWords: MutableState<*>,
        store: MutableState<*>
    ) : this(1, folders, pickedFolder, draftState, pathState, busyState, openState, passphraseWords, store)

    /**
     * Mode 0 shows the picker: path bar, folder list, and footer buttons. folders holds the path
     * segments.
     */
    constructor(
        folders: MutableState<*>,
        pickedFolder: MutableState<*>,
        draftState: MutableState<*>,
        pathState: MutableState<*>,
        folder: RemoteFolder,
        picker: FolderPickRequest,
        busyState: MutableState<*>,
        openState: MutableState<*>
    ) : this(0, folders, pickedFolder, draftState, pathState, busyState, openState, folder, picker)

    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) = composer.compose {
        when (mode) {
            0 -> {
                // In FolderPickerDialog's call these two hold the open folder and the pick
                // request. The other slots map as folders=path, pickedFolder=loading,
                // draftState=subfolders, pathState=error, busyState=naming and openState=creating.
                val folder = passphraseWords as RemoteFolder
                val picker = store as FolderPickRequest
                val path = folders as MutableState<List<RemoteFolder>>
                // pathValue is read once and reused by the tap handler. For example, with the path
                // [root, A, B], tapping A (index 1) leaves [root, A]. FolderPickerDialog's effect
                // is keyed on the last folder, so it then loads A's subfolders.
                val pathValue = path.value
                // A tap on a path segment goes back up to that folder.
                PathBar(pathValue) { index -> path.value = pathValue.take(index + 1) }
                Dividers.horizontal(0, 1, 0L, composer)
                val base: Modifier = Modifier
                // weight is only reachable through the ColumnScope passed to invoke. It gives the
                // list whatever height the path bar and footer leave.
                val listModifier = with(scope) { base.weight(1f) }.testTag("folder-picker")
                val picked = pickedFolder
                LazyColumn(listModifier) {
                    // Rows show the loading note first, then the error, then the empty note. A
                    // tapped subfolder goes to ConnectionTask together with the path state.
                    FolderRows(picked.value as Boolean, draftState.value as List<RemoteFolder>, pathState.value as String?) { ConnectionTask(2, it, path).invoke() }
                }
                Dividers.horizontal(0, 1, 0L, composer)
                // gap spaces both the footer's two rows and the two buttons inside the top row.
                val gap = 8f
                val creating = openState

                // footer column with the button row and the confirm button
                Column(base.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), Arrangement.spacedBy(gap.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(gap.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Both buttons have weight 1, so CANCEL and NEW FOLDER split the row width
                        // evenly.
                        val cancelModifier = base.weight(1f)
                        val onCancel = ClearAction(picker, 0)
                        Components.button("CANCEL", onCancel as () -> Unit, cancelModifier, false, false, 0L, 0L, composer, 24582, 104)
                        // NEW FOLDER needs both openState and pickedFolder false. Either value must be
                        // a Boolean or the cast throws.
                        val canCreate = !(creating.value as Boolean) && !(picked.value as Boolean)
                        val newModifier = base.weight(1f)
                        val newFolderState = busyState as MutableState<Boolean>
                        // NEW FOLDER only sets naming (busyState) to true. FolderPickerDialog sees
                        // that flag and opens its own NEW FOLDER dialog with the name field.
                        val onNewFolder = { newFolderState.value = true }
                        Components.button(
                            "+ NEW FOLDER",
                            onNewFolder as () -> Unit,
                            newModifier,
                            canCreate,
                            false,
                            0L,
                            0L,
                            composer,
                            24582,
                            96
                        )
                    }

                    // The quotes are literal, so an empty name shows as USE "".
                    val useLabel = "USE \"${folder.name}\""
                    // USE depends only on openState. A picked folder does not disable it.
                    val canUse = !(creating.value as Boolean)
                    val useModifier = base.fillMaxWidth().testTag("folder-picker-use")
                    // USE answers the request with the open folder itself, the last path segment,
                    // not with a listed subfolder. To pick a subfolder the user opens it first.
                    val onUse = { picker.select(folder) }
                    Components.button(useLabel, onUse as () -> Unit, useModifier, canUse, false, 0L, 0L, composer, 384, 112)
                }
            }

            else -> {
                // In mode 1 these two are only cast to MutableState and passed on to
                // CodesSavedAction.
                val codesState = passphraseWords as MutableState<*>
                val lastState = store as MutableState<*>
                Labels.hint(
                    "Save these somewhere safe. Each can be used once to reset your passphrase. The old codes no longer work.",
                    composer,
                    0
                )
                val codes = folders
                // One text line per code. An empty list leaves just the hint and the button.
                // The cast assumes String elements.
                for (code in codes.value as List<String>) {
                    val style = MaterialTheme.typography.bodyMedium
                    val color = AppPalette.text
                    Text(code, Modifier.padding(vertical = 2.dp), color, style = style)
                }
                // Built once; it keeps the states captured on first composition.
                val onSaved = remember {
                    CodesSavedAction(
                        codes,
                        pickedFolder,
                        draftState,
                        pathState,
                        busyState,
                        openState,
                        codesState,
                        lastState
                    )
                }
                Components.button("I'VE SAVED THESE", onSaved as () -> Unit, null, false, false, 0L, 0L, composer, 54, 124)
            }
        }
    }
}

/** The open folder's path from the root; [onClick] gets the index of the segment tapped. */
@Composable
private fun PathBar(path: List<RemoteFolder>, onClick: (Int) -> Unit) {
    // Every segment after the first gets a " / " separator before it. Only the last segment, the
    // open folder, uses the text colour; the earlier ones use the accent.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        path.forEachIndexed { index, folder ->
            if (index > 0) Notice(" / ")
            Text(
                folder.name,
                Modifier.clickable { onClick(index) }.testTag("folder-path-$index"),
                color = if (index == path.lastIndex) AppPalette.text else AppPalette.accent,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/** The subfolders of the open folder, or why there are none; a tap opens one. */
private fun LazyListScope.FolderRows(loading: Boolean, subfolders: List<RemoteFolder>, error: String?, onOpen: (RemoteFolder) -> Unit) {
    // The order sets the priority. While loading, a stale error or list is not shown; an error
    // hides the list. "No folders here." appears only for a finished, error-free, empty result.
    when {
        loading -> item { Box(Modifier.padding(16.dp)) { Caption("Loading…") } }
        error != null -> item { Box(Modifier.padding(16.dp)) { ErrorLabel(error) } }
        subfolders.isEmpty() -> item { Box(Modifier.padding(16.dp)) { Caption("No folders here.") } }
        else -> items(subfolders.size, { subfolders[it].id }) { index ->
            val folder = subfolders[index]
            Text(
                "▸ ${folder.name}",
                Modifier.fillMaxWidth().clickable { onOpen(folder) }.padding(horizontal = 16.dp, vertical = 10.dp).testTag("folder-${folder.id}"),
                color = AppPalette.text,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
