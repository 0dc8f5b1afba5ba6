// Stand-in for androidx.security:security-crypto's EncryptedSharedPreferences (not served here): a
// plain SharedPreferences file whose keys are replaced by a keyed hash (HMAC-SHA256, so the same
// key always finds its entry) and whose string values are sealed with AES-256-GCM under the
// MasterKey, with the key name as associated data. Only string entries are supported, which is
// all the app stores.
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec

class EncryptedSharedPreferences private constructor(
    private val prefs: SharedPreferences,
    private val master: MasterKey
) : SharedPreferences {
    enum class PrefKeyEncryptionScheme { AES256_SIV }
    enum class PrefValueEncryptionScheme { AES256_GCM }

    private fun hashKey(key: String?): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(master.key)
        return Base64.encodeToString(mac.doFinal((key ?: "__NULL__").toByteArray()), Base64.NO_WRAP)
    }

    private fun seal(key: String?, value: String): String {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, master.key, GCMParameterSpec(128, iv))
        cipher.updateAAD((key ?: "").toByteArray())
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    private fun open(key: String?, sealed: String): String {
        val bytes = Base64.decode(sealed, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, master.key, GCMParameterSpec(128, bytes, 0, 12))
        cipher.updateAAD((key ?: "").toByteArray())
        // A value that fails its GCM tag check makes doFinal throw AEADBadTagException, where the
        // library wraps a failed decryption in a SecurityException.
        return String(cipher.doFinal(bytes, 12, bytes.size - 12))
    }

    override fun getString(key: String?, defValue: String?): String? =
        prefs.getString(hashKey(key), null)?.let { open(key, it) } ?: defValue

    override fun contains(key: String?): Boolean = prefs.contains(hashKey(key))

    override fun edit(): SharedPreferences.Editor = Editor(prefs.edit())

    /**
     * getAll and every non-string getter and putter throw here, where the library returns and
     * stores all SharedPreferences types, decrypting entries for getAll.
     */
    override fun getAll(): MutableMap<String, *> = throw UnsupportedOperationException("getAll")
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? = throw UnsupportedOperationException()
    override fun getInt(key: String?, defValue: Int): Int = throw UnsupportedOperationException()
    override fun getLong(key: String?, defValue: Long): Long = throw UnsupportedOperationException()
    override fun getFloat(key: String?, defValue: Float): Float = throw UnsupportedOperationException()
    override fun getBoolean(key: String?, defValue: Boolean): Boolean = throw UnsupportedOperationException()
    /**
     * The listener goes straight to the underlying file, so it sees this wrapper's hashed key
     * names and the plain SharedPreferences, unlike the library, which calls it with the readable
     * key and the encrypted preferences.
     */
    override fun registerOnSharedPreferenceChangeListener(l: SharedPreferences.OnSharedPreferenceChangeListener?) =
        prefs.registerOnSharedPreferenceChangeListener(l)
    override fun unregisterOnSharedPreferenceChangeListener(l: SharedPreferences.OnSharedPreferenceChangeListener?) =
        prefs.unregisterOnSharedPreferenceChangeListener(l)

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        override fun putString(key: String?, value: String?): SharedPreferences.Editor = apply {
            if (value == null) editor.remove(hashKey(key)) else editor.putString(hashKey(key), seal(key, value))
        }
        override fun remove(key: String?): SharedPreferences.Editor = apply { editor.remove(hashKey(key)) }
        override fun clear(): SharedPreferences.Editor = apply { editor.clear() }
        override fun commit(): Boolean = editor.commit()
        override fun apply() = editor.apply()
        override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor = throw UnsupportedOperationException()
        override fun putInt(key: String?, value: Int): SharedPreferences.Editor = throw UnsupportedOperationException()
        override fun putLong(key: String?, value: Long): SharedPreferences.Editor = throw UnsupportedOperationException()
        override fun putFloat(key: String?, value: Float): SharedPreferences.Editor = throw UnsupportedOperationException()
        override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor = throw UnsupportedOperationException()
    }

    companion object {
        /**
         * Both schemes are ignored here, where the library builds its Tink keysets from them and
         * keeps those keysets in the same file.
         */
        @JvmStatic
        fun create(
            context: Context,
            fileName: String,
            masterKey: MasterKey,
            keyScheme: PrefKeyEncryptionScheme,
            valueScheme: PrefValueEncryptionScheme
        ): SharedPreferences = EncryptedSharedPreferences(context.getSharedPreferences(fileName, Context.MODE_PRIVATE), masterKey)
    }
}
