/*
 * Checks the current passphrase against the cached vault material, then hands both unwrapped keys
 * to rotatePassphrase along with the new passphrase.
 */
package app.vault

import javax.crypto.SecretKey

internal suspend fun VaultRepository.unlockForRotation(
    passphrase: String,
    newPassphrase: String,
): List<String> {
    val cached = loadCachedVault()
        ?: throw IllegalStateException("No vault material cached. Reconnect while online.")

    val kek = deriveKey(passphrase, Base64.decode(cached.salt))
    val contentKey: SecretKey
    val titleKey: SecretKey
    // Any unwrap failure, such as a failed GCM tag check under a wrongly derived key, is reported
    // as a wrong passphrase.
    try {
        contentKey = VaultCrypto.unwrapKey(cached.wrappedContentKey, kek)
        titleKey = VaultCrypto.unwrapKey(cached.wrappedTitleKey, kek)
    } catch (e: Exception) {
        errorMessage.value = "Wrong passphrase."
        throw WrongPassphraseException()
    }

    return rotatePassphrase(newPassphrase, contentKey, titleKey)
}
