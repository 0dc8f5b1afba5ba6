/*
 * Guards the exported vault keys behind a strong biometric check. lock and restoreKeys both await
 * authenticate, which shows BiometricPrompt over the bound activity. authenticate resumes with a
 * cipher only when a finger is accepted. The returned cipher serves only as the success signal,
 * while the keys themselves are stored as JSON in the secure holder. With no activity bound, every
 * prompt fails at once.
 */
package security

import android.app.Activity
import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import app.core.MultiTypeHolder
import app.drive.CipherAuthCallback
import json.AppJsonFormat
import app.vault.ExportedVaultKeys
import java.lang.ref.WeakReference
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Fingerprint unlock of the vault: the vault keys wait in the secure preferences ([securePrefs],
 * under "pelnenex_vault_biometric_keys") and go in or out only after BiometricPrompt accepts a
 * finger. [tertiary] is the activity the prompt shows over (MainActivity binds it while resumed).
 */
class BiometricUnlock(private val context: Context, val securePrefs: MultiTypeHolder) {
    /**
     * Held weakly so the activity isn't kept alive after it finishes; it stays empty until an
     * activity is bound.
     */
    var tertiary: WeakReference<Activity?> = WeakReference(null)

    /**
     * Asks only about BIOMETRIC_STRONG, the class a prompt bound to a CryptoObject requires.
     */
    fun canUseFingerprint(): Boolean =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
            BiometricManager.BIOMETRIC_SUCCESS

    /** Stores [keys] for fingerprint unlock once a finger confirms; false when the prompt is dismissed. */
    suspend fun lock(keys: ExportedVaultKeys): Boolean {
        authenticate("Enable fingerprint unlock") ?: return false
        securePrefs.putSecureString(KEYS, AppJsonFormat.encodeToString(keys))
        return true
    }

    /** The stored keys once a finger confirms; null when none are stored or the prompt is dismissed. */
    suspend fun restoreKeys(): ExportedVaultKeys? {
        // Checks for stored keys before prompting, so the user is never asked for a finger when
        // there is nothing to unlock.
        val stored = securePrefs.getSecureString(KEYS) ?: return null
        authenticate("Unlock vault") ?: return null
        return AppJsonFormat.decodeFromString<ExportedVaultKeys>(stored)
    }

    fun clearStoredKeys() = securePrefs.removeSecureString(KEYS)

    /** Shows the prompt bound to a fresh cipher; the cipher comes back only when a finger is accepted. */
    private suspend fun authenticate(title: String): Cipher? {
        // Without a bound FragmentActivity this returns null immediately, which callers read the
        // same as a dismissed prompt.
        val activity = tertiary.get() as? FragmentActivity ?: return null
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // A new 256-bit AES key is generated for each prompt and kept nowhere; it exists only to
        // build the CryptoObject.
        cipher.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("AES").apply { init(256) }.generateKey())
        val info = BiometricPrompt.PromptInfo.Builder().setTitle(title).setNegativeButtonText("Use passphrase").build()
        // The prompt is built and shown on the main thread, and the coroutine suspends until the
        // callback resumes the continuation.
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                val prompt = BiometricPrompt(activity, context.mainExecutor, CipherAuthCallback(continuation))
                // Cancelling the waiting coroutine also dismisses the prompt on screen.
                continuation.invokeOnCancellation { prompt.cancelAuthentication() }
                prompt.authenticate(info, BiometricPrompt.CryptoObject(cipher))
            }
        }
    }

    private companion object {
        const val KEYS = "pelnenex_vault_biometric_keys"
    }
}
