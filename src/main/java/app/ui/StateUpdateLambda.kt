/*
 * Runs BiometricUnlock.lock on a vault's exported keys as a coroutine body and writes the outcome
 * into Compose state, with the constructor choosing the mode. One mode stores the Boolean that
 * lock returns, and the other ignores it, clears a flag and sets the step to Locked.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.vault.ExportedVaultKeys
import security.BiometricUnlock
import kotlinx.coroutines.CoroutineScope

/** Calls [BiometricUnlock.lock] for [target] and publishes the outcome to Compose state. */
    class StateUpdateLambda private constructor(
        val caseIndex: Int,
        val service: BiometricUnlock,
        val target: ExportedVaultKeys,
        val flag: MutableState<Boolean>?,
        val state: MutableState<*>,
    ) : suspend (CoroutineScope) -> Unit {

        /** Stores the call's result in [state]. */
        constructor(service: BiometricUnlock, target: ExportedVaultKeys, state: MutableState<Boolean>) :
            this(0, service, target, null, state)

        /** Clears [flag] and sets [state] to [VaultStep.Locked] once the call returns. */
        constructor(
            service: BiometricUnlock,
            target: ExportedVaultKeys,
            flag: MutableState<Boolean>,
            state: MutableState<VaultStep>,
        ) : this(1, service, target, flag, state)

        @Suppress("UNCHECKED_CAST")
        override suspend fun invoke(scope: CoroutineScope) {
            when (caseIndex) {
                0 -> {
                    val result = service.lock(target)
                    (state as MutableState<Boolean>).value = result
                }
                else -> {
                    service.lock(target)
                    // Neither the flag nor the step changes if lock throws. flag is non-null here
                    // because only the second constructor sets an index other than 0.
                    setBooleanValue(flag!!, false)
                    (state as MutableState<VaultStep>).value = VaultStep.Locked
                }
            }
        }
    }
