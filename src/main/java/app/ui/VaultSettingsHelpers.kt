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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.Palette
import app.vault.Progress
import app.vault.VaultRepository

val emailPattern = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$".toRegex()

@Composable
fun showText(s: String?) {
    // A null string draws nothing.
    if (s == null) return
    Text(s, style = MaterialTheme.typography.bodyMedium, color = Palette.Text)
}

@Composable
fun showCaption(s: String) {
    Text(
        s,
        style = MaterialTheme.typography.bodyMedium,
        color = Palette.Caption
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
        color = Palette.Accent
    )
}

@Composable
fun showCard(text: String, enabled: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = if (enabled) Palette.Text else Palette.TextDisabled
        )
        content()
    }
}

fun resetFields(
    state: MutableState<AccountDestination>,
    name: MutableState<String>,
    email: MutableState<String>,
    confirm: MutableState<String>,
    enabled: MutableState<String>,
    passphraseState: MutableState<String>,
    confirmState: MutableState<String?>
) {
    state.value = AccountDestination.Main
    name.value = ""
    email.value = ""
    confirm.value = ""
    enabled.value = ""
    passphraseState.value = ""
    // confirmState ends as null, while every other field ends as an empty string.
    confirmState.value = null
}

suspend fun rewrapKeys(
    enabled: MutableState<Boolean>,
    vault: VaultRepository,
    contactEmail: MutableState<String?>,
    defaultEmail: MutableState<String?>
) {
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

fun setFlag(enabled: MutableState<in Boolean>, value: Boolean) {
    enabled.value = value
}
