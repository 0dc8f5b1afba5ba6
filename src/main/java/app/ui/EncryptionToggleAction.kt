package app.ui

import androidx.compose.runtime.MutableState
import app.vault.VaultBooks
import core.model.BookSlot
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Converts [book] to encrypted ([encrypt]) or back to plain with [store] (LoadRequestAction
 * launches it): [busy] holds the book's id until it is done, then [result] tells how it went.
 */
class EncryptionToggleAction(
    private val encrypt: Boolean,
    private val store: VaultBooks,
    private val book: BookSlot,
    private val result: MutableState<Any?>,
    private val busy: MutableState<Any?>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        result.value = store.convert(book, encrypt)
            ?: if (encrypt) "\"${book.title}\" is encrypted now." else "\"${book.title}\" is plain text again."
        busy.value = null
    }
}
