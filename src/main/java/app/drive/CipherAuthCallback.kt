/*
 * Resumes a suspended coroutine from a biometric prompt: success yields the result's cipher (null
 * without a crypto object), and an error yields null.
 */
package app.drive

import androidx.biometric.BiometricPrompt
import javax.crypto.Cipher
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class CipherAuthCallback(
    private val continuation: CancellableContinuation<Cipher?>,
) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        // isActive skips resuming a continuation already cancelled or resumed.
        if (continuation.isActive) continuation.resume(result.cryptoObject?.cipher as Cipher?)
    }

    override fun onAuthenticationError(errorCode: Int, message: CharSequence) {
        if (continuation.isActive) continuation.resume(null)
    }
}
