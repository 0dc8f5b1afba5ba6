package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.security.UnlockHelper
import app.setup.AwaitingCode
import app.setup.ClaudeState
import app.setup.SetupUiState
import app.setup.SetupViewModel
import app.theme.ThemeColors
import app.vault.VaultRepository
import app.vault.VaultState
import kotlinx.coroutines.CoroutineScope

/**
 * Column body shared by two settings sections: kind 1 is the vault section and kind 0 is the
 * Claude account section. The fields are untyped and cast back in the matching branch, so each
 * constructor must pass values in the slots its branch reads.
 */
internal class SettingsSectionComposable private constructor(
    private val kind: Int,
    private val model: Any,
    private val client: Any,
    private val scope: CoroutineScope,
    private val callback: Any,
    private val state: Any,
    private val codeState: MutableState<*>,
    private val connectingState: MutableState<*>,
) : (c0.t_2, b1.u_2, Int) -> Unit {

    constructor(
        repository: VaultRepository,
        unlockHelper: UnlockHelper,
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
        claudeState: ClaudeState,
        uriHandler: n2.v0_2,
        uiState: SetupUiState,
        scope: CoroutineScope,
        viewModel: SetupViewModel,
        codeState: MutableState<*>,
        connectingState: MutableState<*>,
    ) : this(0, claudeState, uriHandler, scope, uiState, viewModel, codeState, connectingState)

    override operator fun invoke(column: c0.t_2, composer: b1.u_2, changed: Int) {
        when (kind) {
            // Any kind other than 0 draws the vault section.
            0 -> llmSection(column, composer, changed)
            else -> section(column, composer, changed)
        }
    }

    private fun section(column: c0.t_2, composer: b1.u_2, changed: Int) {
        val repository = model as VaultRepository
        val unlockHelper = client as UnlockHelper
        @Suppress("UNCHECKED_CAST")
        val onUnlock = callback as () -> Unit
        val vaultState = state as State<*>
        // Bits 2 and 4 are filled only when the caller left them clear. For example, changed = 0
        // with composer.f(column) true gives flags = 4.
        val flags = if ((changed and 6) == 0) changed or (if (composer.f(column)) 4 else 2) else changed
        // The test is false only when bits 16 and 2 are set and bit 1 is clear. For example, 18 &
        // 0x13 = 18 skips drawing, while 2 & 0x13 = 2 draws.
        if (composer.N(flags and 1, (flags and 0x13) != 18)) {
            // Ordinals 0 to 3 map to unknown, no vault, locked and unlocked. Any other ordinal
            // throws instead of showing a status.
            val status = when ((vaultState.value as VaultState).ordinal) {
                0 -> "Vault state unknown \u2014 the server hasn't answered yet."
                1 -> "No vault on this account. Books sync in plaintext."
                2 -> "Vault locked. Encrypted books stay closed until you unlock."
                3 -> "Vault unlocked. Encrypted books sync end-to-end."
                else -> throw a7.w_2()
            }
            VaultStatusLine(status, composer, 0)
            val ordinal = (vaultState.value as VaultState).ordinal
            // While the state is still unknown, only the status line is shown and no action
            // buttons.
            if (ordinal != 0) {
                val empty = b1.n_2.a
                when (ordinal) {
                    1 -> {
                        composer.V(1525243202)
                        val setupChanged = composer.h(repository) or composer.f(onUnlock)
                        var onSetup = composer.K()
                        // The action is rebuilt only when the repository or onUnlock changed, or
                        // the slot holds b1.n_2.a. Otherwise the earlier instance from K is
                        // reused.
                        if (setupChanged || onSetup === empty) {
                            onSetup = VaultPromptAction(repository, onUnlock, 1)
                            composer.f0(onSetup)
                        }
                        @Suppress("UNCHECKED_CAST")
                        SectionButton("SET UP ENCRYPTION", onSetup as () -> Unit, null, false, false, 0L, 0L, composer, 6, 124)
                        composer.p(false)
                    }
                    2 -> {
                        composer.V(1525225953)
                        val unlockChanged = composer.h(repository) or composer.f(onUnlock)
                        var onUnlockClick = composer.K()
                        if (unlockChanged || onUnlockClick === empty) {
                            onUnlockClick = VaultPromptAction(repository, onUnlock, 0)
                            composer.f0(onUnlockClick)
                        }
                        @Suppress("UNCHECKED_CAST")
                        SectionButton("UNLOCK VAULT", onUnlockClick as () -> Unit, null, false, false, 0L, 0L, composer, 6, 124)
                        composer.p(false)
                    }
                    3 -> {
                        composer.V(36413922)
                        var onChangePassphrase = composer.K()
                        // No inputs are compared, so this action is built once while the slot
                        // holds b1.n_2.a. It captures only the two MutableState objects.
                        if (onChangePassphrase === empty) {
                            onChangePassphrase = PassphraseSheetAction(codeState, connectingState, 0)
                            composer.f0(onChangePassphrase)
                        }
                        @Suppress("UNCHECKED_CAST")
                        SectionButton("CHANGE PASSPHRASE", onChangePassphrase as () -> Unit, null, false, false, 0L, 0L, composer, 54, 124)
                        val lockChanged = composer.h(repository)
                        var onLock = composer.K()
                        // The lock action depends only on the repository, so only a repository
                        // change rebuilds it.
                        if (lockChanged || onLock === empty) {
                            onLock = LockVaultAction(repository, 0)
                            composer.f0(onLock)
                        }
                        @Suppress("UNCHECKED_CAST")
                        SectionButton("LOCK VAULT", onLock as () -> Unit, null, false, false, 0L, 0L, composer, 24582, 108)
                        // Only bits 0xe of the flags are passed, which carry the column bits set
                        // above.
                        VaultUnlockedActions(column, unlockHelper, repository, scope, composer, flags and 0xe)
                        composer.p(false)
                    }
                    else -> {
                        // This branch still makes its V call and p(false) like every other branch
                        // before it throws.
                        composer.V(1525193727)
                        composer.p(false)
                        throw a7.w_2()
                    }
                }
            } else {
                composer.V(1525250958)
                composer.p(false)
            }
        } else {
            // When N returns false, nothing in this section is drawn.
            composer.Q()
        }
    }

    private fun llmSection(column: c0.t_2, composer: b1.u_2, changed: Int) {
        val claudeState = model as ClaudeState
        val uriHandler = client as n2.v0_2
        val uiState = callback as SetupUiState
        val viewModel = state as SetupViewModel
        var flags = changed
        if ((flags and 6) == 0) {
            flags = flags or if (composer.f(column)) 4 else 2
        }
        if (composer.N(flags and 1, (flags and 0x13) != 18)) {
            val modifier = Modifier
            val empty = b1.n_2.a
            // While waiting for a code, this shows the two-step sign-in. Otherwise it shows either
            // the connected account card or the connect prompt.
            if (claudeState is AwaitingCode) {
                composer.V(-414502436)
                SectionParagraph("1. Open Claude's sign-in and tap Authorize.", composer, 6)
                val openChanged = composer.h(uriHandler) or composer.h(claudeState)
                var onOpenSignIn = composer.K()
                if (openChanged || onOpenSignIn === empty) {
                    onOpenSignIn = b1.i2_2(19, uriHandler, claudeState)
                    composer.f0(onOpenSignIn)
                }
                @Suppress("UNCHECKED_CAST")
                SectionButton("OPEN CLAUDE SIGN-IN \u2197", onOpenSignIn as () -> Unit, null, false, false, 0L, 0L, composer, 6, 124)
                SectionParagraph("2. Copy the code Claude shows you and paste it here.", composer, 6)
                val codeInput = codeState
                val code = codeInput.value as String
                val inputModifier = modifier.testTag("claude-code-input")
                var onCodeChange = composer.K()
                // Built once, because the handler only writes into codeInput and compares no
                // inputs.
                if (onCodeChange === empty) {
                    onCodeChange = StateUpdateAction(codeInput, 6)
                    composer.f0(onCodeChange)
                }
                @Suppress("UNCHECKED_CAST")
                SectionTextField(code, onCodeChange as (String) -> Unit, "code from Claude", inputModifier, true, null, null, composer, 28080, 96)

                // Row holding the connect and cancel buttons
                val rowPolicy = c0.k0_2.a(c0.j_2.g(8), n1.c_2.p, composer, 6)
                val keyHash = composer.T.hashCode()
                val localMap = composer.l()
                val rowModifier = n1.a_2.c(composer, modifier)
                val nodeFactory = m2.i_2.b
                // Every Y call here is matched by p(true) after the two buttons.
                composer.Y()
                if (composer.S) {
                    composer.k(nodeFactory)
                } else {
                    composer.i0()
                }
                b1.b_2.u(composer, m2.i_2.e, rowPolicy)
                b1.b_2.u(composer, m2.i_2.d, localMap)
                val setKeyHash = m2.i_2.f
                // The key hash is passed on when S is set or when the value from K differs from
                // it.
                if (composer.S || composer.K() != keyHash) {
                    r0.a_2.n(keyHash, composer, keyHash, setKeyHash)
                }
                b1.b_2.u(composer, m2.i_2.c, rowModifier)

                val busy = uiState.busy
                val connectLabel = if (busy) "CONNECTING\u2026" else "CONNECT"
                // Connect stays disabled until at least 8 characters are entered. For example,
                // "abc1234" has 7 characters and stays disabled. It is also disabled while busy.
                val canConnect = (codeInput.value as String).length >= 8 && !busy
                val connectModifier = modifier.testTag("claude-code-submit")
                val connectChanged = composer.h(scope) or composer.h(viewModel)
                var onConnect = composer.K()
                // Only scope and viewModel are compared. codeInput is a MutableState read when the
                // action runs, so it needs no rebuild.
                if (connectChanged || onConnect === empty) {
                    onConnect = ClaudeAccountAction(scope, codeInput, viewModel, 0)
                    composer.f0(onConnect)
                }
                @Suppress("UNCHECKED_CAST")
                SectionButton(connectLabel, onConnect as () -> Unit, connectModifier, canConnect, false, 0L, 0L, composer, 384, 112)
                // Cancel is disabled while a connect attempt is busy, so the attempt cannot be
                // abandoned halfway.
                val canCancel = !busy
                val cancelChanged = composer.h(scope) or composer.h(viewModel)
                var onCancel = composer.K()
                if (cancelChanged || onCancel === empty) {
                    onCancel = ClaudeAccountAction(scope, codeInput, viewModel, 1)
                    composer.f0(onCancel)
                }
                @Suppress("UNCHECKED_CAST")
                SectionButton("CANCEL", onCancel as () -> Unit, null, canCancel, false, 0L, 0L, composer, 24582, 100)
                // p(true) closes the row opened by Y. p(false) closes the AwaitingCode branch.
                composer.p(true)
                composer.p(false)
            } else {
                val confirm = connectingState
                if (uiState.connected) {
                    composer.V(402319293)
                    val verified = uiState.tokenValid
                    val busy = uiState.busy
                    val accountLabel = uiState.accountLabel
                    val message = uiState.message
                    // The disconnect confirmation lives in connectingState, so it survives
                    // recomposition.
                    val confirmShown = confirm.value as Boolean
                    val primaryChanged = composer.h(scope) or composer.h(viewModel) or composer.h(uiState)
                    var primaryAction = composer.K()
                    if (primaryChanged || primaryAction === empty) {
                        primaryAction = b1.o_2(scope, viewModel, uiState, 10)
                        composer.f0(primaryAction)
                    }
                    val secondaryChanged = composer.h(scope) or composer.h(viewModel)
                    var secondaryAction = composer.K()
                    if (secondaryChanged || secondaryAction === empty) {
                        secondaryAction = ClaudeAccountAction(scope, viewModel, confirm)
                        composer.f0(secondaryAction)
                    }
                    val tertiaryChanged = composer.h(scope) or composer.h(viewModel)
                    var tertiaryAction = composer.K()
                    if (tertiaryChanged || tertiaryAction === empty) {
                        tertiaryAction = ClaudeAccountAction(scope, confirm, viewModel, 3)
                        composer.f0(tertiaryAction)
                    }
                    @Suppress("UNCHECKED_CAST")
                    ConnectedAccountCard(
                        column, "Claude", "your Claude account settings", verified, busy, accountLabel, message,
                        confirmShown, "claude-disconnect", primaryAction as () -> Unit, secondaryAction as () -> Unit,
                        tertiaryAction as () -> Unit, composer, (flags and 0xe) or 0x60001b0,
                    )
                    composer.p(false)
                } else {
                    composer.V(-412353888)
                    SectionParagraph(
                        "Write on your own Claude subscription instead of Quillbook tokens. You sign in on claude.ai; Quillbook never sees your password, and keeps only an encrypted token that you can disconnect at any time.",
                        composer, 0,
                    )
                    val busy = uiState.busy
                    val label = if (busy) "STARTING\u2026" else "CONNECT CLAUDE"
                    val enabled = !busy
                    val connectModifier = modifier.testTag("claude-connect")
                    val connectChanged = composer.h(scope) or composer.h(viewModel)
                    var onConnect = composer.K()
                    if (connectChanged || onConnect === empty) {
                        onConnect = ClaudeAccountAction(scope, confirm, viewModel, 4)
                        composer.f0(onConnect)
                    }
                    @Suppress("UNCHECKED_CAST")
                    SectionButton(label, onConnect as () -> Unit, connectModifier, enabled, false, 0L, 0L, composer, 384, 112)
                    composer.p(false)
                }
            }
            // A non-empty message is shown below whichever branch ran. In the connected state this
            // is in addition to the message passed to the card.
            if (uiState.message.length > 0) {
                composer.V(-411641787)
                val message = uiState.message
                val style = (composer.j(y0.x_2.a) as y0.w_2).m
                y0.v_2.b(message, null, ThemeColors.message, 0L, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0, 65530)
            } else {
                // The empty branch still calls V, so the p(false) below is always paired.
                composer.V(-421252035)
            }
            composer.p(false)
        } else {
            composer.Q()
        }
    }
}
