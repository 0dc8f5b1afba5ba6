/*
 * Renders the bodies of three settings panels: the ChatGPT link, the e-mail address, and the token
 * balance with its purchase options. Each content class receives its state holders, scope and
 * callbacks in its constructor and draws into the caller's ColumnScope when invoked.
 * CodexSetupSection remembers the disconnect-confirmation flag and hands it to CodexPanelContent.
 * A connected link is drawn through showConnectionStatus, where DISCONNECT takes two presses.
 * Click handlers launch view-model work in the passed coroutine scope, and purchase buttons take
 * the host activity from LocalHostActivity.
 */
package app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.billing.BillingRepository
import android.app.Activity
import app.billing.ProductType
import app.billing.EntitlementState
import app.billing.RefreshCounter
import app.billing.ConfigState
import app.theme.AppPalette
import app.setup.CodexSetupState
import app.setup.CodexUiState
import app.setup.CodexAwaitingCode
import app.setup.SetupViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Body of the ChatGPT (Codex) part of the LLM section. */
class CodexPanelContent(
    private val setupState: CodexSetupState,
    private val uriHandler: UriHandler,
    private val coroutineScope: CoroutineScope,
    private val viewModel: SetupViewModel,
    private val codexState: CodexUiState,
    private val confirmRemove: MutableState<Boolean>,
) {
  /**
   * Branches are tried in order, so a pending sign-in code is shown even when codexState reports
   * connected. Otherwise a connected link shows its status, and anything else shows the connect
   * prompt.
   */
  @Composable
  operator fun invoke(column: ColumnScope) {
    when {
      // setupState is a private val, so this check smart-casts it and gives the branch its url and
      // code.
      setupState is CodexAwaitingCode -> {
        Subtitle(text = "1. Open OpenAI's sign-in page.")
        // The sign-in link is opened through the UriHandler taken from the composition.
        BorderedButton(
            text = "OPEN OPENAI SIGN-IN ↗",
            onClick = { uriHandler.openUri(setupState.url) },
        )
        Subtitle(text = "2. Enter this code there. It works for 15 minutes.")
        val code = setupState.code
        // The code sits in a bordered box tagged codex-code so UI tests can find it.
        Text(
            text = code,
            modifier =
                Modifier.border(1.dp, AppPalette.border)
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .testTag("codex-code"),
            color = AppPalette.accent,
            style = MaterialTheme.typography.headlineSmall,
        )
        Subtitle(text = "Waiting for you to approve it…")
        BorderedButton(
            text = "CANCEL",
            onClick = { coroutineScope.launch { viewModel.cancelCodexSignIn() } },
            primary = false,
        )
      }
      codexState.connected -> {
        val enabled = codexState.enabled
        val busy = codexState.busy
        val lastError = codexState.lastError
        val message = codexState.message
        // Reading confirmRemove.value during composition makes this panel recompose when the flag
        // flips between DISCONNECT and CONFIRM DISCONNECT.
        val value = confirmRemove.value
        // onToggle negates codexState.enabled as read at click time. onRemove clears the
        // confirmation flag before launching the disconnect, so a later connection starts again at
        // the single DISCONNECT button.
        column.showConnectionStatus(
            name = "ChatGPT",
            settingsHint = "your ChatGPT settings, under Codex",
            enabled = enabled,
            busy = busy,
            lastError = lastError,
            message = message,
            confirmRemove = value,
            disconnectTag = "codex-disconnect",
            onToggle = { coroutineScope.launch { viewModel.setCodexEnabled(!codexState.enabled) } },
            onRemove = {
              confirmRemove.value = false
              coroutineScope.launch { viewModel.disconnectCodex() }
            },
            onConfirmRemove = { confirmRemove.value = true },
        )
      }
      else -> {
        // Shown when there is neither a pending code nor a connection.
        Subtitle(
            text =
                "Write on your own ChatGPT subscription instead of PelneNex tokens. You sign in on openai.com; PelneNex never sees your password, and keeps only an encrypted sign-in that you can disconnect at any time.",
        )
        val busy1 = codexState.busy
        // While codexState.busy is true the button reads STARTING… and is disabled. A tap also
        // clears any leftover disconnect confirmation before launching the sign-in.
        BorderedButton(
            text = if (busy1) "STARTING…" else "CONNECT CHATGPT",
            onClick = {
              confirmRemove.value = false
              coroutineScope.launch { viewModel.startCodexSignIn() }
            },
            modifier = Modifier.testTag("codex-connect"),
            enabled = !busy1,
        )
      }
    }
    // The message is drawn after whichever branch ran, in the warning colour; an empty message
    // draws nothing.
    if (codexState.message.length > 0) {
      Text(
          text = codexState.message,
          color = AppPalette.warning,
          style = MaterialTheme.typography.labelLarge,
      )
    }
  }
}

