/*
 * Creates a new vault. Both keys are generated and wrapped under a key derived from the passphrase
 * and a fresh 16-byte salt, and five recovery codes back them up. The material is sent to the
 * server, cached on the device and opened, and the plain codes are returned to the caller.
 */
package app.vault

import javax.crypto.KeyGenerator
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun VaultRepository.initVault(passphrase: String): List<String> {
    val salt = ByteArray(16).also { VaultCrypto.random.nextBytes(it) }
    val kek = deriveKey(passphrase, salt)

    val contentKey = KeyGenerator.getInstance("AES")
        .apply { init(256, VaultCrypto.random) }.generateKey()
    val titleKey = KeyGenerator.getInstance("AES")
        .apply { init(256, VaultCrypto.random) }.generateKey()

    val wrappedContentKey = VaultCrypto.wrapKey(contentKey, kek)
    val wrappedTitleKey = VaultCrypto.wrapKey(titleKey, kek)

    val plaintextCodes = List(5) { VaultCrypto.generateRecoveryCode() }
    // One recovery slot per code, each wrapping both keys under its own derived key.
    val slots = coroutineScope {
        // async lets the five slot builds run side by side, and awaitAll keeps them in code order
        // and fails if any one fails.
        plaintextCodes.map { code ->
            async { buildRecoverySlot(code, contentKey, titleKey) }
        }.awaitAll()
    }

    // The server call comes before caching and unlocking, so a failed request leaves this device's
    // cache and unlock state untouched.
    apiClient.requestPost(
        "/api/vault/init",
        VaultInitBody(Base64.encode(salt), wrappedContentKey, wrappedTitleKey, slots, plaintextCodes),
    )

    cacheVault(VaultStatusResponse("trusted", Base64.encode(salt), wrappedContentKey, wrappedTitleKey))

    unlock(contentKey, titleKey)
    clearVaultSkip()

    return plaintextCodes
}
