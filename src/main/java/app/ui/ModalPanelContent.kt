/*
 * Renders the settings panel as one scrollable column whose content is chosen by the page in
 * tabState. Each page wraps one or more section objects in SettingsCard, creates them during
 * composition and calls their invoke. The many MutableState holders are shared among those
 * sections, so a change any of them makes to tabState selects a different page on the next
 * recomposition. A top-level function with the same name passes its arguments to the constructor
 * by position, so argument order alone binds each caller state to its role; for example,
 * autoLockEnabled becomes busy.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.auth.AuthRepository
import completion.CompletionViewModel
import security.BiometricUnlock
import app.vault.Usage
import app.vault.VaultState
import completion.AiUiState
import app.vault.VaultRepository
import kotlinx.coroutines.CoroutineScope

/** Content of the settings modal panel; shows the sections of the selected tab. */
class ModalPanelContent(
    private val showAccountSection: Boolean,
    private val tabState: MutableState<SettingsPage>,
    private val controller: CompletionViewModel,
    private val llmState: State<AiUiState>,
    private val onClose: (() -> Unit),
    private val emailInput: MutableState<Boolean>,
    private val valueState: MutableState<String?>,
    private val fallbackState: MutableState<String?>,
    private val pendingState: MutableState<String>,
    private val statusText: MutableState<String?>,
    private val repository: VaultRepository,
    private val vault: BiometricUnlock,
    private val scope: CoroutineScope,
    private val onDelete: (() -> Unit),
    private val encryptionState: State<VaultState>,
    private val onAccount: (() -> Unit),
    private val confirmText: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val firstInput: MutableState<String>,
    private val secondInput: MutableState<String>,
    private val thirdInput: MutableState<String>,
    private val passphraseState: State<Usage?>,
    private val recoveryCodes: MutableState<List<String>>,
    private val auth: AuthRepository,
) {
    /**
     * Reads tabState.value during composition, so any write to it recomposes the panel with the
     * newly selected page.
     */
    @Composable
    fun invoke(columnScope: ColumnScope): Unit {
        // imePadding and padding come after verticalScroll, so they pad the scrolled content
        // rather than the viewport, and the test tag marks the whole column.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 14.dp)
                .testTag("settings-panel"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The section objects are not remembered, so each recomposition builds new ones;
            // anything that must survive has to live in the shared state holders.
            when (tabState.value) {
                SettingsPage.Main -> {
                    SettingsCard("AI CONTINUATION") {
                        // The same section type is used for this card and the next one; they
                        // differ only in the leading number and the second argument.
                        ModelSectionContent(0, controller, llmState).invoke(this)
                    }
                    SettingsCard("LLM") {
                        ModelSectionContent(1, onClose, llmState).invoke(this)
                    }
                    SettingsCard("NOTIFICATION EMAIL") {
                        EmailSummaryContent(emailInput, valueState, fallbackState, pendingState, statusText, tabState).invoke(this)
                    }
                    SettingsCard("ENCRYPTION") {
                        SettingsSectionContent(repository, vault, scope, onDelete, encryptionState, statusText, tabState).invoke(this)
                    }
                    // The ACCOUNT card is left out entirely when showAccountSection is false, and
                    // the other cards shift up.
                    if (showAccountSection) {
                        SettingsCard("ACCOUNT") {
                            ActionSectionContent(onAccount, emailInput, fallbackState, 2).invoke(this)
                        }
                    }
                    // Only this card and the DELETE ACCOUNT card pass true as the extra argument.
                    SettingsCard("DANGER ZONE", true) {
                        ActionSectionContent(confirmText, statusText, tabState, 3).invoke(this)
                    }
                }
                // This page shows only the email editor. It receives busy, the three inputs and
                // confirmText, which the other edit pages share too.
                SettingsPage.Email -> {
                    SettingsCard("NOTIFICATION EMAIL") {
                        EmailEditContent(
                            fallbackState, pendingState, statusText, busy, tabState, firstInput, secondInput,
                            thirdInput, confirmText, emailInput, valueState, repository, scope,
                        ).invoke(this)
                    }
                }
                // Passphrase changes get recoveryCodes, the same list the ShowCodes page below
                // reads.
                SettingsPage.ChangePass -> {
                    SettingsCard("CHANGE PASSPHRASE") {
                        PassphraseContent(
                            firstInput, secondInput, thirdInput, statusText, passphraseState, scope, repository,
                            busy, tabState, pendingState, confirmText, recoveryCodes,
                        ).invoke(this)
                    }
                }
                SettingsPage.ShowCodes -> {
                    SettingsCard("NEW RECOVERY CODES") {
                        // Unlike the other sections, this one is invoked with the current composer
                        // and 0 passed explicitly.
                        FolderOrCodesPanel(
                            recoveryCodes, tabState, firstInput, secondInput, thirdInput, pendingState,
                            confirmText, statusText,
                        ).invoke(this, currentComposer, 0)
                    }
                }
                // busy is passed here as the delete section's deleting flag, so the same flag that
                // the email and passphrase pages receive also controls the delete and cancel
                // buttons.
                SettingsPage.DeleteAccount -> {
                    SettingsCard("DELETE ACCOUNT", true) {
                        DeleteAccountSection(
                            valueState, fallbackState, confirmText, statusText, scope, repository, vault, auth,
                            onDelete, busy, tabState, firstInput, secondInput, thirdInput, pendingState,
                        ).invoke(this)
                    }
                }
            }
        }
    }
}

/** The panel as SettingsScreen builds it, by its own names for the states. */
@Suppress("UNCHECKED_CAST")
fun ModalPanelContent(
    hasToken: Boolean,
    destination: MutableState<SettingsPage>,
    ai: CompletionViewModel,
    discardedAction: State<AiUiState>,
    onOpenLlmSettings: () -> Unit,
    hideText: MutableState<Boolean>,
    passphraseState: MutableState<String?>,
    confirmState: MutableState<String?>,
    nameState: MutableState<String>,
    deleteEnabled: MutableState<String?>,
    vault: VaultRepository,
    biometric: BiometricUnlock,
    coroutineScope: CoroutineScope,
    onDismiss: () -> Unit,
    encryptedPayload: State<VaultState>,
    onLogOut: () -> Unit,
    deleteError: MutableState<String>,
    autoLockEnabled: MutableState<Boolean?>,
    emailState: MutableState<String>,
    errorState: MutableState<String>,
    deleteConfirmState: MutableState<String>,
    keyUsage: State<Usage?>,
    folders: MutableState<List<String>>,
    auth: AuthRepository,
) = ModalPanelContent(
    hasToken, destination, ai, discardedAction, onOpenLlmSettings, hideText, passphraseState, confirmState, nameState,
    deleteEnabled, vault, biometric, coroutineScope, onDismiss, encryptedPayload, onLogOut, deleteError,
    autoLockEnabled as MutableState<Boolean>, emailState, errorState, deleteConfirmState, keyUsage, folders, auth,
)