/** Body of the e-mail section: shows which address is used and offers to change it. */
class EmailSectionContent(
    private val loading: MutableState<Boolean>,
    private val overrideEmail: MutableState<String?>,
    private val accountEmail: MutableState<String?>,
    private val editingEmail: MutableState<Boolean>,
    private val emailInput: MutableState<String>,
    private val emailError: MutableState<String?>,
) {
  /**
   * The summary prefers, in order: the loading marker; the override address with // override
   * appended; a no-email note when the account has none; and the account address with // using
   * account email appended.
   */
  @Composable
  operator fun invoke(column: ColumnScope) {
    val summary =
        if (loading.value) {
          "(loading)"
        } else if (overrideEmail.value != null) {
          overrideEmail.value + " // override"
        } else if (accountEmail.value == null) {
          "(no email on file)"
        } else {
          accountEmail.value + " // using account email"
        }
    Caption(summary)
    // The edit starts from the current override, or from an empty field when there is none, and
    // any earlier error is cleared. editingEmail is set last, once the input and error are ready.
    BorderedButton(
        text = "CHANGE EMAIL",
        onClick = {
          emailInput.value = overrideEmail.value.orEmpty()
          emailError.value = null
          editingEmail.value = true
        },
    )
  }
}

/** Body of the token panel: balance, purchase state and purchase options. */
class TokenPanelContent(
    private val tokenBalance: State<ConfigState>,
    private val quotaStatus: State<RefreshCounter?>,
    private val purchaseState: State<EntitlementState>,
    private val billingRepository: BillingRepository,
    private val coroutineScope: CoroutineScope,
    private val onUseOwnLlm: () -> Unit,
) {
  /**
   * The stats column is weighted within the caller's column and scrolls, so it takes the leftover
   * height while the buttons below the rule keep their place.
   */
  @Composable
  operator fun invoke(column: ColumnScope) {
    // weight is a ColumnScope extension, so it is reached through with(column).
    Column(
        modifier =
            with(column) { Modifier.weight(1f) }
                .verticalScroll(rememberScrollState())
                .testTag("token-panel"),
    ) {
      // A regenerated continuation gets a 2x note after its token count.
      val lastContinuation = StringBuilder()
      lastContinuation.append(formatTokens(tokenBalance.value.lastUsed))
      if (tokenBalance.value.lastWasRegenerate) {
        lastContinuation.append("  (2x — regenerated)")
      }
      StatRow("LAST CONTINUATION", lastContinuation.toString())
      val remaining =
          if (tokenBalance.value.unlimited) "UNLIMITED" else formatTokens(tokenBalance.value.balance)
      // Colour choice: unlimited shows accent, a blocked balance shows warning, and a balance
      // under 20000 also shows warning. For example, 15000 remaining is warning and 20000 is
      // accent.
      val remainingColor =
          if (tokenBalance.value.unlimited) {
            AppPalette.accent
          } else if (tokenBalance.value.isBlocked()) {
            AppPalette.warning
          } else {
            val balance = tokenBalance.value
            // Running low below 20k tokens.
            if (!balance.unlimited && !balance.isBlocked() && balance.balance < 20000) {
              AppPalette.warning
            } else {
              AppPalette.accent
            }
          }
      StatRow("REMAINING", remaining, remainingColor)
      StatRow("TOTAL AT LAST TOP-UP", formatTokens(tokenBalance.value.lastTopup))
      val quota = quotaStatus.value
      // && binds tighter than ||, so the notice appears when a quota exists and is exhausted, or
      // whenever the balance is blocked. A null quota alone shows nothing.
      if (quota != null && quota.exhausted || tokenBalance.value.isBlocked()) {
        Notice("No tokens left — continuations are paused.", AppPalette.warning)
      }
      // Shown while a purchase is being confirmed.
      if (purchaseState.value.loading) {
        Notice("Confirming your purchase with Google Play…")
      }
      val purchaseError = purchaseState.value.error
      // Any purchase error stays visible in the warning colour until purchaseState clears it.
      if (purchaseError != null) {
        Notice(purchaseError, AppPalette.warning)
      }
      if (tokenBalance.value.lifetime) {
        Notice("LIFETIME ACCESS — continuations are unmetered.", AppPalette.accent)
      }
    }
    HorizontalRule()
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      // Purchase offers appear only when access is neither lifetime nor unlimited; USE MY LLM is
      // shown in every case.
      if (!tokenBalance.value.lifetime && !tokenBalance.value.unlimited) {
        if (billingRepository.store.configured) {
          // Each offer gets its own PurchaseLauncher built with the scope and repository, and
          // PurchaseButton calls it with the host activity.
          PurchaseButton(
              ProductType.Topup,
              "BUY 100K TOKENS",
              purchaseState.value,
              PurchaseLauncher(0, coroutineScope, billingRepository),
          )
          PurchaseButton(
              ProductType.Lifetime,
              "LIFETIME ACCESS",
              purchaseState.value,
              PurchaseLauncher(1, coroutineScope, billingRepository),
          )
        } else {
          Notice("Purchases need the Play Store. Your own LLM works either way.", AppPalette.muted)
        }
      }
      BorderedButton(
          text = "USE MY LLM",
          onClick = onUseOwnLlm,
          modifier = Modifier.fillMaxWidth(),
          primary = false,
      )
    }
  }
}

