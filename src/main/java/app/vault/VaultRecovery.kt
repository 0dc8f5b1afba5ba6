/*
 * Recovers a vault with a recovery code. The response carries a salt and both keys, wrapped so
 * that a key derived from the code opens them. The keys then go to rotatePassphrase under
 * newPassphrase, and a wrong code makes unwrapKey throw.
 */
package app.vault

import app.http.EmptyParams
import io.ktor.client.call.body

internal suspend fun VaultRepository.recoverVault(code: String, newPassphrase: String): List<String> {
    val response = apiClient.sendRequest(
        "/api/vault/recover",
        EmptyParams,
        RecoverBody(code),
    )
    val body = response.body<RecoveryResponse>()

    val kek = deriveKey(code, Base64.decode(body.salt))
    val contentKey = VaultCrypto.unwrapKey(body.wrappedContentKey, kek)
    val titleKey = VaultCrypto.unwrapKey(body.wrappedTitleKey, kek)

    return rotatePassphrase(newPassphrase, contentKey, titleKey)
}
