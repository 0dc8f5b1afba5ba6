/*
 * initVault uses this to create the wrapped keys and recovery codes, and unlockForRotation and
 * recoverVault use it to open them again; wrapKey and unwrapKey invert each other under the same
 * kek. The code alphabet has 32 symbols of 5 bits each, so twenty characters carry the recovery
 * code's 100 bits.
 */
package app.vault

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Key wrapping and recovery codes of the vault. A wrapped key is AES-256-GCM under a key derived
 * from a passphrase or a recovery code, stored as base64 of the 12-byte IV followed by the
 * ciphertext and its 16-byte tag; a wrong derived key fails the tag check.
 */
object VaultCrypto {
    @JvmField
    val random = SecureRandom()

    /** Letters and digits that cannot be mistaken for each other when copied by hand. */
    private const val CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    @JvmStatic
    fun wrapKey(key: SecretKey, kek: SecretKey): String {
        // A fresh random IV is used for each wrap, so wrapping the same key twice gives different
        // strings. GCM must never reuse an IV under one key.
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, kek, GCMParameterSpec(128, iv))
        return VaultBase64.encode(iv + cipher.doFinal(key.encoded))
    }

    @JvmStatic
    fun unwrapKey(wrapped: String, kek: SecretKey): SecretKey {
        val bytes = VaultBase64.decode(wrapped)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The first 12 bytes are the IV and the rest is ciphertext plus tag. For example, a
        // 32-byte key wraps to 12 + 32 + 16 = 60 bytes, or 80 base64 characters. A tag mismatch
        // makes doFinal throw AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, kek, GCMParameterSpec(128, bytes, 0, 12))
        return SecretKeySpec(cipher.doFinal(bytes, 12, bytes.size - 12), "AES")
    }

    /** A recovery code: five groups of four characters, e.g. `K7QP-3MXA-…` (100 bits). */
    @JvmStatic
    fun generateRecoveryCode(): String =
        List(5) { List(4) { CODE_ALPHABET[random.nextInt(CODE_ALPHABET.length)] }.joinToString("") }.joinToString("-")
}
