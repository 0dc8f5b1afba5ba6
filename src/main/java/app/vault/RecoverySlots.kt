/*
 * Wraps both keys under one key derived from the code and a fresh 16-byte salt, kept beside the
 * salt and a code hash.
 */
package app.vault

import java.security.MessageDigest
import javax.crypto.SecretKey

internal fun VaultRepository.buildRecoverySlot(
    code: String,
    contentKey: SecretKey,
    titleKey: SecretKey,
): RecoverySlot {
    val slotSalt = ByteArray(16).also { VaultCrypto.random.nextBytes(it) }
    val slotKek = deriveKey(code, slotSalt)
    // 32 digest bytes become 64 lowercase hex characters, two per byte via %02x.
    val codeHash = MessageDigest.getInstance("SHA-256")
        .digest(code.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
    return RecoverySlot(
        codeHash = codeHash,
        wrappedContentKey = VaultCrypto.wrapKey(contentKey, slotKek),
        wrappedTitleKey = VaultCrypto.wrapKey(titleKey, slotKek),
        salt = Base64.encode(slotSalt),
    )
}
