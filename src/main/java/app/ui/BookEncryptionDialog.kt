/*
 * The dialog exists only while request holds a BookSlot, and clearing request closes it. The four
 * holders are remembered per book, so opening it for another row starts fresh. The body shows
 * progress while busy is non-null and the outcome once result holds a String.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.vault.VaultBooks
import app.vault.VaultRepository
import app.vault.VaultState
import core.model.BookSlot

/**
 * Encrypting the library row [request] holds (a [BookSlot]), or decrypting it: LoadRequestAction
 * runs the conversion with [novelStore] while the vault's key usage shows its steps.
 */
@Composable
fun BookEncryptionDialog(request: MutableState<Any?>, novelStore: VaultBooks, vault: VaultRepository) {
    // Any value that is not a BookSlot, including null, renders nothing.
    val book = request.value as? BookSlot ?: return
    val scope = rememberCoroutineScope()
    val loading = remember(book) { mutableStateOf<Any?>(null) }
    val error = remember(book) { mutableStateOf<Any?>(null) }
    val busy = remember(book) { mutableStateOf<Any?>(null) }
    val result = remember(book) { mutableStateOf<Any?>(null) }
    val progress by vault.keyUsageFlow.collectAsState()
    val state by vault.vaultStateFlow.collectAsState()
    val encrypt = !book.encrypted
    // Dismissing is ignored while busy is set, so the dialog cannot be closed mid-conversion.
    TitledDialog(if (encrypt) "ENCRYPT BOOK" else "DECRYPT BOOK", { if (busy.value == null) request.value = null }) {
        val outcome = result.value as String?
        when {
            // Until the first progress value arrives, the count reads 0 of 3.
            busy.value != null -> BodyText("Converting \u2026 ${progress?.done ?: 0} of ${progress?.total ?: 3}")
            outcome != null -> BodyText(outcome)
            // The locked-vault notice ranks below progress and outcome, so a result stays visible
            // even if the vault locks afterwards.
            state != VaultState.Unlocked -> Notice("Unlock the vault first.")
            encrypt -> BodyText("\"${book.title}\" will be stored encrypted with your vault's keys; only your devices can read it.")
            else -> BodyText("\"${book.title}\" will be stored as plain text again.")
        }
        if (outcome != null) {
            BorderedButton("DONE", { request.value = null }, Modifier.fillMaxWidth())
        } else {
            BorderedButton(
                if (encrypt) "ENCRYPT" else "DECRYPT",
                { LoadRequestAction(book, scope, loading, error, busy, result, encrypt, novelStore).invoke() },
                Modifier.fillMaxWidth().testTag("convert-book"),
                enabled = busy.value == null && state == VaultState.Unlocked,
            )
        }
    }
}
