/*
 * Keeps the vault's content and title AES keys in memory and publishes vault, lock, skip and
 * progress state as flows for the UI. refreshStatus asks the server for the vault and caches a
 * trusted status's salt and wrapped keys in the preference store, so the state can fall back to
 * Locked from that cache when the server is unreachable. restoreKeys and rotatePassphrase both
 * finish in unlock(contentKey, titleKey), the only shown place that sets Unlocked; lock and
 * deleteVault drop the keys. Each key derivation bumps a shared counter that feeds the progress
 * entry.
 */
package app.vault

import app.drive.KeyDerivationFunction
import app.drive.PreferenceStore
import data.ApiClient
import app.http.EmptyParams
import json.AppJsonFormat
import io.ktor.client.call.body
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class VaultRepository(
    internal val apiClient: ApiClient,
    val store: PreferenceStore,
    private val keyDerivation: (String, ByteArray) -> SecretKey,
) {
    /**
     * keyDerivation is a plain function, so deriveKey blocks whichever thread calls it; this
     * dispatcher is only handed out through ioDispatcher.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default

    /** The server client, for the settings screen's own calls. */
    val client: ApiClient get() = apiClient

    /** Where the key derivations run (they are slow on purpose). */
    val ioDispatcher: CoroutineDispatcher get() = dispatcher

    /**
     * Counts finished key derivations and is never reset in this class, so done values keep rising
     * across runs, e.g. 1, 2, 3 after three derivations.
     */
    private val seq = AtomicInteger(0)

    private val _vaultState = MutableStateFlow(VaultState.Unknown)
    val vaultStateFlow: StateFlow<VaultState> = _vaultState.asStateFlow()

    /**
     * Public and writable by callers; here only the key-based unlock clears it.
     */
    val errorMessage = MutableStateFlow<String?>(null)

    /**
     * Null when no set-up, change or recovery is running; deriveKey only updates an existing entry
     * and never creates one.
     */
    private val _keyUsage = MutableStateFlow<Usage?>(null)
    val keyUsageFlow: StateFlow<Usage?> = _keyUsage.asStateFlow()

    /** Re-wrap progress while a set-up, change or recovery runs (see runWithKeyProgress). */
    internal val keyUsage: MutableStateFlow<Usage?> get() = _keyUsage
    internal val progressCounter: AtomicInteger get() = seq

    private val _recoveryPending = MutableStateFlow(false)
    val recoveryPendingFlow: StateFlow<Boolean> = _recoveryPending.asStateFlow()

    /**
     * Read once at construction: only the stored string "1" counts as skipped, and clearVaultSkip
     * removes it from the store and resets the flow.
     */
    private val _skipped = MutableStateFlow(store.getString("pelnenex_vault_skipped") == "1")
    val skippedFlow: StateFlow<Boolean> = _skipped.asStateFlow()
    val vaultSkipped: MutableStateFlow<Boolean> get() = _skipped

    /** Whether the vault overlay shows its unlock form (hidden by "not now", shown again from the settings). */
    val setupVisible = MutableStateFlow(true)

    /** Raised by the book sync when an encrypted book needs the vault open. */
    val unlockRequested = MutableStateFlow(false)

    /**
     * True only after an explicit lock(), so a fresh start with no keys is not reported as locked;
     * the key-based unlock clears it.
     */
    private val _locked = MutableStateFlow(false)
    val lockedFlow: StateFlow<Boolean> = _locked.asStateFlow()

    /**
     * Both keys must be set for isUnlocked; they are public vars, so assigning only one leaves the
     * vault reported as locked.
     */
    var contentKey: SecretKey? = null
    var titleKey: SecretKey? = null

    val isUnlocked: Boolean get() = contentKey != null && titleKey != null

    fun snapshot(): Boolean = isUnlocked

    /** Loads the vault status at start-up (see refreshStatus). */
    suspend fun restore() = refreshStatus()

    /** Unlocks with [passphrase] from the cached material; throws WrongPassphraseException. */
    suspend fun unlock(passphrase: String) {
        // Runs the passphrase unlock by invoking VaultActionCoroutine as a suspending function;
        // its result is ignored, and nothing here catches its exceptions.
        @Suppress("UNCHECKED_CAST")
        (VaultActionCoroutine(this, passphrase, null, 0) as suspend () -> Any?).invoke()
    }

    /**
     * A non-trusted status gives Locked when a cache exists, otherwise NoVault; any failure, such
     * as a network or decode error, gives Locked with a cache or Unknown without one, never
     * NoVault.
     */
    suspend fun refreshStatus() {
        try {
            val result = apiClient.sendRequest(
                path = "/api/vault",
                request = EmptyParams,
            )
            val status = result.body<VaultStatusResponse>()

            if (status.status != "trusted") {
                val hasCached = loadCachedVault() != null
                _vaultState.value = if (hasCached) VaultState.Locked else VaultState.NoVault
                return
            }

            // Even when cacheVault skips a trusted status that lacks a salt or a wrapped key, the
            // state still becomes Locked.
            cacheVault(status)
            _vaultState.value = VaultState.Locked
        } catch (e: Exception) {
            val hasCached = loadCachedVault() != null
            _vaultState.value = if (hasCached) VaultState.Locked else VaultState.Unknown
        }
    }

    /**
     * Request or decode failures reach the caller, with no fallback as in refreshStatus.
     */
    suspend fun fetchEmailInfo(): EmailInfo {
        val result = apiClient.sendRequest(
            path = "/api/vault/email",
            request = EmptyParams,
        )
        return result.body<EmailInfo>()
    }

    /**
     * Besides storing the keys, it clears the error, the pending recovery and the locked flag, so
     * restoreKeys and rotatePassphrase reset them too.
     */
    fun unlock(contentKey: SecretKey, titleKey: SecretKey) {
        this.contentKey = contentKey
        this.titleKey = titleKey
        errorMessage.value = null
        _recoveryPending.value = false
        _locked.value = false
        _vaultState.value = VaultState.Unlocked
    }

    /**
     * Drops the keys; the state becomes Locked if a cached vault exists, otherwise Unknown rather
     * than NoVault.
     */
    fun lock() {
        this.contentKey = null
        this.titleKey = null
        _locked.value = true
        _recoveryPending.value = false
        val hasCached = loadCachedVault() != null
        _vaultState.value = if (hasCached) VaultState.Locked else VaultState.Unknown
    }

    /**
     * Returns null unless both keys are set; each key's raw encoded bytes are Base64 encoded,
     * which restoreKeys reverses.
     */
    fun exportKeys(): ExportedVaultKeys? {
        val ck = contentKey ?: return null
        val tk = titleKey ?: return null
        return ExportedVaultKeys(
            contentKey = VaultBase64.encode(ck.encoded),
            titleKey = VaultBase64.encode(tk.encoded),
        )
    }

    /**
     * Rebuilds both keys as AES key specs from the Base64 written by exportKeys and goes through
     * the key-based unlock, so it resets the same flags.
     */
    fun restoreKeys(keys: ExportedVaultKeys) {
        val ck = SecretKeySpec(VaultBase64.decode(keys.contentKey), "AES")
        val tk = SecretKeySpec(VaultBase64.decode(keys.titleKey), "AES")
        unlock(ck, tk)
    }

    /**
     * Throws IllegalStateException when the title key is missing. The blob's iv and ciphertext are
     * Base64, and with a 128-bit GCM tag doFinal throws rather than returning text when the key or
     * data don't match.
     */
    fun decryptTitle(blob: EncryptedBlob): String {
        val key = this.titleKey ?: error("vault locked")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val iv = VaultBase64.decode(blob.iv)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
        return String(cipher.doFinal(VaultBase64.decode(blob.ciphertext)), Charsets.UTF_8)
    }

    /**
     * The server delete runs first; if it throws, the cache, skip flag and keys stay as they were.
     * A failure removing the cache is ignored so the keys are still cleared.
     */
    suspend fun deleteVault() {
        apiClient.requestDelete("/api/account")
        try {
            store.remove("pelnenex_vault_cache")
        } catch (_: Throwable) {
        }
        clearVaultSkip()
        contentKey = null
        titleKey = null
        _vaultState.value = VaultState.NoVault
    }

    /**
     * Returns null both when nothing is cached and when the stored JSON can't be decoded, so a
     * corrupt cache counts as no cache.
     */
    fun loadCachedVault(): CachedVault? {
        val json = store.getString("pelnenex_vault_cache") ?: return null
        return try {
            AppJsonFormat.decodeFromString<CachedVault>(json)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Writes only a trusted status carrying a salt and both wrapped keys; anything else, or a
     * failed write, leaves the existing cache unchanged.
     */
    fun cacheVault(status: VaultStatusResponse) {
        if (status.status != "trusted") return
        val salt = status.salt ?: return
        val wrappedContentKey = status.wrappedContentKey ?: return
        val wrappedTitleKey = status.wrappedTitleKey ?: return
        try {
            val cached = CachedVault(
                salt = salt,
                wrappedContentKey = wrappedContentKey,
                wrappedTitleKey = wrappedTitleKey,
            )
            store.putString("pelnenex_vault_cache", AppJsonFormat.encodeToString(cached))
        } catch (_: Throwable) {
        }
    }

    // Derives a key and records the derivation's sequence number in the current usage entry.
    fun deriveKey(passphrase: String, salt: ByteArray): SecretKey {
        val k = keyDerivation(passphrase, salt)
        // The counter moves after the derivation returns, so done counts finished derivations;
        // with no usage entry the update leaves null.
        val id = seq.incrementAndGet()
        _keyUsage.update { it?.copy(done = id) }
        return k
    }

    fun clearVaultSkip() {
        store.remove("pelnenex_vault_skipped")
        _skipped.value = false
    }

    // Re-wraps both keys under a new passphrase and returns freshly generated recovery codes.
    suspend fun rotatePassphrase(
        passphrase: String,
        contentKey: SecretKey,
        titleKey: SecretKey,
    ): List<String> {
        // A fresh 16-byte salt per rotation; a single derivation gives the passphrase key that
        // wraps both keys.
        val newSalt = ByteArray(16).also { VaultCrypto.random.nextBytes(it) }
        val passphraseKey = deriveKey(passphrase, newSalt)
        val wrappedContentKey = VaultCrypto.wrapKey(contentKey, passphraseKey)
        val wrappedTitleKey = VaultCrypto.wrapKey(titleKey, passphraseKey)

        // Five codes. coroutineScope waits for every slot, and if one fails the others are
        // cancelled and the exception propagates before anything is posted; awaitAll keeps the
        // slots in the same order as the codes.
        val recoveryCodes = List(5) { VaultCrypto.generateRecoveryCode() }
        val wrappedRecoveryKeys = coroutineScope {
            recoveryCodes.map { code ->
                async { buildRecoverySlot(code, contentKey, titleKey) }
            }.awaitAll()
        }

        // The server is updated before the local cache; if this post throws, neither the cache nor
        // the in-memory keys change.
        apiClient.requestPost(
            "/api/vault/rotate-passphrase",
            VaultInitBody(
                salt = VaultBase64.encode(newSalt),
                wrappedContentKey = wrappedContentKey,
                wrappedTitleKey = wrappedTitleKey,
                wrappedRecoveryKeys = wrappedRecoveryKeys,
                recoveryCodes = recoveryCodes,
            ),
        )

        // Caches the values just posted, shaped as a trusted status so that cacheVault accepts
        // them.
        val newStatus = VaultStatusResponse(
            status = "trusted",
            salt = VaultBase64.encode(newSalt),
            wrappedContentKey = wrappedContentKey,
            wrappedTitleKey = wrappedTitleKey,
        )
        cacheVault(newStatus)

        // Installs the keys and sets Unlocked only once the post has succeeded.
        unlock(contentKey, titleKey)
        return recoveryCodes
    }
}
