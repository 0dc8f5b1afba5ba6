/*
 * Builds the app's main editing screen in Compose: a header row, error lines, the editor, a footer
 * and a toolbar inside one padded box, followed by dialogs and overlays composed after it.
 * showMainScreen collects flows from the editor, sync, auth, billing and AI objects and keeps
 * local remembered flags that decide which dialogs appear. It passes down callbacks that flip
 * those flags. Keyboard-inset tracking feeds both the toolbar and the footer padding, and
 * updateEncryptionNotice sets the text whose presence opens the LLM setup dialog.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.auth.AuthRepository
import app.billing.BillingRepository
import data.ApiClient
import app.editor.BookEditor
import app.editor.DocumentTitle
import app.theme.AppPalette
import app.llm.OnDeviceLlmRepository
import app.llm.EndpointLlmRepository
import security.BiometricUnlock
import app.sync.BookSyncService
import app.theme.AppTheme
import app.vault.VaultBooks
import app.vault.VaultRepository
import completion.AiUiState
import completion.CompletionViewModel
import completion.StateSlot
import folder.FolderPickRequest
import core.model.BookSaveState
import kotlinx.coroutines.launch

/**
 * Shared height for the save-status and notes boxes, so these header items line up in the row.
 */
val iconSize = 40.dp

/**
 * Full-width warning line; the caller's onClick is how the message gets dismissed, either through
 * cloud::clearError or by resetting loginError to null.
 */
@Composable
fun showCloudError(text: String, onClick: () -> Unit)
{
    Text(
        text = text,
        modifier = Modifier
            .testTag("cloud-error")
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = AppPalette.warning,
        style = MaterialTheme.typography.labelLarge)
}

@Composable
fun showOfflinePill(isConnecting: Boolean, onLogin: () -> Unit)
{
    // While connecting the label changes and the click below is disabled, so onLogin can only run
    // from the offline state.
    val text = if (isConnecting) "CONNECTING…" else "⚠ OFFLINE"
    Text(
        text = text,
        modifier = Modifier
            .testTag("offline-pill")
            .clickable(enabled = !isConnecting, onClickLabel = "Log in", onClick = onLogin)
            .border(1.dp, AppPalette.warning)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = AppPalette.warning,
        style = MaterialTheme.typography.labelLarge)
}

