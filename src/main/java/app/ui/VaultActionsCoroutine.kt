/*
 * Runs one of three vault operations chosen by variant (change passphrase for 0, recovery for 1,
 * setup otherwise) on the repository's IO dispatcher. On success it writes the returned codes into
 * state, clears the text inputs and switches to a codes page; on failure it sets errorState to a
 * message. The shared MutableState objects carry both the inputs and the results. Every branch
 * hides the sheet at the end.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.vault.ChangePassphraseTask
import app.vault.RecoverVaultTask
import app.vault.SetupVaultTask
import app.vault.VaultIoTask
import app.vault.VaultRepository
import app.vault.WrongPassphraseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class VaultActionsCoroutine(
    private val repository: VaultRepository,
    private val codeState: MutableState<Any?>,
    private val passphraseState: MutableState<Any?>,
    private val bookListState: MutableState<Any?>,
    private val confirmState: MutableState<Any?>,
    private val screenState: MutableState<Any?>,
    private val errorState: MutableState<Any?>,
    private val sheetVisible: MutableState<Any?>,
    private val variant: Int,
) {
    suspend fun CoroutineScope.run() {
        when (variant) {
            0 -> {
                // runCatching covers the casts and the IO call, so a non-String input or a failing
                // task lands in the error path instead of escaping run.
                val result = runCatching {
                    val current = codeState.value as String
                    val next = passphraseState.value as String
                    // The VaultIoTask object is the block run on the IO dispatcher; a result that
                    // is not a List fails the cast and counts as an error.
                    withContext(
                        repository.ioDispatcher,
                        VaultIoTask(repository, 7, ChangePassphraseTask(repository, current, next, null), null),
                    ) as List<*>
                }
                // The entered passphrases are cleared only after the codes are stored, before the
                // page changes.
                result.onSuccess { codes ->
                    bookListState.value = codes
                    codeState.value = ""
                    passphraseState.value = ""
                    confirmState.value = ""
                    screenState.value = SettingsPage.ShowCodes
                }
                val error = result.exceptionOrNull()
                if (error != null) {
                    // Only WrongPassphraseException gets the specific message; any other failure,
                    // including a cast error, gets the generic one.
                    errorState.value = if (error is WrongPassphraseException) "Current passphrase is wrong." else "Change failed. Try again."
                }

                // This runs whether the change succeeded or failed.
                setBooleanValue(sheetVisible, false)
            }

            1 -> {
                val result = runCatching {
                    val code = codeState.value as String
                    val passphrase = passphraseState.value as String
                    withContext(
                        repository.ioDispatcher,
                        VaultIoTask(repository, 7, RecoverVaultTask(repository, code, passphrase, null), null),
                    ) as List<*>
                }
                result.onSuccess { codes ->
                    bookListState.value = codes
                    passphraseState.value = ""
                    confirmState.value = ""
                    codeState.value = ""
                    screenState.value = VaultStep.ShowCodes
                }
                // Recovery shows one message for every kind of failure.
                if (result.exceptionOrNull() != null) {
                    errorState.value = "Recovery failed. Check the code and try again."
                }

                setBooleanValue(sheetVisible, false)
            }

            else -> {
                val result = runCatching {
                    // Setup takes its passphrase from codeState, not passphraseState.
                    val passphrase = codeState.value as String
                    withContext(
                        repository.ioDispatcher,
                        VaultIoTask(repository, 6, SetupVaultTask(repository, passphrase, null), null),
                    ) as List<*>
                }
                // In this branch the codes go into passphraseState, and bookListState is reset to
                // an empty string.
                result.onSuccess { codes ->
                    passphraseState.value = codes
                    codeState.value = ""
                    bookListState.value = ""
                    confirmState.value = ""
                    screenState.value = VaultStep.ShowCodes
                }
                if (result.exceptionOrNull() != null) {
                    errorState.value = "Setup failed. Try again."
                }

                setBooleanValue(sheetVisible, false)
            }
        }
    }
}
