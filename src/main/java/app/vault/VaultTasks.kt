/*
 * Each factory returns a suspend lambda that calls its job only when invoked, so building a task
 * does no work. The arguments are captured when the task is built, so each task always runs with
 * the values it was made with.
 */
package app.vault

import kotlinx.coroutines.CoroutineScope

/*
 * The vault jobs under the names the overlay and the settings give them: each one is the
 * extension function of the same job, and VaultIoTask runs a job while publishing its key re-wrap
 * progress (runWithKeyProgress) out of [total] derivations. Nothing reads the trailing argument
 * of each.
 */

internal fun SetupVaultTask(repository: VaultRepository, passphrase: String, completion: Any?): suspend () -> List<String> =
    { repository.initVault(passphrase) }

internal fun ChangePassphraseTask(repository: VaultRepository, current: String, next: String, completion: Any?): suspend () -> List<String> =
    { repository.unlockForRotation(current, next) }

internal fun RecoverVaultTask(repository: VaultRepository, code: String, passphrase: String, completion: Any?): suspend () -> List<String> =
    { repository.recoverVault(code, passphrase) }

/**
 * The receiver scope goes unused; it only gives the lambda the shape a launch or async block
 * needs.
 */
internal fun <T> VaultIoTask(repository: VaultRepository, total: Int, task: suspend () -> T, completion: Any?): suspend CoroutineScope.() -> T =
    { repository.runWithKeyProgress(total, task) }
