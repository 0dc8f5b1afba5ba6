// Stand-in for androidx.security:security-crypto's MasterKey (not served here). The real key lives
// in the Android Keystore; this one is a random AES-256 key kept, Base64-encoded, in a plain
// SharedPreferences file of its own, so it survives restarts of the app on the same device.
package androidx.security.crypto

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class MasterKey private constructor(internal val key: SecretKey) {
    enum class KeyScheme { AES256_GCM }

    class Builder(private val context: Context) {
        fun setKeyScheme(scheme: KeyScheme): Builder = this

        /**
         * Builds even if setKeyScheme was never called, where the library throws
         * IllegalArgumentException when no key scheme or key spec has been set.
         */
        fun build(): MasterKey {
            val store = context.getSharedPreferences("androidx_security_master_key", Context.MODE_PRIVATE)
            val raw = store.getString("_androidx_security_master_key_", null)?.let { Base64.decode(it, Base64.NO_WRAP) }
                ?: ByteArray(32).also {
                    SecureRandom().nextBytes(it)
                    store.edit().putString("_androidx_security_master_key_", Base64.encodeToString(it, Base64.NO_WRAP)).commit()
                }
            return MasterKey(SecretKeySpec(raw, "AES"))
        }
    }
}
