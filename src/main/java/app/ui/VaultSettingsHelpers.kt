/*
 * Small composables and state helpers for the vault settings page. The text composables use the
 * palette's colours and draw nothing when their input is absent; biometricSection keeps a
 * remembered fingerprintEnabled flag and hands it to both of its button actions. The plain
 * functions write Compose states directly, one returning the page to Main with empty entries and
 * one wrapping fetchEmailInfo between raising and clearing a busy flag.
 */
@file:JvmName("VaultSettingsKt")
@file:JvmMultifileClass

package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.core.MultiTypeHolder
import app.theme.AppPalette
import app.vault.Progress
import app.vault.VaultRepository
import kotlinx.coroutines.CoroutineScope
import security.BiometricUnlock

val emailPattern = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$".toRegex()

@Composable
fun showText(s: String?) {
    // A null string draws nothing.
    if (s == null) return
    Text(s, style = MaterialTheme.typography.bodyMedium, color = AppPalette.Text)
}

@Composable
fun showCaption(s: String) {
    Text(
        s,
        style = MaterialTheme.typography.bodyMedium,
        color = AppPalette.Caption
    )
}

/**
 * Shows how many keys have been rewrapped so far.
 */
@Composable
fun showRewrapProgress(progress: Progress?) {
    // Nothing is drawn while no rewrap is under way. With done = 3 and total = 10, the text ends
    // "3/10".
    if (progress == null) return
    Text(
        "Rewrapping your keys… ${progress.done}/${progress.total}",
        style = MaterialTheme.typography.bodyMedium,
        color = AppPalette.Accent
    )
}

@Composable
fun SettingsCard(text: String, enabled: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    // Bottom padding of 8dp separates stacked cards; the 8dp spacing falls between the title and
    // each child of content.
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // enabled only picks the title colour; content is drawn the same either way.
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = if (enabled) AppPalette.Text else AppPalette.TextDisabled
        )
        content()
    }
}

@Composable
fun ColumnScope.biometricSection(biometric: BiometricUnlock, vault: VaultRepository, scope: CoroutineScope) {
    // The whole section is omitted when fingerprint use is unavailable.
    if (!biometric.canUseFingerprint()) return
    val fingerprintEnabled = remember {
        // The stored key is checked only when this section first enters composition. After that,
        // the buttons below toggle this flag. The cast throws if securePrefs is not a
        // MultiTypeHolder.
        mutableStateOf((biometric.securePrefs as MultiTypeHolder).getSecureString("pelnenex_vault_biometric_keys") != null)
    }
    // Exactly one button is drawn: with a stored key it offers to forget it, without one it offers
    // to set it up.
    if (fingerprintEnabled.value) {
        BorderedButton(
            text = "FORGET FINGERPRINT",
            onClick = remember(biometric) {
                // Keyed on biometric, so the same action instance is reused across recompositions.
                BiometricOffAction(
                    biometric,
                    fingerprintEnabled,
                    0
                )
            },
            filled = false
        )
    } else {
        BorderedButton(
            text = "UNLOCK WITH FINGERPRINT",
            onClick = remember(vault, scope, biometric) {
                BiometricKeysAction(vault, scope, biometric, fingerprintEnabled)
            }
        )
    }
}

fun resetToMainPage(
    state: MutableState<SettingsPage>,
    name: MutableState<String>,
    email: MutableState<String>,
    confirm: MutableState<String>,
    enabled: MutableState<String>,
    passphraseState: MutableState<String>,
    confirmState: MutableState<String?>
) {
    // Every write is unconditional, so calling this when already on Main with empty entries
    // changes nothing visible.
    state.value = SettingsPage.Main
    name.value = ""
    email.value = ""
    confirm.value = ""
    enabled.value = ""
    passphraseState.value = ""
    // confirmState ends as null, while every other field ends as an empty string.
    confirmState.value = null
}

suspend fun refreshEmailInfo(
    enabled: MutableState<Boolean>,
    vault: VaultRepository,
    contactEmail: MutableState<String?>,
    defaultEmail: MutableState<String?>
) {
    // Raised before the suspending fetch so the page can show it is waiting.
    enabled.value = true
    // A failed fetch is swallowed and leaves both targets unchanged. The flag below is still
    // cleared.
    runCatching {
        vault.fetchEmailInfo()
    }.onSuccess { info ->
        contactEmail.value = info.contactEmail
        defaultEmail.value = info.defaultEmail
    }
    enabled.value = false
}

/**
 * The in-projection lets this write to any state whose type is a supertype of Boolean, such as
 * MutableState<Any?>.
 */
fun setBooleanValue(enabled: MutableState<in Boolean>, value: Boolean) {
    enabled.value = value
}
