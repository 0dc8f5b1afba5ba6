package access

import app.sync.EncryptedBody
import app.sync.Opened
import app.sync.openBook
import app.vault.VaultRepository
import kotlinx.coroutines.CoroutineDispatcher

/** The vault as the cloud sync uses it: is it open, and opening the encrypted books it fetches. */
class VaultAccess(val repository: VaultRepository) {
    /** Where decryption runs. */
    val dispatcher: CoroutineDispatcher get() = repository.ioDispatcher

    /** The vault when it is unlocked; null while it is locked (the save then asks for the unlock). */
    suspend fun awaitUnlocked(): VaultRepository? = repository.takeIf { it.isUnlocked }

    /** The book in [body], or null when the vault is locked or its key does not fit. */
    fun decrypt(body: EncryptedBody): Opened? =
        runCatching { repository.openBook(body.bodyCiphertext, body.bodyIv) }.getOrNull()
}
