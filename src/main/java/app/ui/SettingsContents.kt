/*
 * Supplies the bodies of the settings dialog as small classes whose invoke draws into a column,
 * plus two factories for button actions. The bodies read the passed-in states to render and write
 * them on edits. Moving between tabs means writing a SettingsPage into the tab state. Several
 * classes take untyped slots plus a kind number and cast the slots back per branch, so each caller
 * must pair a kind with values of the types its branch expects.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.auth.AuthRepository
import app.theme.AppPalette
import app.vault.Usage
import app.vault.VaultRepository
import completion.AiUiState
import completion.CompletionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import security.BiometricUnlock

/*
 * The bodies of the settings dialog's sections and tabs (ModalPanelContent). Tab changes and the
 * text entries are the dialog's states, passed in; each body draws into the section's column.
 */

/** Kind 0: the AI continuation switch ([target] is the view model); else the LLM settings entry ([target] opens them). */
class ModelSectionContent(private val kind: Int, private val target: Any, private val ai: State<AiUiState>) {
    @Composable
    fun invoke(column: ColumnScope) {
        if (kind == 0) {
            // Both the label and the argument to setEnabled come from disabled. While
            // continuations are off, the click calls setEnabled(true); while they are on, it calls
            // setEnabled(false).
            val disabled = ai.value.disabled
            Caption(if (disabled) "Off: no continuations are suggested." else "On: a continuation is suggested when you pause.")
            BorderedButton(if (disabled) "TURN ON" else "TURN OFF", { (target as CompletionViewModel).setEnabled(disabled) }, primary = false)
        } else {
            Caption("Continue with your own model endpoint or an on-device model instead of the server.")
            // Any kind other than 0 lands here, and target must then be a no-argument function, or
            // the cast throws when the button is drawn.
            @Suppress("UNCHECKED_CAST")
            BorderedButton("LLM SETTINGS", target as () -> Unit, primary = false)
        }
    }
}

/** Where recovery notices go, and CHANGE to edit it in the e-mail tab. */
class EmailSummaryContent(
    private val loading: MutableState<Boolean>,
    private val contactEmail: MutableState<String?>,
    private val accountEmail: MutableState<String?>,
    private val entry: MutableState<String>,
    private val status: MutableState<String?>,
    private val tab: MutableState<SettingsPage>,
) {
    @Composable
    fun invoke(column: ColumnScope) {
        // The conditions are tried in order. While loading, neither address shows, and an address
        // in contactEmail wins over the account address.
        Caption(
            when {
                loading.value -> "(loading)"
                contactEmail.value != null -> contactEmail.value + " // override"
                accountEmail.value != null -> accountEmail.value + " // using account email"
                else -> "(no email on file)"
            },
        )
        // remember has no keys, so the DeferredAction built in the first composition is kept. It
        // holds the state objects passed then, even if different ones are passed later.
        @Suppress("UNCHECKED_CAST")
        BorderedButton("CHANGE EMAIL", remember { DeferredAction(contactEmail, entry, status, tab, 1) as () -> Unit }, primary = false)
    }
}

/** Kind 2: the account and LOG OUT; kind 3: the way into the delete-account tab. */
class ActionSectionContent(private val first: Any, private val second: Any, private val third: Any, private val kind: Int) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun invoke(column: ColumnScope) {
        // The slots change type with kind. For kind 2, first is the logout action and third the
        // e-mail state; for any other kind, first is a String state, second a nullable String
        // state and third the tab state.
        if (kind == 2) {
            val email = (third as MutableState<String?>).value
            Caption(if (email != null) "Signed in as $email" else "Signed in")
            BorderedButton("LOG OUT", first as () -> Unit, primary = false)
        } else {
            BodyText("Deleting the account removes your books, your vault and your tokens from the server.")
            // The click empties first and sets second to null before switching to DeleteAccount,
            // so the delete tab opens with both cleared.
            BorderedButton("DELETE ACCOUNT", {
                (first as MutableState<String>).value = ""
                (second as MutableState<String?>).value = null
                (third as MutableState<SettingsPage>).value = SettingsPage.DeleteAccount
            }, color = AppPalette.danger)
        }
    }
}

