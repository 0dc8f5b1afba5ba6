package app.ui

import androidx.compose.runtime.MutableState
import app.vault.VaultRepository
import kotlinx.coroutines.CoroutineScope
import security.BiometricUnlock

/** Unlocks [repository] with the keys kept for fingerprint unlock; says so in [hint] when that fails. */
class FingerprintUnlockTask(
    private val helper: BiometricUnlock,
    private val repository: VaultRepository,
    private val hint: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val keys = helper.restoreKeys()
        if (keys == null) hint.value = "Fingerprint unlock did not go through. Use your passphrase." else repository.restoreKeys(keys)
    }
}
