/*
 * Builds the vault overlay's callbacks and jobs from typed Compose states and supplies the checks
 * and the follow-up step they rely on. The VaultFormSubmit and CodesSavedOrSendAction builders
 * erase the state types with slot() and call the constructors whose argument order picks the mode;
 * PassphraseJob and PassphraseMigrationJob wrap the coroutine classes as suspend blocks for
 * scope.launch; passphraseMatchError produces the messages VaultFormSubmit writes, and
 * finishVaultStep decides where the overlay goes after an unlock or saved codes.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.vault.VaultRepository
import kotlinx.coroutines.CoroutineScope
import security.BiometricUnlock

/*
 * The overlay's and the settings' callbacks under the names VaultScreen gives them. The tasks they
 * build (VaultFormSubmit, CodesSavedOrSendAction, VaultActionsCoroutine, AccountActionCoroutine)
 * keep their states untyped, one slot serving a different field in each kind; these builders take
 * the typed states and hand them on in the slots each kind reads.
 */

@Suppress("UNCHECKED_CAST")
private fun <T> MutableState<T>.slot() = this as MutableState<Any?>

/** Sets a text state; every kind of the compiled setter did the same. */
class InputSetter(private val state: MutableState<in String>, private val kind: Int) : (String) -> Unit {
    // Writes the text as given, with no trimming or checks; validation waits for submit.
    override fun invoke(text: String) {
        state.value = text
    }
}

/** The set-up form's submit: checks the passphrase pair, then sets the vault up. */
fun VaultFormSubmit(
    scope: CoroutineScope,
    passphrase: MutableState<String>,
    confirmation: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    repository: VaultRepository,
    codes: MutableState<List<String>>,
    code: MutableState<String>,
    step: MutableState<VaultStep>,
) = VaultFormSubmit(scope, passphrase.slot(), confirmation.slot(), error.slot(), busy.slot(), repository, codes.slot(), code.slot(), step.slot())

/** The unlock form's submit: unlocks with the passphrase, then goes on as finishVaultStep says. */
fun VaultFormSubmit(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: VaultRepository,
    passphrase: MutableState<String>,
    helper: BiometricUnlock,
    confirmation: MutableState<String?>,
    code: MutableState<String>,
    step: MutableState<VaultStep>,
) = VaultFormSubmit(scope, busy.slot(), error.slot(), repository, passphrase.slot(), helper, confirmation.slot(), code.slot(), step.slot())

/** The recovery form's submit ([kind] 2): a recovery code and a new passphrase pair. */
fun VaultFormSubmit(
    scope: CoroutineScope,
    code: MutableState<String>,
    passphrase: MutableState<String>,
    confirmation: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    repository: VaultRepository,
    codes: MutableState<List<String>>,
    step: MutableState<VaultStep>,
    kind: Int,
) = VaultFormSubmit(scope, code.slot(), passphrase.slot(), confirmation.slot(), error.slot(), busy.slot(), repository, codes.slot(), step, kind)

/** "I've saved these": forgets the shown codes and goes on as finishVaultStep says. */
fun CodesSavedOrSendAction(
    codes: MutableState<List<String>>,
    helper: BiometricUnlock,
    passphrase: MutableState<String>,
    confirmation: MutableState<String?>,
    code: MutableState<String>,
    step: MutableState<VaultStep>,
) = CodesSavedOrSendAction(codes.slot(), helper, passphrase.slot(), confirmation.slot(), code.slot(), step.slot())

/** The change (0), recovery (1) or set-up (other) job as VaultFormSubmit launches it. */
internal fun PassphraseJob(
    repository: VaultRepository,
    code: MutableState<Any?>,
    passphrase: MutableState<Any?>,
    codes: MutableState<Any?>,
    confirmation: MutableState<Any?>,
    screen: Any?,
    error: MutableState<Any?>,
    busy: MutableState<Any?>,
    variant: Int,
): suspend CoroutineScope.() -> Unit {
    // The cast of screen is unchecked, so a wrong type would only surface where the job uses that
    // state.
    @Suppress("UNCHECKED_CAST")
    val job = VaultActionsCoroutine(repository, code, passphrase, codes, confirmation, screen as MutableState<Any?>, error, busy, variant)
    // The coroutine object is built when this function is called; the returned block just calls
    // its run() each time it is launched.
    return { with(job) { run() } }
}

/** The unlock with the passphrase as VaultFormSubmit launches it (AccountActionCoroutine kind 1). */
@Suppress("UNCHECKED_CAST")
fun PassphraseMigrationJob(
    repository: VaultRepository,
    passphrase: MutableState<Any?>,
    helper: Any?,
    confirmation: MutableState<Any?>,
    pending: MutableState<Any?>,
    step: MutableState<Any?>,
    error: MutableState<Any?>,
    busy: MutableState<Any?>,
): suspend CoroutineScope.() -> Unit {
    // The BiometricUnlock cast is checked and throws at once if helper is something else, while
    // the casts to MutableState types are unchecked.
    val job = AccountActionCoroutine(
        repository, passphrase as MutableState<String>, helper as BiometricUnlock, confirmation, pending, step,
        error as MutableState<String?>, busy as MutableState<Boolean>,
    )
    // The launching CoroutineScope is handed to run explicitly.
    return { job.run(this) }
}

/** Null when [passphrase] will do, else what is wrong with it; [label] names the field. */
fun passphraseMatchError(passphrase: String, confirmation: String, label: String): String? = when {
    // Length is checked first, so "short" against "other" reports the length, not the mismatch;
    // the confirmation's own length is never checked, since any difference fails the next test.
    passphrase.length < 8 -> "$label must be at least 8 characters."
    // The plural adds s to the label: "Passphrase" gives "Passphrases do not match."
    passphrase != confirmation -> "${label}s do not match."
    else -> null
}

/**
 * The step after an unlock with the passphrase or after the recovery codes were saved: the three
 * entries are cleared, and fingerprint unlock is offered where the device has it and it was neither
 * enabled nor declined; otherwise the overlay goes back to its resting step (hidden while unlocked).
 */
@Suppress("UNCHECKED_CAST")
fun finishVaultStep(helper: BiometricUnlock, passphrase: Any?, confirmation: Any?, code: Any?, step: Any?) {
    // Each value becomes "", the confirmation included although it may hold null elsewhere; an
    // argument that is not a MutableState throws ClassCastException.
    for (entry in listOf(passphrase, confirmation, code)) (entry as MutableState<Any?>).value = ""
    val store = helper.securePrefs
    // && stops at the first false, so on a device without fingerprint the store is never read;
    // once the declined entry holds any value, every later finish goes to Locked.
    val offer = helper.canUseFingerprint() && store.getSecureString("pelnenex_vault_biometric_keys") == null &&
        store.getSecureString("pelnenex_vault_biometric_declined") == null
    (step as MutableState<Any?>).value = if (offer) VaultStep.OfferBiometric else VaultStep.Locked
}
