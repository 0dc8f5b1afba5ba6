// Stand-in for androidx.biometric's BiometricManager: the library is an AAR on Google's Maven, which
// is not reachable here, and the sensor is a device. The device has a fingerprint sensor with a
// finger enrolled. Only what the app calls.
package androidx.biometric

import android.content.Context

class BiometricManager private constructor() {
    interface Authenticators {
        companion object {
            const val BIOMETRIC_STRONG = 15
        }
    }

    /**
     * Always reports success, whatever authenticators are asked for, where the library checks the
     * device's hardware and enrollment.
     */
    fun canAuthenticate(authenticators: Int): Int = BIOMETRIC_SUCCESS

    companion object {
        const val BIOMETRIC_SUCCESS = 0

        @JvmStatic
        fun from(context: Context) = BiometricManager()
    }
}
