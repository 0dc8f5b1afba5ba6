/*
 * Draws one of two settings sections from a single class that drives the Composer by hand. The
 * vault section shows the vault status and then, depending on the state, a set-up, unlock, or
 * change-passphrase, lock and biometric controls. The Claude section walks through sign-in with a
 * pasted code, or shows the connected account card or the connect prompt. Each button's action
 * sits in the composer's remembered slots and is rebuilt only when the inputs it compares change.
 * ClaudeSetupSection owns the code and confirm states and builds a kind 0 instance on each
 * composition.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import security.BiometricUnlock
import app.setup.AwaitingCode
import app.setup.ClaudeUiState
import app.setup.SetupState
import app.setup.SetupViewModel
import app.setup.SubscriptionToggle
import app.theme.AppPalette
import app.ui.Components.button as SectionButton
import app.ui.Labels.hint as SectionParagraph
import app.vault.VaultRepository
import app.vault.VaultState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Column body shared by two settings sections: kind 1 is the vault section and kind 0 is the
 * Claude account section. The fields are untyped and cast back in the matching branch, so each
 * constructor must pass values in the slots its branch reads.
 */
@OptIn(InternalComposeApi::class)
internal class SettingsSectionContent private constructor(
    private val kind: Int,
    private val model: Any,
    private val client: Any,
    private val scope: CoroutineScope,
    private val callback: Any,
    private val state: Any,
    private val codeState: MutableState<*>,
    private val connectingState: MutableState<*>,
) {

    /**
     * Vault section: onUnlock goes into the callback slot and vaultState into the state slot,
     * where section casts them from.
     */
    constructor(
        repository: VaultRepository,
        unlockHelper: BiometricUnlock,
        scope: CoroutineScope,
        onUnlock: () -> Unit,
        vaultState: State<*>,
        codeState: MutableState<*>,
        connectingState: MutableState<*>,
    ) : this(1, repository, unlockHelper, scope, onUnlock, vaultState, codeState, connectingState)

    /**
     * The UI state goes into the callback slot and the view model into the state slot, which is
     * where llmSection casts them from.
     */
    constructor(
        claudeState: SetupState,
        uriHandler: UriHandler,
        uiState: ClaudeUiState,
        scope: CoroutineScope,
        viewModel: SetupViewModel,
        codeState: MutableState<*>,
        connectingState: MutableState<*>,
    ) : this(0, claudeState, uriHandler, scope, uiState, viewModel, codeState, connectingState)

    /**
     * Always starts with changed 0, so both sections fill in the column bits themselves from
     * composer.changed(column).
     */
    @Composable
    operator fun invoke(column: ColumnScope) = draw(column, currentComposer, 0)

    private fun draw(column: ColumnScope, composer: Composer, changed: Int) {
        when (kind) {
            // Any kind other than 0 draws the vault section.
            0 -> llmSection(column, composer, changed)
            else -> section(column, composer, changed)
        }
    }

    private fun section(column: ColumnScope, composer: Composer, changed: Int) {
        val repository = model as VaultRepository
        val unlockHelper = client as BiometricUnlock
        @Suppress("UNCHECKED_CAST")
        val onUnlock = callback as () -> Unit
        val vaultState = state as State<*>
        // Bits 2 and 4 are filled only when the caller left them clear. For example, changed = 0
        // with composer.changed(column) true gives flags = 4.
        val flags = if ((changed and 6) == 0) changed or (if (composer.changed(column)) 4 else 2) else changed
        // The test is false only when bits 16 and 2 are set and bit 1 is clear. For example, 18 &
        // 0x13 = 18 skips drawing, while 2 & 0x13 = 2 draws.
        if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
            // Ordinals 0 to 3 map to unknown, no vault, locked and unlocked. Any other ordinal
            // throws instead of showing a status.
            val status = when ((vaultState.value as VaultState).ordinal) {
                0 -> "Vault state unknown \u2014 the server hasn't answered yet."
                1 -> "No vault on this account. Books sync in plaintext."
                2 -> "Vault locked. Encrypted books stay closed until you unlock."
                3 -> "Vault unlocked. Encrypted books sync end-to-end."
                else -> throw NoWhenBranchMatchedException()
            }
            SectionParagraph(status, composer, 0)
            // The buttons are also chosen by ordinal. VaultState must therefore keep the order
            // unknown, none, locked, unlocked for the status text and the buttons to stay matched.
            val ordinal = (vaultState.value as VaultState).ordinal
            // While the state is still unknown, only the status line is shown and no action
            // buttons.
            if (ordinal != 0) {
                // rememberedValue returns Composer.Empty for a slot that was never written, so
                // comparing against it detects each action's first composition.
                val empty = Composer.Empty
                when (ordinal) {
                    1 -> {
                        // Each vault state opens a replace group with its own key. Switching
                        // states therefore replaces the remembered actions instead of reading
                        // another state's slots.
                        composer.startReplaceGroup(1525243202)
                        // changedInstance compares by identity and changed by equality. The
                        // non-short-circuit or calls both every time, so each records its new
                        // value and the slot positions stay the same between compositions.
                        val setupChanged = composer.changedInstance(repository) or composer.changed(onUnlock)
                        var onSetup = composer.rememberedValue()
                        // The action is rebuilt only when the repository or onUnlock changed, or
                        // the slot holds Composer.Empty. Otherwise the remembered instance is
                        // reused.
                        if (setupChanged || onSetup === empty) {
                            // Set-up uses VaultOfferAction kind 1; the unlock branch below builds
                            // kind 0 with the same inputs.
                            onSetup = VaultOfferAction(repository, onUnlock, 1)
                            composer.updateRememberedValue(onSetup)
                        }
                        @Suppress("UNCHECKED_CAST")
                        SectionButton("SET UP ENCRYPTION", onSetup as () -> Unit, null, false, false, 0L, 0L, composer, 6, 124)
                        composer.endReplaceGroup()
                    }
                    2 -> {
                        composer.startReplaceGroup(1525225953)
                        val unlockChanged = composer.changedInstance(repository) or composer.changed(onUnlock)
                        var onUnlockClick = composer.rememberedValue()
                        if (unlockChanged || onUnlockClick === empty) {
                            onUnlockClick = VaultOfferAction(repository, onUnlock, 0)
                            composer.updateRememberedValue(onUnlockClick)
                        }
                        @Suppress("UNCHECKED_CAST")
                        SectionButton("UNLOCK VAULT", onUnlockClick as () -> Unit, null, false, false, 0L, 0L, composer, 6, 124)
                        composer.endReplaceGroup()
                    }
                    3 -> {
                        composer.startReplaceGroup(36413922)
                        var onChangePassphrase = composer.rememberedValue()
                        // No inputs are compared, so this action is built once while the slot
                        // holds Composer.Empty. It captures only the two MutableState objects.
                        if (onChangePassphrase === empty) {
                            onChangePassphrase = StepSwitchAction(codeState, connectingState, 0)
                            composer.updateRememberedValue(onChangePassphrase)
                        }
                        @Suppress("UNCHECKED_CAST")
                        SectionButton("CHANGE PASSPHRASE", onChangePassphrase as () -> Unit, null, false, false, 0L, 0L, composer, 54, 124)
                        val lockChanged = composer.changedInstance(repository)
                        var onLock = composer.rememberedValue()
                        // The lock action depends only on the repository, so only a repository
                        // change rebuilds it.
                        if (lockChanged || onLock === empty) {
                            onLock = VaultRepositoryAction(repository, 0)
                            composer.updateRememberedValue(onLock)
                        }
                        @Suppress("UNCHECKED_CAST")
                        SectionButton("LOCK VAULT", onLock as () -> Unit, null, false, false, 0L, 0L, composer, 24582, 108)
                        // Only bits 0xe of the flags are passed, which carry the column bits set
                        // above.
                        composer.compose { column.biometricSection(unlockHelper, repository, scope) }
                        composer.endReplaceGroup()
                    }
                    else -> {
                        // This branch still makes its V call and p(false) like every other branch
                        // before it throws.
                        composer.startReplaceGroup(1525193727)
                        composer.endReplaceGroup()
                        throw NoWhenBranchMatchedException()
                    }
                }
            } else {
                // The unknown state opens an empty group with its own key, so its slot layout
                // stays separate from the button states'.
                composer.startReplaceGroup(1525250958)
                composer.endReplaceGroup()
            }
        } else {
            // When N returns false, nothing in this section is drawn.
            composer.skipToGroupEnd()
        }
    }

    private fun llmSection(column: ColumnScope, composer: Composer, changed: Int) {
        // Casts follow the Claude constructor: setup state, URI handler, UI state and view model.
        // Any other values in these slots throw here.
        val claudeState = model as SetupState
        val uriHandler = client as UriHandler
        val uiState = callback as ClaudeUiState
        val viewModel = state as SetupViewModel
        // The column bits are filled as in the vault section. For example, changed 0 with an
        // unchanged column gives flags = 2.
        var flags = changed
        if ((flags and 6) == 0) {
            flags = flags or if (composer.changed(column)) 4 else 2
        }
        if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
            val modifier = Modifier
            val empty = Composer.Empty
            // While waiting for a code, this shows the two-step sign-in. Otherwise it shows either
            // the connected account card or the connect prompt.
            if (claudeState is AwaitingCode) {
                composer.startReplaceGroup(-414502436)
                SectionParagraph("1. Open Claude's sign-in and tap Authorize.", composer, 6)
                // The open action captures claudeState. A new AwaitingCode instance therefore
                // fails the identity check and rebuilds the action, so a new url is used.
                val openChanged = composer.changedInstance(uriHandler) or composer.changedInstance(claudeState)
                var onOpenSignIn = composer.rememberedValue()
                if (openChanged || onOpenSignIn === empty) {
                    onOpenSignIn = { uriHandler.openUri(claudeState.url) }
                    composer.updateRememberedValue(onOpenSignIn)
                }
                @Suppress("UNCHECKED_CAST")
                SectionButton("OPEN CLAUDE SIGN-IN \u2197", onOpenSignIn as () -> Unit, null, false, false, 0L, 0L, composer, 6, 124)
                SectionParagraph("2. Copy the code Claude shows you and paste it here.", composer, 6)
                val codeInput = codeState
                // code is the value shown in the field. The row below reads codeInput.value again
                // for its length check.
                val code = codeInput.value as String
                val inputModifier = modifier.testTag("claude-code-input")
                var onCodeChange = composer.rememberedValue()
                // Built once, because the handler only writes into codeInput and compares no
                // inputs.
                if (onCodeChange === empty) {
                    // codeState must hold a String; ClaudeSetupSection creates it from an empty
                    // string.
                    onCodeChange = { text: String -> (codeInput as MutableState<String>).value = text }
                    composer.updateRememberedValue(onCodeChange)
                }
                @Suppress("UNCHECKED_CAST")
                composer.compose { BorderedTextField(code, onCodeChange as (String) -> Unit, "code from Claude", inputModifier) }

                // Row holding the connect and cancel buttons
                composer.compose { Row(modifier, Arrangement.spacedBy(8.dp)) {

                val busy = uiState.busy
                val connectLabel = if (busy) "CONNECTING\u2026" else "CONNECT"
                // Connect stays disabled until at least 8 characters are entered. For example,
                // "abc1234" has 7 characters and stays disabled. It is also disabled while busy.
                val canConnect = (codeInput.value as String).length >= 8 && !busy
                val connectModifier = modifier.testTag("claude-code-submit")
                val connectChanged = composer.changedInstance(scope) or composer.changedInstance(viewModel)
                var onConnect = composer.rememberedValue()
                // Only scope and viewModel are compared. codeInput is a MutableState read when the
                // action runs, so it needs no rebuild.
                if (connectChanged || onConnect === empty) {
                    // CONNECT uses ClaudeConnectionAction kind 0 and CANCEL uses kind 1, both with
                    // the same scope, codeInput and viewModel.
                    onConnect = ClaudeConnectionAction(scope, codeInput, viewModel, 0)
                    composer.updateRememberedValue(onConnect)
                }
                @Suppress("UNCHECKED_CAST")
                SectionButton(connectLabel, onConnect as () -> Unit, connectModifier, canConnect, false, 0L, 0L, composer, 384, 112)
                // Cancel is disabled while a connect attempt is busy, so the attempt cannot be
                // abandoned halfway.
                val canCancel = !busy
                val cancelChanged = composer.changedInstance(scope) or composer.changedInstance(viewModel)
                var onCancel = composer.rememberedValue()
                if (cancelChanged || onCancel === empty) {
                    onCancel = ClaudeConnectionAction(scope, codeInput, viewModel, 1)
                    composer.updateRememberedValue(onCancel)
                }
                @Suppress("UNCHECKED_CAST")
                SectionButton("CANCEL", onCancel as () -> Unit, null, canCancel, false, 0L, 0L, composer, 24582, 100)
                // The braces close the row. endReplaceGroup closes the AwaitingCode branch.
                } }
                composer.endReplaceGroup()
            } else {
                // connectingState must hold a Boolean, or the cast below throws;
                // ClaudeSetupSection creates it as false.
                val confirm = connectingState
                if (uiState.connected) {
                    composer.startReplaceGroup(402319293)
                    val verified = uiState.enabled
                    val busy = uiState.busy
                    val accountLabel = uiState.lastError
                    val message = uiState.message
                    // The disconnect confirmation lives in connectingState, so it survives
                    // recomposition.
                    val confirmShown = confirm.value as Boolean
                    // uiState is compared too, because primaryAction reads uiState.enabled when it
                    // runs. A new uiState rebuilds the action, so the toggle sends the opposite of
                    // the current value; when enabled is true, it sends false.
                    val primaryChanged = composer.changedInstance(scope) or composer.changedInstance(viewModel) or composer.changedInstance(uiState)
                    var primaryAction = composer.rememberedValue()
                    if (primaryChanged || primaryAction === empty) {
                        primaryAction = { scope.launch { viewModel.runGuarded(SubscriptionToggle(viewModel, !uiState.enabled, null, 0) as suspend () -> Unit) } }
                        composer.updateRememberedValue(primaryAction)
                    }
                    val secondaryChanged = composer.changedInstance(scope) or composer.changedInstance(viewModel)
                    var secondaryAction = composer.rememberedValue()
                    if (secondaryChanged || secondaryAction === empty) {
                        // This call takes viewModel before confirm and passes no kind, unlike the
                        // other ClaudeConnectionAction calls here.
                        secondaryAction = ClaudeConnectionAction(scope, viewModel, confirm)
                        composer.updateRememberedValue(secondaryAction)
                    }
                    val tertiaryChanged = composer.changedInstance(scope) or composer.changedInstance(viewModel)
                    var tertiaryAction = composer.rememberedValue()
                    if (tertiaryChanged || tertiaryAction === empty) {
                        // The card's third action is kind 3, built with confirm in the slot where
                        // the code-entry actions put codeInput.
                        tertiaryAction = ClaudeConnectionAction(scope, confirm, viewModel, 3)
                        composer.updateRememberedValue(tertiaryAction)
                    }
                    @Suppress("UNCHECKED_CAST")
                    composer.compose { column.showConnectionStatus(
                        "Claude", "your Claude account settings", verified, busy, accountLabel, message,
                        confirmShown, "claude-disconnect", primaryAction as () -> Unit, secondaryAction as () -> Unit,
                        tertiaryAction as () -> Unit,
                    ) }
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-412353888)
                    SectionParagraph(
                        "Write on your own Claude subscription instead of PelneNex tokens. You sign in on claude.ai; PelneNex never sees your password, and keeps only an encrypted token that you can disconnect at any time.",
                        composer, 0,
                    )
                    val busy = uiState.busy
                    val label = if (busy) "STARTING\u2026" else "CONNECT CLAUDE"
                    // While busy, the button shows STARTING… and is disabled until busy clears.
                    val enabled = !busy
                    val connectModifier = modifier.testTag("claude-connect")
                    val connectChanged = composer.changedInstance(scope) or composer.changedInstance(viewModel)
                    var onConnect = composer.rememberedValue()
                    if (connectChanged || onConnect === empty) {
                        // The connect prompt uses kind 4, again with confirm in the second slot.
                        onConnect = ClaudeConnectionAction(scope, confirm, viewModel, 4)
                        composer.updateRememberedValue(onConnect)
                    }
                    @Suppress("UNCHECKED_CAST")
                    SectionButton(label, onConnect as () -> Unit, connectModifier, enabled, false, 0L, 0L, composer, 384, 112)
                    composer.endReplaceGroup()
                }
            }
            // A non-empty message is shown below whichever branch ran. In the connected state this
            // is in addition to the message passed to the card.
            if (uiState.message.length > 0) {
                composer.startReplaceGroup(-411641787)
                val message = uiState.message
                // No endReplaceGroup follows inside this branch. The single one after the if/else
                // closes whichever group was opened, so each branch must open exactly one group.
                composer.compose { Text(message, color = AppPalette.message, style = MaterialTheme.typography.labelLarge) }
            } else {
                // The empty branch still calls V, so the p(false) below is always paired.
                composer.startReplaceGroup(-421252035)
            }
            composer.endReplaceGroup()
        } else {
            composer.skipToGroupEnd()
        }
    }
}

/** The Claude part of the LLM settings: [SettingsSectionContent] kind 0 with its code and confirm states. */
@Composable
fun ColumnScope.ClaudeSetupSection(viewModel: SetupViewModel, state: ClaudeUiState, scope: CoroutineScope) {
    // Both states are remembered here, so the pasted code and the confirm flag survive
    // recomposition even though a new SettingsSectionContent is built every time.
    val code = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf(false) }
    // Argument order follows the kind 0 constructor: state.setup as the setup state, the current
    // URI handler, the UI state, scope, then viewModel, code and confirm.
    SettingsSectionContent(state.setup, LocalUriHandler.current, state, scope, viewModel, code, confirm).invoke(this)
}
