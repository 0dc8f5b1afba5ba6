/*
 * Draws the delete-account confirmation: a warning naming the account, a text field bound to
 * confirmText, the status line, and a row with a cancel and a delete button. The delete button's
 * label and enabled flag are derived on each recomposition from the shared deleting flag and the
 * typed text. Both button actions are remembered objects that receive the same shared state
 * holders, so what they write shows up here on the next recomposition.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.auth.AuthRepository
import security.BiometricUnlock
import app.vault.VaultRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references to state holders owned by the caller and keeps no state of its own, so
 * ModalPanelContent can build a new instance on every recomposition without losing anything.
 */
class DeleteAccountSection(
    private val valueState: MutableState<String?>,
    private val fallbackState: MutableState<String?>,
    private val confirmText: MutableState<String>,
    private val statusText: MutableState<String?>,
    private val scope: CoroutineScope,
    private val repository: VaultRepository,
    private val vault: BiometricUnlock,
    private val auth: AuthRepository,
    private val onDelete: (() -> Unit),
    private val deleting: MutableState<Boolean>,
    private val tabState: MutableState<SettingsPage>,
    private val firstInput: MutableState<String>,
    private val secondInput: MutableState<String>,
    private val thirdInput: MutableState<String>,
    private val pendingState: MutableState<String>,
) {
    @Composable
    fun invoke(columnScope: ColumnScope): Unit {
        // Falls back twice: if valueState is null it uses fallbackState, and if that is null too
        // the warning reads "your account".
        val value = valueState.value ?: fallbackState.value ?: "your account"
        BodyText("This permanently deletes everything tied to $value: every book (including encrypted ones), your vault and recovery codes, and your token balance. This cannot be undone.")
        BodyText("Type DELETE to confirm.")
        BorderedTextField(
            confirmText.value,
            { confirmText.value = it },
            "DELETE",
            Modifier.testTag("settings-delete-confirm"),
        )
        StatusText(statusText.value)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // With no keys, the action is built once and the same instance is reused on later
            // recompositions; if the caller swapped in different state objects, it would keep the
            // old ones.
            val cancelAction = remember {
                ResetPanelAction(tabState, firstInput, secondInput, thirdInput, pendingState, confirmText, statusText, 0)
            }
            // Cancel is disabled while a deletion runs.
            BorderedButton("CANCEL", cancelAction, enabled = !deleting.value, primary = false)
            val label = if (deleting.value) "DELETING..." else "DELETE FOREVER"
            // Deletion is only possible once the user typed DELETE and no deletion is running.
            val canDelete = !deleting.value && confirmText.value.trim() == "DELETE"
            // Rebuilt only when scope, repository, vault, auth or onDelete change; deleting and
            // statusText are not keys.
            val deleteAction = remember(scope, repository, vault, auth, onDelete) {
                DeleteAccountAction(scope, deleting, statusText, repository, vault, auth, onDelete)
            }
            // The check trims but is case-sensitive, so " DELETE " enables the button while
            // "delete" does not.
            BorderedButton(label, deleteAction, enabled = canDelete)
        }
    }
}