@Composable
fun showSaveStatus(state: BookSaveState, onClick: () -> Unit)
{
    // Each save state maps to a label and colour; a new BookSaveState value would make this when
    // non-exhaustive and stop compilation.
    val (label, color) = when (state) {
        BookSaveState.Saved -> "SAVED" to AppPalette.gold
        BookSaveState.Saving -> "SAVING" to AppPalette.creamDim
        BookSaveState.Unsaved -> "UNSAVED" to AppPalette.errorRed
    }
    Box(
        Modifier
            .testTag("save-button")
            .height(iconSize)
            .clickable(enabled = state != BookSaveState.Saving, onClick = onClick)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center) {
        Text(text = label, color = color, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
fun showSessionExpired(auth: AuthRepository)
{
    val loggedOut by auth.loggedOutFlow.collectAsState()
    // Everything below exists only while loggedOutFlow is true; the scope from
    // rememberCoroutineScope is cancelled when the panel leaves composition.
    if (loggedOut) {
        val scope = rememberCoroutineScope()
        // Keyed on scope and auth, so the callback keeps the same identity across recompositions
        // until one of them changes.
        val onLogin = remember(scope, auth) { { auth.reauthenticate(scope) } }
        val onDismiss = remember(auth) { { auth.logout() } }

        SessionExpiredPanel(
            "// SESSION EXPIRED\n\nYour session has ended — your writing is safe locally. " +
                    "Log in again to continue syncing to the cloud.",

            "LOG IN AGAIN",
            onLogin,
            onDismiss)
    }
}

@Composable
fun showMainScreen(
    store: BookEditor,
    cloud: BookSyncService,
    auth: AuthRepository,
    vault: VaultRepository,
    novelStore: VaultBooks,
    biometric: BiometricUnlock,
    ai: CompletionViewModel,
    billing: BillingRepository,
    llm: EndpointLlmRepository,
    llmModels: OnDeviceLlmRepository,
    books: ArrayList<folder.BookSyncService>,
    folderPick: StateSlot<FolderPickRequest?>,
    theme: AppTheme,
    bookRepo: ApiClient,
    enabled: Boolean)
{
    val uiState by store.state.collectAsState()
    val isOffline = auth.isOffline.collectAsState()
    val isConnecting by auth.isConnecting.collectAsState()
    // Holds the value returned by auth.logIn(); null means no login error line is shown.
    val loginError = remember { mutableStateOf<String?>(null) }
    val error by cloud.errorMessage.collectAsState()
    val completionState = ai.state.collectAsState()
    val showAccount = remember { mutableStateOf(false) }
    val showSettings = remember { mutableStateOf(false) }
    val accountId by auth.accountId.collectAsState()
    // Filled by the effect below; stays null until a fetch completes or while offline.
    val accountLabel = remember { mutableStateOf<String?>(null) }

    // The effect restarts, cancelling any fetch in flight, whenever the account or the online state
    // changes. While offline the label is cleared without a network call.
    LaunchedEffect(accountId, isOffline.value) {
        accountLabel.value = if (isOffline.value) null else auth.fetchAccountLabel()
    }

    val llmNotice = remember { mutableStateOf<String?>(null) }
    val showBilling = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val lastPurchase = billing.lastPurchase.collectAsState()
    val purchaseTime = lastPurchase.value?.purchaseTime

    // Keyed on the purchase time, so a newly recorded purchase closes the billing dialog; it also
    // runs once on first composition, when the dialog is already closed.
    LaunchedEffect(purchaseTime) {
        if (lastPurchase.value != null) {
            showBilling.value = false
        }
    }

    // Out of tokens, the AI asks for the billing dialog through the repository.
    val paywall by billing.paywallVisible.collectAsState()
    LaunchedEffect(paywall) {
        if (paywall) {
            showBilling.value = true
            // Resetting the repository flag makes each request one-shot, so the key can change to
            // true again the next time the paywall is requested.
            billing.setPaywallVisible(false)
        }
    }

    val density = LocalDensity.current
    val ime = WindowInsets.ime
    // True whenever the keyboard inset is above zero, including mid-animation.
    val imeVisible = remember(ime, density) { derivedStateOf { ime.getBottom(density) > 0 } }
    // A one-slot array keeps the largest keyboard inset in pixels without causing recomposition
    // when it is written; it is never reset.
    val maxImeHeight = remember { intArrayOf(0) }

    // True once the keyboard has reached the largest height seen so far.
    val keyboardSettled: () -> Boolean = remember(ime, density, maxImeHeight) {
        {
            // Example: opening frames of 200, 400 and 600 px each set a new maximum and return
            // true. Closing frames of 400 and 200 return false, and a later reopening returns
            // false until the inset reaches 600 again.
            val bottom = ime.getBottom(density)
            if (bottom > maxImeHeight[0]) {
                maxImeHeight[0] = bottom
            }
            bottom > 0 && bottom == maxImeHeight[0]
        }
    }
    // Because the lambda reads the inset inside derivedStateOf, keyboardOpen updates whenever the
    // keyboard inset changes.
    val keyboardOpen = remember(ime, density) { derivedStateOf { keyboardSettled() } }
    val toolbarExpanded = remember { mutableStateOf(true) }
    // Toolbar height in pixels, reported through the toolbar's last callback.
    val toolbarHeight = remember { mutableIntStateOf(0) }
    // Time in milliseconds of the last StatusFooter callback; SaveFlash receives it as a value.
    val lastSaved = remember { mutableStateOf(0L) }

    Box(
        Modifier
            .fillMaxSize()
            .background(AppPalette.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()) {
        Column(Modifier.fillMaxSize()) {
            // Null when there is no title or DocumentTitle treats it as untitled, and
            // showEditorScreen then skips the title line.
            val title = uiState.title()?.takeUnless { DocumentTitle.isUntitled(it) }

            showEditorScreen(
                title = title,
                saveState = uiState.saveState,
                isOffline = isOffline.value,
                isConnecting = isConnecting,
                accountLabel = accountLabel.value,
                onLogin = { scope.launch { loginError.value = auth.logIn() } },
                onOpenChapters = store::openChapters,
                onOpenBooks = store::openBooks,
                onOpenNotes = store::openSidePanel,
                onOpenAccount = { showAccount.value = true },
                onOpenSettings = { showSettings.value = true },
                onLogout = {
                    scope.launch {
                        // Logout finishes inside the coroutine before the account screen closes.
                        auth.logout()
                        showAccount.value = false
                    }
                },
                onSave = cloud::save)

            // The sync error and the login error can show together, and each is cleared by tapping
            // it.
            error?.let { showCloudError(it, cloud::clearError) }
            loginError.value?.let { showCloudError(it) { loginError.value = null } }

            EditorRule()
            // weight(1f) gives the editor all the height left after the header, error lines,
            // footer and toolbar.
            EditorScreen(store, ai, imeVisible.value, Modifier.weight(1f))

            // Reserve room for the collapsed toolbar while the keyboard is hidden.
            val footerPadding = if (!toolbarExpanded.value && !imeVisible.value) {
                with(density) { toolbarHeight.intValue.toDp() }
            } else {
                null
            }
            StatusFooter(store, null, footerPadding) { lastSaved.value = System.currentTimeMillis() }

            EditorToolbar(
                store,
                ai,
                billing,
                { updateEncryptionNotice(completionState, llmNotice) },
                { showBilling.value = true },
                toolbarExpanded.value,
                { toolbarExpanded.value = it },
                null,
                keyboardOpen.value,
                keyboardSettled,
                { toolbarHeight.intValue = it })
        }
        // Composed after the Column and sized to the box, so the flash covers the whole screen
        // area.
        SaveFlash(lastSaved.value, Modifier.matchParentSize())
    }

    // These are composed on every pass with no condition here, outside the padded box.
    ChapterList(store)
    BooksScreen(store, vault, novelStore, books)
    SidePanel(store)
    ConflictDialog(cloud)
    // One BookDialog per entry in books.
    for (book in books) {
        BookDialog(book)
    }
    FolderPickerDialog(folderPick)

    showSessionExpired(auth)

    // In SettingsScreen the first callback closes it and refreshes the notice, the second logs out
    // and then closes it, and the third just closes it.
    if (showAccount.value) {
        SettingsScreen(
            vault,
            auth,
            biometric,
            ai,
            {
                showAccount.value = false
                updateEncryptionNotice(completionState, llmNotice)
            },
            {
                scope.launch {
                    auth.logout()
                    showAccount.value = false
                }
            },
            { showAccount.value = false })
    }

    if (showSettings.value) {
        ThemeDialog(theme) { showSettings.value = false }
    }

    // Either billing callback closes the dialog, and only the first one also refreshes the notice.
    if (showBilling.value) {
        BillingDialog(
            billing,
            {
                showBilling.value = false
                updateEncryptionNotice(completionState, llmNotice)
            },
            { showBilling.value = false })
    }

    // Any non-null notice shows LlmSetupDialog with that text, and its dismiss callback sets the
    // notice back to null.
    llmNotice.value?.let {
        LlmSetupDialog(llm, llmModels, bookRepo, it) { llmNotice.value = null }
    }

    VaultUnlockDialog(vault, store, biometric)
}

/**
 * Styled like the save status with the same height and padding; the caller supplies the modifier,
 * including the test tag.
 */
@Composable
fun showNotesButton(onClick: () -> Unit, modifier: Modifier)
{
    Box(
        modifier
            .height(iconSize)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center) {
        Text(text = "NOTES", color = AppPalette.errorRed, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
fun showEditorScreen(
    title: String?,
    saveState: BookSaveState,
    isOffline: Boolean,
    isConnecting: Boolean,
    accountLabel: String?,
    onLogin: () -> Unit,
    onOpenChapters: () -> Unit,
    onOpenBooks: () -> Unit,
    onOpenNotes: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenSettings: () -> Unit,
    onLogout: () -> Unit,
    onSave: () -> Unit)
{
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "// PELNENEX",
                modifier = Modifier.weight(1f),
                color = AppPalette.accent,
                overflow = TextOverflow.Clip,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge)

            // The pill appears only while offline, ahead of the notes button, save status and
            // menu.
            if (isOffline) {
                showOfflinePill(isConnecting, onLogin)
            }
            showNotesButton(onOpenNotes, Modifier.testTag("notes-button"))
            showSaveStatus(saveState, onSave)

            HeaderMenu(
                isOffline,
                isConnecting,
                accountLabel,
                onOpenChapters,
                onOpenBooks,
                onOpenAccount,
                onOpenSettings,
                onLogin,
                onLogout)
        }

        // Shown on its own line under the header row and truncated with an ellipsis after one
        // line.
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.padding(bottom = 6.dp),
                color = AppPalette.creamDim,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * Reads the AI state once without subscribing, so it can run from click callbacks. When the AI is
 * disabled it sets the encryption message, and otherwise it sets an empty string.
 */
fun updateEncryptionNotice(state: State<AiUiState>, text: MutableState<String?>)
{
    text.value = if (state.value.disabled) {
        "End-to-end encryption is on. Configure your own LLM to generate — it runs on this device " +
                "or against an endpoint you choose, and never goes through the PelneNex server."
    } else {
        ""
    }
}