/** The ChatGPT part of the LLM settings: [CodexPanelContent] with its disconnect confirmation. */
@Composable
fun ColumnScope.CodexSetupSection(viewModel: SetupViewModel, state: CodexUiState, scope: CoroutineScope) {
  // remember keeps the confirmation flag across recompositions, while the panel object itself is
  // rebuilt on each one.
  val confirmRemove = remember { mutableStateOf(false) }
  // The panel reads the sign-in step from state.setup and all other status from state itself.
  CodexPanelContent(state.setup, LocalUriHandler.current, scope, viewModel, state, confirmRemove).invoke(this)
}

/**
 * A linked subscription: on or off, its last error, TURN ON/OFF, and DISCONNECT, which asks once
 * ([onConfirmRemove] sets [confirmRemove]) before [onRemove] unlinks it.
 */
@Composable
fun ColumnScope.showConnectionStatus(
    name: String,
    settingsHint: String,
    enabled: Boolean,
    busy: Boolean,
    lastError: String?,
    message: String,
    confirmRemove: Boolean,
    disconnectTag: String,
    onToggle: () -> Unit,
    onConfirmRemove: () -> Unit,
    onRemove: () -> Unit,
) {
  // Enabled links show CONNECTED in the accent colour, and disabled ones show CONNECTED · OFF in
  // the muted colour.
  StatRow(name.uppercase(), if (enabled) "CONNECTED" else "CONNECTED · OFF", if (enabled) AppPalette.accent else AppPalette.textMuted)
  // A null or empty last error shows no notice.
  if (!lastError.isNullOrEmpty()) Notice(lastError, AppPalette.warning)
  Caption("You can also revoke this link in $settingsHint.")
  Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // Every button in this row is disabled while busy.
    BorderedButton(if (enabled) "TURN OFF" else "TURN ON", onToggle, enabled = !busy, primary = false)
    // The first press calls onConfirmRemove. Once the caller sets confirmRemove, the
    // danger-coloured CONFIRM DISCONNECT button, tagged with disconnectTag, calls onRemove.
    if (confirmRemove) {
      BorderedButton("CONFIRM DISCONNECT", onRemove, Modifier.testTag(disconnectTag), enabled = !busy, color = AppPalette.danger)
    } else {
      BorderedButton("DISCONNECT", onConfirmRemove, enabled = !busy, primary = false)
    }
  }
}

/** The activity that shows the store's purchase sheet (the host sets it from the store). */
val LocalHostActivity = staticCompositionLocalOf<Activity?> { null }

/** A BUY button for [option] with its price; it hands [LocalHostActivity] to [onClick]. */
@Composable
fun PurchaseButton(option: ProductType, label: String, state: EntitlementState, onClick: (Activity) -> Unit) {
  // Without a host activity the button still renders, but a tap does nothing.
  val activity = LocalHostActivity.current
  val price = state.products[option]
  // The label shows OPENING STORE… for the option being purchased, otherwise the label with its
  // price once known, otherwise the bare label. All purchase buttons are disabled while any
  // purchase is pending or loading. Test tags are buy- plus the option's name in lower case.
  BorderedButton(
      text = if (state.pending == option) "OPENING STORE…" else if (price != null) "$label · $price" else label,
      onClick = { activity?.let(onClick) },
      modifier = Modifier.fillMaxWidth().testTag("buy-${option.name.lowercase()}"),
      enabled = state.pending == null && !state.loading,
  )
}
