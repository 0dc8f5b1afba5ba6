/*
 * Supplies the content of one lazy list row: from the item index it fetches the BookSlot, works
 * out whether that document is current, whether it matches the other and error ids, and whether
 * the vault is unlocked, then passes these flags and seven remembered callbacks to
 * Components.documentRow. The callbacks are rebuilt only when the document, store or scope
 * instance changes, and the last one writes into store. When neither the item scope nor the index
 * changed, the whole row is skipped.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.editor.BookEditor
import app.editor.EditorUiState
import app.vault.VaultState
import core.model.BookSlot
import kotlinx.coroutines.CoroutineScope

/**
 * Names do not match types: draftState is the document list, openState the BookEditor, busyState
 * the CoroutineScope, and coroutineScope holds the EditorUiState.
 */
class FolderRowContent(
    val draftState: List<*>,
    val pathState: ArrayList<*>,
    val openState: BookEditor,
    val busyState: CoroutineScope,
    val coroutineScope: MutableState<*>,
    val other: MutableState<*>,
    val zErrorState: MutableState<*>,
    val washWork: State<*>,
    val mutableWordIterator: MutableState<*>,
    val pendingState: MutableState<*>,
    val store: MutableState<*>
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // The low three bits of changed carry the item scope's status; only when the caller left
        // them at 0 is the scope compared here, giving 4 if it changed and 2 if not.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(itemScope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            // Same for the index in the 0x30 bits: 32 if it changed, 16 if not.
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        var unlocked = true
        // Skipped when the masked value equals 146 = 2|16|128 (scope and index unchanged, 128
        // passed in) and the composer may skip.
        if ((dirty and 0x93) != 146 || !composer.skipping) {
            // index must lie within draftState, and the entry must be a BookSlot, or this throws.
            val document = draftState[index] as BookSlot
            // The replace group is opened only on a full pass and closed after documentRow, so the
            // skip branch leaves it out entirely.
            composer.startReplaceGroup(-1767898997)
            val id = document.id
            val isCurrent = id == (coroutineScope.value as EditorUiState).currentId
            val isOther = (other.value as String?) == id
            val isError = (zErrorState.value as String?) == id
            // unlocked is true only for VaultState.Unlocked. It is recomputed on every full pass.
            if (washWork.value != VaultState.Unlocked) {
                unlocked = false
            }

            val writingStore = openState
            // The non-short-circuit or makes both changedInstance checks run on every pass, so the
            // slots they compare against stay in the same order.
            val openChanged = composer.changedInstance(writingStore) or composer.changedInstance(document)
            var openAction = composer.rememberedValue()
            val empty = Composer.Empty
            if (openChanged || openAction == empty) {
                // Rebuilt only when the store or document instance differs from last time;
                // otherwise the remembered object is reused.
                openAction = ConnectionTask(0, writingStore, document)
                composer.updateRememberedValue(openAction)
            }
            @Suppress("UNCHECKED_CAST")
            val onOpen = openAction as () -> Unit

            val otherChanged = composer.changedInstance(document)
            var otherAction = composer.rememberedValue()
            if (otherChanged || otherAction == empty) {
                // The three state actions share one class and differ by the state holder they get
                // and the kind number 0, 1 or 2; each is keyed only on the document.
                otherAction = DocumentStateAction(document, other, 0)
                composer.updateRememberedValue(otherAction)
            }
            val onOther = otherAction as () -> Unit

            val iteratorChanged = composer.changedInstance(document)
            var iteratorAction = composer.rememberedValue()
            if (iteratorChanged || iteratorAction == empty) {
                iteratorAction = DocumentStateAction(document, mutableWordIterator, 1)
                composer.updateRememberedValue(iteratorAction)
            }
            val onIterator = iteratorAction as () -> Unit

            val pendingChanged = composer.changedInstance(document)
            var pendingAction = composer.rememberedValue()
            if (pendingChanged || pendingAction == empty) {
                pendingAction = DocumentStateAction(document, pendingState, 2)
                composer.updateRememberedValue(pendingAction)
            }
            val onPending = pendingAction as () -> Unit

            val scope = busyState
            val firstLaunchChanged = composer.changedInstance(scope) or composer.changedInstance(document)
            var firstLaunchAction = composer.rememberedValue()
            if (firstLaunchChanged || firstLaunchAction == empty) {
                // Both scope actions take the same scope and document and differ only by kind 0 or
                // 1.
                firstLaunchAction = DocumentScopeAction(scope, document, 0)
                composer.updateRememberedValue(firstLaunchAction)
            }
            val onFirstLaunch = firstLaunchAction as (Any?) -> Unit

            val secondLaunchChanged = composer.changedInstance(scope) or composer.changedInstance(document)
            var secondLaunchAction = composer.rememberedValue()
            if (secondLaunchChanged || secondLaunchAction == empty) {
                secondLaunchAction = DocumentScopeAction(scope, document, 1)
                composer.updateRememberedValue(secondLaunchAction)
            }
            val onSecondLaunch = secondLaunchAction as (Any?) -> Unit

            val storeStateChanged = composer.changedInstance(document)
            var storeStateAction = composer.rememberedValue()
            if (storeStateChanged || storeStateAction == empty) {
                // Stores a pair of this row's document and the received value, so whoever reads
                // store knows which row sent it.
                storeStateAction = { value: Any? -> (store as MutableState<Any?>).value = document to value }
                composer.updateRememberedValue(storeStateAction)
            }
            val onStoreState = storeStateAction as (Any?) -> Unit

            // The final 0 passes no change information, so documentRow compares its own arguments.
            Components.documentRow(
                document,
                isCurrent,
                isOther,
                isError,
                unlocked,
                pathState,
                onOpen,
                onOther,
                onIterator,
                onPending,
                onFirstLaunch,
                onSecondLaunch,
                onStoreState,
                composer,
                0
            )
            composer.endReplaceGroup()
        } else {
            // With scope and index unchanged the row keeps what the previous pass produced.
            composer.skipToGroupEnd()
        }
    }
}
