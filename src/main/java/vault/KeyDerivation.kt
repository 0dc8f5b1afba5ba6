package vault

import app.drive.KeyDerivationFunction
import javax.crypto.SecretKey

/** The vault's passphrase key derivation, as AppComponent hands it to VaultRepository. */
object KeyDerivation {
    /** PBKDF2-HMAC-SHA256, 600 000 rounds, over [password] and [salt]: a 256-bit AES key. */
    @JvmStatic
    fun deriveMasterKeyReference(password: String, salt: ByteArray): SecretKey =
        KeyDerivationFunction(
            2, null, KeyDerivation::class.java, "deriveMasterKeyReference",
            "deriveMasterKeyReference(Ljava/lang/String;[B)Ljavax/crypto/SecretKey;", 0, 2,
        )(password, salt) as SecretKey
}
