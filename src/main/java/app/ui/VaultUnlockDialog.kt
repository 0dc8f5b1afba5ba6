/*
 * Owns every entry and status state the vault overlay's forms use and decides, from the current
 * step, the vault state and the user's flags, whether the undismissable dialog is drawn. The
 * states are remembered here rather than inside the dialog, so entries survive the dialog closing
 * and reopening.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.editor.BookEditor
import app.vault.VaultRepository
import app.vault.VaultState
import kotlinx.coroutines.CoroutineScope
import security.BiometricUnlock

/**
 * Hosts the vault overlay over the main screen. Its step follows the vault state
 * (VaultStateCollector); it shows while the recovery codes or the fingerprint offer are up, with no
 * vault unless set-up was skipped, and while locked unless the user said "not now" (the settings'
 * UNLOCK VAULT and a book that needs the vault open bring it back).
 */
@Composable
fun VaultUnlockDialog(vault: VaultRepository, store: BookEditor, biometric: BiometricUnlock) {
    val vaultState = vault.vaultStateFlow.collectAsState()
    val skipped = vault.vaultSkipped.collectAsState()
    val visible = vault.setupVisible.collectAsState()
    val requested = vault.unlockRequested.collectAsState()
    val progress = vault.keyUsageFlow.collectAsState()
    val step = remember { mutableStateOf(VaultStep.Setup) }
    val passphrase = remember { mutableStateOf("") }
    val confirmation = remember { mutableStateOf<String?>("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val codes = remember { mutableStateOf(emptyList<String>()) }
    val code = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(vaultState.value, block = VaultStateCollector(vaultState, step, null, 0) as suspend CoroutineScope.() -> Unit)
    LaunchedEffect(requested.value) {
        // The effect also runs with false on first composition and after the reset below; this
        // check makes those runs do nothing.
        if (requested.value) {
            vault.setupVisible.value = true
            // Resetting lets a later request change the key again and rerun the effect.
            vault.unlockRequested.value = false
        }
    }

    // ShowCodes and OfferBiometric keep the dialog open in any vault state; any vault state other
    // than NoVault and Locked otherwise hides it.
    val shown = step.value == VaultStep.ShowCodes || step.value == VaultStep.OfferBiometric ||
        when (vaultState.value) {
            VaultState.NoVault -> !skipped.value
            VaultState.Locked -> visible.value
            else -> false
        }
    if (shown) {
        // Back presses and outside clicks are off and the dismiss callback does nothing, so only
        // the forms' own actions make it go away.
        Dialog({}, DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false)) {
            VaultScreen(vault, scope, biometric, biometric.canUseFingerprint(), step, passphrase, confirmation, error, busy, progress, codes, code)
        }
    }
}
