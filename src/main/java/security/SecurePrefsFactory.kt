/*
 * Creates the encrypted SharedPreferences file. It uses an AES-256-GCM master key held in the
 * Android keystore, AES-SIV for preference names and AES-GCM for values.
 */
package security

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Opens the app's encrypted preferences file, "pelnenex_secure". */
object SecurePrefsFactory {
    fun create(context: Context): SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "pelnenex_secure",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
}
