/*
 * Validates one of four vault passphrase forms and, when its entries pass, starts the matching
 * background job on the given scope. One class serves all four: the primary constructor takes
 * change and recovery mode with the kind passed in, while the two secondary constructors reorder
 * their arguments so each state lands in the slot that the set or migrate branch of invoke reads.
 * invoke is the submit callback; it writes the validation message and raises the busy flag itself
 * before launching, and the launched PassphraseJob or PassphraseMigrationJob gets those same
 * states to continue with.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.vault.VaultRepository
import security.BiometricUnlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Submit handlers for the passphrase panel.
class VaultFormSubmit(
    private val scope: CoroutineScope,
    private val currentPassphrase: MutableState<Any?>,
    private val newPassphrase: MutableState<Any?>,
    private val confirmPassphrase: MutableState<Any?>,
    private val error: MutableState<Any?>,
    private val busy: MutableState<Any?>,
    private val repository: VaultRepository,
    private val recoveryCode: MutableState<Any?>,
    private val extra: Any?,
    private val kind: Int,
) : () -> Unit {

    /**
     * Set mode: the arguments shift one slot. The error state lands in confirmPassphrase, the busy
     * flag in error, and existingPassphrase in busy.
     */
    constructor(
        scope: CoroutineScope,
        passphrase: MutableState<Any?>,
        confirmation: MutableState<Any?>,
        error: MutableState<Any?>,
        busy: MutableState<Any?>,
        repository: VaultRepository,
        existingPassphrase: MutableState<Any?>,
        recoveryCode: MutableState<Any?>,
        extra: MutableState<Any?>,
    ) : this(scope, passphrase, confirmation, error, busy, existingPassphrase, repository, recoveryCode, extra, KIND_SET)

    /**
     * Migrate mode: busy and error take the first two slots, the passphrase goes to
     * confirmPassphrase, confirmation to error and status to busy. The session travels as extra.
     */
    constructor(
        scope: CoroutineScope,
        busy: MutableState<Any?>,
        error: MutableState<Any?>,
        repository: VaultRepository,
        passphrase: MutableState<Any?>,
        session: BiometricUnlock,
        confirmation: MutableState<Any?>,
        status: MutableState<Any?>,
        recoveryCode: MutableState<Any?>,
    ) : this(scope, busy, error, passphrase, confirmation, status, repository, recoveryCode, session, KIND_MIGRATE)

    /**
     * Every mode casts its text states to String, so those states must hold non-null strings or
     * the cast throws.
     */
    override fun invoke() {
        // kind never changes after construction, so an instance always takes the same branch; each
        // branch reads the same fields under different meanings.
        when (kind) {
            // Reached through the primary constructor with kind 0, so here each field holds what
            // its name says.
            KIND_CHANGE -> {
                // Checks run in order and only the first failing one is reported. Length counts
                // UTF-16 chars, so a 7-char entry is rejected.
                when {
                    (currentPassphrase.value as String).isEmpty() ->
                        error.value = "Enter your current passphrase."
                    (newPassphrase.value as String).length < 8 ->
                        error.value = "New passphrase must be at least 8 characters."
                    // Compared with equals on the untyped values: "password1" against "password2"
                    // fails here, and a null confirmation never equals a string.
                    newPassphrase.value != confirmPassphrase.value ->
                        error.value = "New passphrases do not match."
                    else -> {
                        // The old message is cleared and busy is raised before the job starts, so
                        // progress never shows next to a stale error.
                        error.value = null
                        busy.value = true
                        // Variant 0 selects the job's change path; launch returns at once, so
                        // invoke ends with busy still true and the job running on scope.
                        scope.launch(
                            block = PassphraseJob(
                                repository, currentPassphrase, newPassphrase, recoveryCode,
                                confirmPassphrase, extra, error, busy, 0,
                            ),
                        )
                    }
                }
            }
            // Built only by the first secondary constructor; busy here holds the state given as
            // existingPassphrase, which the set-up builder fills with the recovery-code list.
            KIND_SET -> {
                // In this mode the states hold the passphrase, its confirmation, the error and the busy flag.
                val passphrase = currentPassphrase
                val confirmation = newPassphrase
                val problem = confirmPassphrase
                val saving = error
                // Writing the result always replaces the previous message: "abcdefg" gives
                // "Passphrase must be at least 8 characters.", and two equal 8-char entries give
                // null, which clears it.
                problem.value = passphraseMatchError(passphrase.value as String, confirmation.value as String, "Passphrase")
                if (problem.value == null) {
                    saving.value = true
                    // The job uses its own mode numbers: 2 here and 1 for recovery. Its third slot
                    // gets the state held in busy, not the confirmation.
                    scope.launch(
                        block = PassphraseJob(
                            repository, passphrase, busy, confirmation, recoveryCode,
                            extra, problem, saving, 2,
                        ),
                    )
                }
            }
            // A whitespace-only code counts as empty, and then the passphrase pair is not checked.
            KIND_RECOVER -> {
                // In this mode the first state holds the recovery code.
                val matchError = if ((currentPassphrase.value as String).isBlank()) {
                    "Enter a recovery code."
                } else {
                    // The label turns the messages into "New passphrase must be at least 8
                    // characters." and "New passphrases do not match."
                    passphraseMatchError(newPassphrase.value as String, confirmPassphrase.value as String, "New passphrase")
                }
                error.value = matchError
                // busy is raised only after a passing check, so a rejected submit leaves the
                // form's buttons enabled.
                if (matchError == null) {
                    busy.value = true
                    // Variant 1 is the job's recovery path; the fields keep their
                    // primary-constructor order, with currentPassphrase carrying the code.
                    scope.launch(
                        block = PassphraseJob(
                            repository, currentPassphrase, newPassphrase, recoveryCode,
                            confirmPassphrase, extra, error, busy, 1,
                        ),
                    )
                }
            }
            else -> {
                // In this mode the first state is the busy flag and the second the error.
                currentPassphrase.value = true
                // The busy flag is raised and the error cleared before the migration job is
                // launched.
                newPassphrase.value = null
                // Nothing is validated in this mode: the job gets the passphrase slot, the session
                // from extra, the confirmation and status slots, recoveryCode, then the error and
                // busy states last.
                scope.launch(
                    block = PassphraseMigrationJob(
                        repository, confirmPassphrase, extra, error, busy,
                        recoveryCode, newPassphrase, currentPassphrase,
                    ),
                )
            }
        }
    }

    /**
     * 0 and 2 come in through the primary constructor's kind argument; 1 and 3 are filled in by
     * the set and migrate constructors.
     */
    private companion object {
        const val KIND_CHANGE = 0
        const val KIND_SET = 1
        const val KIND_RECOVER = 2
        const val KIND_MIGRATE = 3
    }
}
