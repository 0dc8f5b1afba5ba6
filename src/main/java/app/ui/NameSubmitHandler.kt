package app.ui

import androidx.compose.runtime.MutableState
import folder.FolderPickRequest
import folder.RemoteFolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NameSubmitHandler(
    val scope: CoroutineScope,
    val savingState: MutableState<Boolean>,
    val closeState: MutableState<Boolean>,
    val store: FolderPickRequest,
    val session: RemoteFolder,
    val errorState: MutableState<*>,
    val nameState: MutableState<*>
) : (String) -> Unit {

    /**
     * Both flags are set before launching, so closeState is already true when the launched work
     * runs with the same closeState.
     */
    override fun invoke(name: String) {
        savingState.value = false
        closeState.value = true

        // Makes the folder in session; it joins the list in nameState, or errorState says why not.
        // (The same work as app.compose.state.SuspendWork's kind 1.)
        @Suppress("UNCHECKED_CAST")
        scope.launch {
            runCatching { store.api.createFolder(session.id, name) }
                .onSuccess { created -> (nameState as MutableState<List<RemoteFolder>>).value = nameState.value + created }
                .onFailure { (errorState as MutableState<String?>).value = "Could not create the folder." }
            // Busy is cleared on both success and failure.
            closeState.value = false
        }
    }
}
