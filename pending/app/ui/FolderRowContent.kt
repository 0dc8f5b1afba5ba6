package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import documents.Document
import kotlinx.coroutines.CoroutineScope
import lock.LockState
import writing.WritingState
import writing.WritingStore

/**
 * Names do not match types: draftState is the document list, openState the WritingStore, busyState
 * the CoroutineScope, and coroutineScope holds the WritingState.
 */
class FolderRowContent(
    val draftState: List<*>,
    val pathState: ArrayList<*>,
    val openState: WritingStore,
    val busyState: CoroutineScope,
    val coroutineScope: MutableState<*>,
    val other: MutableState<*>,
    val zErrorState: MutableState<*>,
    val washWork: State<*>,
    val mutableWordIterator: MutableState<*>,
    val pendingState: MutableState<*>,
    val store: MutableState<*>
) : (e0.c_2, Int, b1.u_2, Int) -> Unit {

    override fun invoke(itemScope: e0.c_2, index: Int, composer: b1.u_2, changed: Int) {
        // Each bit is computed only when the caller left its bits clear: itemScope adds 4 or 2,
        // and index adds 32 or 16.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.f(itemScope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        var unlocked = true
        // Skipped when the masked value equals 146 = 2|16|128: scope and index unchanged, 128
        // passed in, bit 1 clear.
        if (composer.N(dirty and 1, (dirty and 0x93) != 146)) {
            // index must lie within draftState, and the entry must be a Document, or this throws.
            val document = draftState[index] as Document
            composer.V(-1767898997)
            val id = document.id
            val isCurrent = id == (coroutineScope.value as WritingState).currentId
            val isOther = (other.value as String?) == id
            val isError = (zErrorState.value as String?) == id
            // unlocked is true only for LockState.Unlocked. It is recomputed on every full pass.
            if (washWork.value != LockState.Unlocked) {
                unlocked = false
            }

            val writingStore = openState
            val openChanged = composer.h(writingStore) or composer.h(document)
            var openAction = composer.K()
            val empty = b1.n_2.a
            if (openChanged || openAction == empty) {
                openAction = DocumentAction(0, writingStore, document)
                composer.f0(openAction)
            }
            val onOpen = openAction as () -> Unit

            // This action and the next two rebuild only when document changes. Their target states
            // are captured without a change check.
            val otherChanged = composer.h(document)
            var otherAction = composer.K()
            if (otherChanged || otherAction == empty) {
                otherAction = DocumentStateAction(document, other, 0)
                composer.f0(otherAction)
            }
            val onOther = otherAction as () -> Unit

            val iteratorChanged = composer.h(document)
            var iteratorAction = composer.K()
            if (iteratorChanged || iteratorAction == empty) {
                iteratorAction = DocumentStateAction(document, mutableWordIterator, 1)
                composer.f0(iteratorAction)
            }
            val onIterator = iteratorAction as () -> Unit

            val pendingChanged = composer.h(document)
            var pendingAction = composer.K()
            if (pendingChanged || pendingAction == empty) {
                pendingAction = DocumentStateAction(document, pendingState, 2)
                composer.f0(pendingAction)
            }
            val onPending = pendingAction as () -> Unit

            // Both launch actions differ only in the 0/1 selector and rebuild when scope or
            // document changes.
            val scope = busyState
            val firstLaunchChanged = composer.h(scope) or composer.h(document)
            var firstLaunchAction = composer.K()
            if (firstLaunchChanged || firstLaunchAction == empty) {
                firstLaunchAction = DocumentScopeAction(scope, document, 0)
                composer.f0(firstLaunchAction)
            }
            val onFirstLaunch = firstLaunchAction as (Any?) -> Unit

            val secondLaunchChanged = composer.h(scope) or composer.h(document)
            var secondLaunchAction = composer.K()
            if (secondLaunchChanged || secondLaunchAction == empty) {
                secondLaunchAction = DocumentScopeAction(scope, document, 1)
                composer.f0(secondLaunchAction)
            }
            val onSecondLaunch = secondLaunchAction as (Any?) -> Unit

            val storeStateChanged = composer.h(document)
            var storeStateAction = composer.K()
            if (storeStateChanged || storeStateAction == empty) {
                // Keyed on document alone, although store is captured too.
                storeStateAction = b1.a1_2(1, document, store)
                composer.f0(storeStateAction)
            }
            val onStoreState = storeStateAction as (Any?) -> Unit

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
            composer.p(false)
        } else {
            composer.Q()
        }
    }
}
