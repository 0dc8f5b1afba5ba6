/*
 * Runs one of three suspend actions chosen at construction: deleting the vault, unlocking it with
 * a passphrase, or running a block under a Compose MutatorMutex. Each public constructor passes a
 * fixed kind to the private one and fills only the lateinit fields its action reads, and run
 * dispatches on that kind. The first two actions report failures through errorState and clear
 * loadingState afterwards, while the third returns the block's result.
 */
package app.ui

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.runtime.MutableState
import app.auth.AuthRepository
import app.vault.VaultRepository
import app.vault.WrongPassphraseException
import security.BiometricUnlock
import kotlinx.coroutines.CoroutineScope

/**
 * kind is 0 for delete and 1 for unlock, and any other value runs the mutex block; it is fixed by
 * whichever public constructor was used.
 */
class AccountActionCoroutine private constructor(private val kind: Int) {
    /**
     * These fields are lateinit because each constructor sets only some of them, so reading one
     * that the chosen constructor left unset throws UninitializedPropertyAccessException.
     */
    private lateinit var repository: VaultRepository
    private lateinit var context: BiometricUnlock
    private lateinit var session: AuthRepository
    private lateinit var onDeleted: () -> Unit
    private lateinit var passphraseState: MutableState<String>
    private lateinit var confirmState: MutableState<*>
    private lateinit var pendingState: MutableState<*>
    private lateinit var statusState: MutableState<*>
    private lateinit var errorState: MutableState<String?>
    private lateinit var loadingState: MutableState<Boolean>
    private lateinit var priority: MutatePriority
    private lateinit var mutatorMutex: MutatorMutex
    private lateinit var block: suspend Any?.() -> Any?
    private var receiver: Any? = null

    constructor(
        repository: VaultRepository,
        context: BiometricUnlock,
        session: AuthRepository,
        onDeleted: () -> Unit,
        errorState: MutableState<String?>,
        loadingState: MutableState<Boolean>,
    ) : this(0) {
        this.repository = repository
        this.context = context
        this.session = session
        this.onDeleted = onDeleted
        this.errorState = errorState
        this.loadingState = loadingState
    }

    constructor(
        repository: VaultRepository,
        passphraseState: MutableState<String>,
        context: BiometricUnlock,
        confirmState: MutableState<*>,
        pendingState: MutableState<*>,
        statusState: MutableState<*>,
        errorState: MutableState<String?>,
        loadingState: MutableState<Boolean>,
    ) : this(1) {
        this.repository = repository
        this.passphraseState = passphraseState
        this.context = context
        this.confirmState = confirmState
        this.pendingState = pendingState
        this.statusState = statusState
        this.errorState = errorState
        this.loadingState = loadingState
    }

    constructor(
        priority: MutatePriority,
        mutatorMutex: MutatorMutex,
        block: suspend Any?.() -> Any?,
        receiver: Any?,
    ) : this(2) {
        this.priority = priority
        this.mutatorMutex = mutatorMutex
        this.block = block
        this.receiver = receiver
    }

    /**
     * Returns Unit for kinds 0 and 1, and the block's result otherwise.
     */
    suspend fun run(scope: CoroutineScope): Any? = when (kind) {
        0 -> runDelete()
        1 -> runUnlock()
        else -> runSession(scope)
    }

    suspend fun runDelete() {
        // Clearing the stored keys, logging out and calling onDeleted happen only after
        // deleteVault returns normally, and in that order; any thrown failure instead sets a fixed
        // error message.
        runCatching { repository.deleteVault() }
            .onSuccess {
                context.clearStoredKeys()
                session.logout()
                onDeleted()
            }
            .onFailure { errorState.value = "Could not delete the account. Try again." }
        // Runs after either outcome, so the loading flag is cleared whether deletion succeeded or
        // failed.
        setBooleanValue(loadingState, false)
    }

    suspend fun runUnlock() {
        runCatching { repository.unlock(passphraseState.value) }
            .onSuccess { finishVaultStep(context, passphraseState, confirmState, pendingState, statusState) }
            .onFailure {
                // A wrong passphrase shows the repository's own error message if it holds one,
                // falling back to a fixed text; every other exception gives the generic unlock
                // message.
                errorState.value = if (it is WrongPassphraseException) {
                    repository.errorMessage.value ?: "Wrong passphrase."
                } else {
                    "Unlock failed."
                }
            }
        setBooleanValue(loadingState, false)
    }

    // Runs the block under the mutex, releasing the current mutator afterwards.
    suspend fun runSession(scope: CoroutineScope): Any? {
        // mutateWith calls block with receiver as its receiver, and priority decides, against any
        // mutation already holding the mutex, which of the two is cancelled.
        return mutatorMutex.mutateWith(receiver, priority, block)
    }
}
