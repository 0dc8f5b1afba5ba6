// Stand-in for androidx.biometric's BiometricPrompt: the library is an AAR on Google's Maven, which
// is not reachable here, and the sensor is a device. The prompt answers as a user with an enrolled
// fingerprint would: the finger is accepted and the crypto object handed back. A test can have the
// user dismiss the prompt instead through [BiometricPrompt.userResponse]. Only what the app calls.
package androidx.biometric

import androidx.fragment.app.FragmentActivity
import java.util.concurrent.Executor
import javax.crypto.Cipher

class BiometricPrompt(
    @Suppress("unused") private val activity: FragmentActivity,
    private val executor: Executor,
    private val callback: AuthenticationCallback,
) {
    class CryptoObject(val cipher: Cipher?)

    class AuthenticationResult(val cryptoObject: CryptoObject?, val authenticationType: Int)

    abstract class AuthenticationCallback {
        open fun onAuthenticationError(errorCode: Int, errString: CharSequence) {}
        open fun onAuthenticationSucceeded(result: AuthenticationResult) {}
        open fun onAuthenticationFailed() {}
    }

    class PromptInfo private constructor(val title: CharSequence, val negativeButtonText: CharSequence) {
        class Builder {
            private var title: CharSequence = ""
            private var negativeButtonText: CharSequence = ""
            fun setTitle(title: CharSequence) = apply { this.title = title }
            fun setNegativeButtonText(text: CharSequence) = apply { negativeButtonText = text }
            /**
             * Builds even with an empty title or negative button text, where the library's build
             * throws IllegalArgumentException for either.
             */
            fun build() = PromptInfo(title, negativeButtonText)
        }
    }

    private var cancelled = false

    /** Shows the prompt; the user's answer arrives on the executor. */
    fun authenticate(info: PromptInfo, crypto: CryptoObject) {
        val response = userResponse
        executor.execute {
            when {
                cancelled -> callback.onAuthenticationError(ERROR_CANCELED, "Fingerprint operation cancelled.")
                response == null -> callback.onAuthenticationSucceeded(AuthenticationResult(crypto, AUTHENTICATION_RESULT_TYPE_BIOMETRIC))
                response == ERROR_NEGATIVE_BUTTON -> callback.onAuthenticationError(response, info.negativeButtonText)
                else -> callback.onAuthenticationError(response, "Fingerprint operation cancelled by user.")
            }
        }
    }

    fun cancelAuthentication() {
        cancelled = true
    }

    companion object {
        const val ERROR_CANCELED = 5
        const val ERROR_USER_CANCELED = 10
        const val ERROR_NEGATIVE_BUTTON = 13
        const val AUTHENTICATION_RESULT_TYPE_BIOMETRIC = 2

        /**
         * What the user does at the prompts that follow: null touches the sensor with an enrolled
         * finger; an error code (ERROR_NEGATIVE_BUTTON, ERROR_USER_CANCELED) dismisses the prompt.
         */
        @JvmStatic
        var userResponse: Int? = null
    }
}