/** The e-mail tab: the address recovery notices go to; empty means the account's own. */
class EmailEditContent(
    private val accountEmail: MutableState<String?>,
    private val entry: MutableState<String>,
    private val status: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val tab: MutableState<SettingsPage>,
    private val firstInput: MutableState<String>,
    private val secondInput: MutableState<String>,
    private val thirdInput: MutableState<String>,
    private val confirmText: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val contactEmail: MutableState<String?>,
    private val repository: VaultRepository,
    private val scope: CoroutineScope,
) {
    @Composable
    fun invoke(column: ColumnScope) {
        // When accountEmail is null, let yields null and orEmpty drops the bracketed part, leaving
        // the sentence without an address.
        BodyText("Recovery notices go to this address. Leave it empty to use your account email${accountEmail.value?.let { " ($it)" }.orEmpty()}.")
        BorderedTextField(entry.value, { entry.value = it }, "name@example.com", Modifier.testTag("settings-email"))
        StatusText(status.value)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The cancel action is remembered without keys, so it keeps the state objects from the
            // first composition. It is disabled while busy is true.
            BorderedButton("CANCEL", remember { ResetPanelAction(tab, firstInput, secondInput, thirdInput, entry, confirmText, status, 0) }, enabled = !busy.value, primary = false)
            @Suppress("UNCHECKED_CAST")
            val save = remember(repository, scope) {
                EmailSubmitAction(entry, status, busy, loading, contactEmail, accountEmail, tab, firstInput, secondInput, thirdInput, confirmText, repository, scope) as () -> Unit
            }
            // While busy, the label reads SAVING... and the button is disabled, alongside CANCEL.
            BorderedButton(if (busy.value) "SAVING..." else "SAVE", save, enabled = !busy.value)
        }
    }
}

/** The change-passphrase tab: current passphrase and the new pair; the new codes follow in their tab. */
class PassphraseContent(
    private val current: MutableState<String>,
    private val next: MutableState<String>,
    private val confirmation: MutableState<String>,
    private val status: MutableState<String?>,
    private val progress: State<Usage?>,
    private val scope: CoroutineScope,
    private val repository: VaultRepository,
    private val busy: MutableState<Boolean>,
    private val tab: MutableState<SettingsPage>,
    private val pending: MutableState<String>,
    private val confirmText: MutableState<String>,
    private val recoveryCodes: MutableState<List<String>>,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun invoke(column: ColumnScope) {
        BodyText("Your books keep their keys; only the passphrase that wraps them changes. You get five new recovery codes and the old ones stop working.")
        BorderedTextField(current.value, { current.value = it }, "Current passphrase", Modifier.testTag("settings-current-passphrase"), secret = true)
        BorderedTextField(next.value, { next.value = it }, "New passphrase", Modifier.testTag("settings-new-passphrase"), secret = true)
        BorderedTextField(confirmation.value, { confirmation.value = it }, "Confirm new passphrase", Modifier.testTag("settings-confirm-passphrase"), secret = true)
        StatusText(status.value)
        showRewrapProgress(progress.value)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // current, next and confirmation take ResetPanelAction's three input slots, and
            // pending takes its pending slot, so CANCEL goes through the same reset as the e-mail
            // tab.
            BorderedButton("CANCEL", remember { ResetPanelAction(tab, current, next, confirmation, pending, confirmText, status, 0) }, enabled = !busy.value, primary = false)
            // Keyed on scope and repository. The states are cast to MutableState<Any?> only to fit
            // VaultFormSubmit's parameter types; the same objects are passed.
            val change = remember(scope, repository) {
                VaultFormSubmit(
                    scope, current as MutableState<Any?>, next as MutableState<Any?>, confirmation as MutableState<Any?>,
                    status as MutableState<Any?>, busy as MutableState<Any?>, repository, recoveryCodes as MutableState<Any?>, tab, 0,
                )
            }
            // While busy, the label reads CHANGING... and both this button and CANCEL are
            // disabled.
            BorderedButton(if (busy.value) "CHANGING..." else "CHANGE PASSPHRASE", change, enabled = !busy.value)
        }
    }
}

/** Back to the main tab with every entry cleared (resetToMainPage); every kind did the same. */
fun ResetPanelAction(
    tab: MutableState<SettingsPage>,
    firstInput: MutableState<String>,
    secondInput: MutableState<String>,
    thirdInput: MutableState<String>,
    pending: MutableState<String>,
    confirmText: MutableState<String>,
    status: MutableState<String?>,
    kind: Int,
): () -> Unit = { resetToMainPage(tab, firstInput, secondInput, thirdInput, pending, confirmText, status) }

/** DELETE FOREVER: deletes the account (AccountActionCoroutine kind 0) while [deleting] shows. */
fun DeleteAccountAction(
    scope: CoroutineScope,
    deleting: MutableState<Boolean>,
    status: MutableState<String?>,
    repository: VaultRepository,
    helper: BiometricUnlock,
    auth: AuthRepository,
    onDeleted: () -> Unit,
): () -> Unit = {
    deleting.value = true
    status.value = null
    scope.launch { AccountActionCoroutine(repository, helper, auth, onDeleted, status, deleting).run(this) }
}
