/*
 * Shows a settings dialog for the vault, sign-in, biometric unlock and completion features.
 * SettingsScreen collects repository and view-model flows into Compose state and keeps every
 * editable field in remembered MutableState holders. A one-time effect calls refreshEmailInfo with
 * some of those holders. ModalPanelContent receives all of this state and renders the dialog body.
 */
@file:JvmName("VaultSettingsKt")
@file:JvmMultifileClass

package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.auth.AuthRepository
import security.BiometricUnlock
import app.core.MultiTypeHolder
import app.theme.AppPalette
import app.vault.VaultRepository
import app.vault.Progress
import completion.CompletionViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The body is `vault.run`, so vaultStateFlow and keyUsageFlow are resolved against vault, and the
 * function returns whatever the run block yields.
 */
@Composable
fun SettingsScreen(
    vault: VaultRepository,
    auth: AuthRepository,
    biometric: BiometricUnlock,
    ai: CompletionViewModel,
    onOpenLlmSettings: () -> Unit,
    onLogOut: () -> Unit,
    onDismiss: () -> Unit
) = vault.run {
    // Each collectAsState call subscribes while this composable is in composition, and every new
    // emission triggers a recomposition.
    val discardedAction = ai.state.collectAsState()
    // Reading `.value` here turns hasToken into a plain Boolean that is recomputed on each
    // recomposition: a null token gives false.
    val hasToken = auth.token.collectAsState().value != null
    val encryptedPayload = vaultStateFlow.collectAsState()
    val keyUsage = keyUsageFlow.collectAsState()
    // Values kept by remember survive recompositions but are lost once the dialog leaves
    // composition, so the page resets to SettingsPage.Main on every new opening.
    val destination = remember { mutableStateOf(SettingsPage.Main) }
    val passphraseState = remember { mutableStateOf<String?>(null) }
    val confirmState = remember { mutableStateOf<String?>(null) }
    val hideText = remember { mutableStateOf(true) }
    val nameState = remember { mutableStateOf("") }
    val emailState = remember { mutableStateOf("") }
    val errorState = remember { mutableStateOf("") }
    val deleteConfirmState = remember { mutableStateOf("") }
    val deleteError = remember { mutableStateOf("") }
    val folders = remember { mutableStateOf(emptyList<String>()) }
    val deleteEnabled = remember { mutableStateOf<String?>(null) }
    // The type allows null, but the holder starts at false.
    val autoLockEnabled = remember { mutableStateOf<Boolean?>(false) }

    // This scope is cancelled when the composable leaves composition, so any work launched in it
    // stops with the dialog.
    val coroutineScope = rememberCoroutineScope()
    // The Unit key runs this block once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        refreshEmailInfo(hideText, vault, passphraseState, confirmState)
    }

    TitledDialog("SETTINGS", onDismiss) {
        // The holders are passed as MutableState, so the panel can both read and write them, and
        // the result is then invoked with `this`.
        ModalPanelContent(
            hasToken = hasToken,
            destination = destination,
            ai = ai,
            discardedAction = discardedAction,
            onOpenLlmSettings = onOpenLlmSettings,
            hideText = hideText,
            passphraseState = passphraseState,
            confirmState = confirmState,
            nameState = nameState,
            deleteEnabled = deleteEnabled,
            vault = vault,
            biometric = biometric,
            coroutineScope = coroutineScope,
            onDismiss = onDismiss,
            encryptedPayload = encryptedPayload,
            onLogOut = onLogOut,
            deleteError = deleteError,
            autoLockEnabled = autoLockEnabled,
            emailState = emailState,
            errorState = errorState,
            deleteConfirmState = deleteConfirmState,
            keyUsage = keyUsage,
            folders = folders,
            auth = auth
        ).invoke(this)
    }
}
