/*
 * Hosts the folder pick that is currently waiting. All of its state is remembered per request. An
 * effect reloads the subfolders whenever the open folder, the last path entry, changes.
 * FolderOrCodesPanel in picker mode draws the body from these states, and a second dialog collects
 * a new folder's name.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import completion.StateSlot
import folder.FolderPickRequest
import folder.RemoteFolder

/**
 * The folder pick waiting in [holder] (VaultScreens.folderPicker): lists the open folder's
 * subfolders, opens one, makes a new one, and answers the request with the folder to use, or
 * null on CANCEL.
 */
@Composable
fun FolderPickerDialog(holder: StateSlot<FolderPickRequest?>) {
    // With no pending request nothing is composed. The keyed remembers below start fresh for each
    // new request.
    val gate = holder.state.collectAsState().value ?: return
    // The path starts as a single root folder with the id root, named after the service.
    val path = remember(gate) { mutableStateOf(listOf(RemoteFolder("root", gate.api.tokenProvider.service.displayName))) }
    val loading = remember(gate) { mutableStateOf(true) }
    val subfolders = remember(gate) { mutableStateOf(emptyList<RemoteFolder>()) }
    val error = remember(gate) { mutableStateOf<String?>(null) }
    val naming = remember(gate) { mutableStateOf(false) }
    val creating = remember(gate) { mutableStateOf(false) }
    // name is only reset by a new request, so closing the NEW FOLDER dialog keeps the typed text.
    val name = remember(gate) { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val current = path.value.last()
    LaunchedEffect(gate, current) {
        loading.value = true
        error.value = null
        // Any failure leaves an empty list and one fixed message, whatever the cause. loading is
        // cleared in both cases.
        subfolders.value = runCatching { gate.api.listFolders(current.id) }
            .onFailure { error.value = "Could not list the folders." }.getOrDefault(emptyList())
        loading.value = false
    }
    TitledDialog("CHOOSE A FOLDER", { gate.select(null) }) {
        FolderOrCodesPanel(path, loading, subfolders, error, current, gate, naming, creating).invoke(this, currentComposer, 0)
    }
    if (naming.value) {
        val create = NameSubmitHandler(scope, naming, creating, gate, current, error, subfolders)
        TitledDialog("NEW FOLDER", { naming.value = false }) {
            BorderedTextField(name.value, { name.value = it }, "Folder name", Modifier.testTag("folder-name"))
            // The name is trimmed when CREATE is tapped. Input that is blank or only spaces keeps
            // CREATE disabled.
            BorderedButton("CREATE", MessageAction(create, name.value.trim()) as () -> Unit, enabled = name.value.isNotBlank())
        }
    }
}
