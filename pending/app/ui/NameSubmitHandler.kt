package app.ui

import androidx.compose.runtime.MutableState
import folders.Folder
import folders.FolderPicker
import kotlinx.coroutines.CoroutineScope

class NameSubmitHandler(
    val scope: CoroutineScope,
    val savingState: MutableState<Boolean>,
    val closeState: MutableState<Boolean>,
    val store: FolderPicker,
    val session: Folder,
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

        ma.c0_2.w(
            scope,
            null,
            b1.j3_2(store, session, name, errorState, nameState, closeState, null),
            3
        )
    }
}
